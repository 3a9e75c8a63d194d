/*
 * First step of the AP, wired, direct and reverse QR code chains. It opens the prepare route with
 * the chain's params, proceeds on RESULT_OK and terminates on anything else.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingInterceptor

class PrepareInterceptor : BindingInterceptor {

    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        Router.from(chain.context).to("router://brirolin-ai/binding/prepare")
            .withExtras(chain.params)
            .forResult {
                if (it.resultCode == Activity.RESULT_OK) {
                    chain.proceed(chain.params)
                } else {
                    chain.terminate(chain.params)
                }
            }
            .start()
    }
}
