/*
 * Runs the QR code distribution step, passing all chain params to the distribution page and using
 * its result code to either continue or end the binding chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity.RESULT_OK
import com.brirolin.ai.core.router.core.IntentResult
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingInterceptor

class QrcodeDistributionInterceptor : BindingInterceptor {
    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        Router.from(chain.context)
            .withUrl("router://brirolin-ai/binding/qrcode/distribution")
            .withParams(chain.params)
            .onResult { intentResult: IntentResult ->
                if (intentResult.resultCode == RESULT_OK) {
                    // Extras are added before proceed so later steps can read the page's output; a
                    // null intent still proceeds.
                    intentResult.intent?.extras?.let { chain.params.putAll(it) }
                    chain.proceed(chain.params)
                } else {
                    chain.terminate(chain.params)
                }
            }
            .navigate()
    }
}
