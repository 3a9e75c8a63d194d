/*
 * Opens the unsupported result route with the chain's params and terminates on whatever result
 * code comes back, so this chain never proceeds.
 */
package com.brirolin.feature.device.binding.chain.impl

import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingInterceptor

class UnsupportedInterceptor : BindingInterceptor {
    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        Router.from(chain.context)
            .to("router://brirolin-ai/binding/result/unsupported")
            .withExtras(chain.params)
            .forResult {
                // The result code is not checked here.
                chain.terminate(chain.params)
            }
            .start()
    }

    companion object {
        private const val TAG = "_DeviceBinding__DeviceBindingUnsupportedInterceptor_"
    }
}
