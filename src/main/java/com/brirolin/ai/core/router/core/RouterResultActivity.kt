package com.brirolin.ai.core.router.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Opens a routed screen for result on behalf of the caller, who may be any context, and hands the
 * result to the caller's callback. Has no view of its own.
 */
class RouterResultActivity : Activity() {

    private var key = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        key = intent.getIntExtra(EXTRA_KEY, 0)
        if (savedInstanceState == null) {
            val target: Intent? = intent.getParcelableExtra(EXTRA_TARGET)
            if (target == null || !callbacks.containsKey(key)) {
                deliver(RESULT_CANCELED, null)
                return
            }
            startActivityForResult(target, REQUEST_CODE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE) {
            deliver(resultCode, data)
        }
    }

    private fun deliver(resultCode: Int, data: Intent?) {
        finish()
        callbacks.remove(key)?.invoke(IntentResult(resultCode, data))
    }

    companion object {
        private const val EXTRA_KEY = "router_result_key"
        private const val EXTRA_TARGET = "router_result_target"
        private const val REQUEST_CODE = 0x7e11
        private val nextKey = AtomicInteger(1)
        private val callbacks = ConcurrentHashMap<Int, (IntentResult) -> Unit>()

        internal fun wrap(context: Context, target: Intent, callback: (IntentResult) -> Unit): Intent {
            val key = nextKey.getAndIncrement()
            callbacks[key] = callback
            // Flags meant for the target's task stay on the launcher; the target opens in it.
            val launcher = Intent(context, RouterResultActivity::class.java)
                .putExtra(EXTRA_KEY, key)
                .putExtra(EXTRA_TARGET, Intent(target).setFlags(0))
            launcher.addFlags(target.flags)
            return launcher
        }
    }
}
