/*
 * Runs the reverse QR code network configuration step: the reverse-qrcode configure page gets the
 * chain's params. On RESULT_OK the page's returned extras are merged in and the chain proceeds,
 * while any other result terminates it.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity.RESULT_OK
import com.brirolin.ai.core.router.core.IntentResult
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingInterceptor

/**
 * 这里是对接逆向二维码配网拦截
 */
class ReverseQrcodeInterceptor : BindingInterceptor {
    companion object {
        private const val TAG = "_DeviceBinding__DeviceBindingApNetworkConfigureInterceptor"
    }

    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        Router.from(chain.context)
            .withUrl("router://brirolin-ai/binding/network/configure/reverse-qrcode")
            .withParams(chain.params)
            .onResult { intentResult: IntentResult ->
                if (intentResult.resultCode == RESULT_OK) {
                    intentResult.intent?.extras?.let { chain.params.putAll(it) }
                    chain.proceed(chain.params)
                } else {
                    // Termination passes params without any of the page's extras.
                    chain.terminate(chain.params)
                }
            }
            .navigate()
    }
}
