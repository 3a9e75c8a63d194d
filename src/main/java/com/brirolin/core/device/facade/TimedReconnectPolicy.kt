/*
 * Allows reconnects for 30 seconds, counted from the first query after a reset. That query starts
 * a main-thread timer that marks the policy expired. reset cancels the timer and clears both
 * flags.
 */
package com.brirolin.core.device.facade

import android.os.Handler
import android.os.Looper

class TimedReconnectPolicy : ReconnectPolicy() {

    private companion object {
        const val TIMEOUT_MS = 30 * 1000L
    }

    private val handler = Handler(Looper.getMainLooper())
    private var expired = false
    private var started = false

    override fun shouldReconnect(): Boolean {
        if (!started) {
            reset()
            handler.postDelayed({ expired = true }, TIMEOUT_MS)
            started = true
        }
        return !expired
    }

    override fun reset() {
        expired = false
        started = false
        handler.removeCallbacksAndMessages(null)
    }
}
