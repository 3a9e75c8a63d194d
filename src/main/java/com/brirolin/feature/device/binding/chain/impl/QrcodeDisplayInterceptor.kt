/*
 * Runs the QR code display step: it opens the QR display page with the chain's params. On
 * RESULT_OK it merges any returned extras into params and proceeds; any other result terminates
 * the chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity.RESULT_OK
import com.brirolin.ai.core.router.core.IntentResult
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingInterceptor

class QrcodeDisplayInterceptor : BindingInterceptor {
    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        Router.from(chain.context)
            .withUrl("router://brirolin-ai/binding/qrcode/display")
            .withParams(chain.params)
            .onResult { intentResult: IntentResult ->
                if (intentResult.resultCode == RESULT_OK) {
                    // Same-named keys returned by the page overwrite those already in params.
                    intentResult.intent?.extras?.let { chain.params.putAll(it) }
                    chain.proceed(chain.params)
                } else {
                    chain.terminate(chain.params)
                }
            }
            .navigate()
    }
}
