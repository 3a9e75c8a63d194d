/*
 * Runs the AP device search step: the search page receives all current chain params, and its
 * result code decides whether binding continues.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity.RESULT_OK
import com.brirolin.ai.core.router.core.IntentResult
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingInterceptor
import com.tg.appcommon.android.TgLogger

class ApSearchInterceptor : BindingInterceptor {
    companion object {
        private const val TAG = "_DeviceBinding__DeviceBindingApSearchInterceptor_"

        private const val DEVICE_UUID_KEY = "device_uuid"
    }

    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        TgLogger.infoWithProcess(TAG, "[intercept] ap search")
        // Any result code other than RESULT_OK, such as RESULT_CANCELED, terminates the chain with
        // params left as they were.
        Router.from(chain.context)
            .withUrl("router://brirolin-ai/binding/search/ap")
            .withParams(chain.params)
            .onResult { intentResult: IntentResult ->
                if (intentResult.resultCode == RESULT_OK) {
                    // Extras are merged before proceed so the next interceptor can read them; with
                    // no intent or no extras, params go on unchanged.
                    intentResult.intent?.extras?.let { chain.params.putAll(it) }
                    chain.proceed(chain.params)
                } else {
                    chain.terminate(chain.params)
                }
            }
            .navigate()
    }
}
