/*
 * Runs the AP network configuration step of device binding. It opens the AP configure page with
 * the chain's params. On a RESULT_OK result it merges the page's returned extras into those params
 * and proceeds; any other result terminates the chain.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity.RESULT_OK
import com.brirolin.ai.core.router.core.IntentResult
import com.brirolin.ai.core.router.core.Router
import com.brirolin.base.toolkit.runOnMainThread
import com.brirolin.feature.device.binding.chain.BindingInterceptor
import com.tg.appcommon.android.TgLogger

/**
 * 这里是对接 AP 配网拦截
 */
class ApNetworkConfigureInterceptor : BindingInterceptor {
    companion object {
        private const val TAG = "_DeviceBinding__DeviceBindingApNetworkConfigureInterceptor"
    }

    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        // Only the log call goes through runOnMainThread; the navigation below starts directly
        // from the calling thread.
        runOnMainThread {
            TgLogger.infoWithProcess(TAG, "[intercept] ${chain.params}")
        }
        Router.from(chain.context)
            .withUrl("router://brirolin-ai/binding/network/configure/ap")
            .withParams(chain.params)
            .onResult { intentResult: IntentResult ->
                if (intentResult.resultCode == RESULT_OK) {
                    // Same-named keys from the page replace those already in params.
                    intentResult.intent?.extras?.let { chain.params.putAll(it) }
                    chain.proceed(chain.params)
                } else {
                    chain.terminate(chain.params)
                }
            }
            .navigate()
    }
}
