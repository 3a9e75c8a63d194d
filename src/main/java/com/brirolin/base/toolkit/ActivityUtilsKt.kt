/*
 * Finishes an Activity after setting its result to OK, OK with data, or canceled, and checks
 * whether it is still usable.
 */
package com.brirolin.base.toolkit

import android.app.Activity
import android.content.Intent

fun Activity.finishWithResult(data: Intent) {
    setResult(Activity.RESULT_OK, data)
    finish()
}

fun Activity.finishWithOk() {
    setResult(Activity.RESULT_OK)
    finish()
}

fun Activity.finishWithCancel() {
    setResult(Activity.RESULT_CANCELED)
    finish()
}

fun Activity.isAlive(): Boolean {
    return !isDestroyed && !isFinishing
}
