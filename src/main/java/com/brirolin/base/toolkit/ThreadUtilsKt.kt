/*
 * Small helpers for timing, main-looper handlers, delayed or main-thread execution through
 * ThreadUtils, and lenient Gson parsing.
 */
package com.brirolin.base.toolkit

import android.os.Handler
import android.os.Looper
import com.google.gson.Gson

fun currentTimeMillis() = System.currentTimeMillis()

fun runDelayed(block: () -> Unit, delayMillis: Long = 0L) {
    ThreadUtils.runOnUiThreadDelayed(Runnable {
        block.invoke()
    }, delayMillis)
}

/**
 * Any Throwable from Gson, including malformed JSON, yields null instead of propagating.
 */
fun <T> Gson.fromJsonOrNull(data: String, clazz: Class<T>): T? {
    return try {
        fromJson(data, clazz)
    } catch (ignore: Throwable) {
        null
    }
}

fun Handler.removeAllCallbacks() {
    // A null token matches every pending callback and message.
    removeCallbacksAndMessages(null)
}

fun runOnMainThread(block: () -> Unit) {
    ThreadUtils.execute {
        block.invoke()
    }
}

fun postToMainThread(block: () -> Unit) {
    ThreadUtils.post {
        block.invoke()
    }
}

fun createMainHandler(): Handler {
    return Handler(Looper.getMainLooper())
}
