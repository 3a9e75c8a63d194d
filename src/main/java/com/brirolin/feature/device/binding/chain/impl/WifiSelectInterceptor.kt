/*
 * Runs the Wi-Fi selection step: the selection page receives the chain's params. On RESULT_OK the
 * extras it returns are merged into params before proceeding, so later interceptors can read the
 * selection.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity.RESULT_OK
import com.brirolin.ai.core.router.core.IntentResult
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingInterceptor

class WifiSelectInterceptor : BindingInterceptor {
    companion object {
        private const val TAG = "_DeviceBinding__DeviceBindingApSearchInterceptor_"
    }

    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        Router.from(chain.context)
            .withUrl("router://brirolin-ai/binding/wifi/select")
            .withParams(chain.params)
            .onResult { intentResult: IntentResult ->
                if (intentResult.resultCode == RESULT_OK) {
                    intentResult.intent?.extras?.let { chain.params.putAll(it) }
                    chain.proceed(chain.params)
                } else {
                    // Any other result code ends the chain here, with params as they were before
                    // the page opened.
                    chain.terminate(chain.params)
                }
            }
            .navigate()
    }


}
