package com.brirolin.ai.core.router.core

import android.content.Intent

/**
 * The result a routed screen hands back: its result code and the intent it finished with.
 */
data class IntentResult(val resultCode: Int, val intent: Intent?)
