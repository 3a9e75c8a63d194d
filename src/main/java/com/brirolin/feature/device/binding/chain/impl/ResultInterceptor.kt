/*
 * Ends a chain by choosing a result route from param_device_binding_result and opening it with the
 * chain's params, and it never calls proceed. RESULT_OK from a non-success route relaunches the
 * whole flow through BindingChainLauncher with the same Bundle, so the same binding way is chosen
 * again. RESULT_OK after success does nothing further, and any other code terminates.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingChainLauncher
import com.brirolin.feature.device.binding.chain.BindingInterceptor
import com.tg.appcommon.android.TgLogger

class ResultInterceptor : BindingInterceptor {

    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        // 1 = success, 3 = bound by other, anything else (default 2) = fail
        val bindingResult = chain.params.getInt("param_device_binding_result",
            2)
        // Starts as the fail route, so 2 and any value other than 1 or 3 keep it; for example, 3
        // switches it to bound-by-other.
        var value: String = "router://brirolin-ai/binding/result/fail"
        when (bindingResult) {
            1 ->
                value = "router://brirolin-ai/binding/result/success"
            3 ->
                value = "router://brirolin-ai/binding/result/bound-by-other"
        }
        TgLogger.infoWithProcess(TAG, "[intercept] bindingResult = $bindingResult")
        Router.from(chain.context)
            .to(value)
            .withExtras(chain.params)
            .forResult {
                if (it.resultCode == Activity.RESULT_OK) {
                    // 非成功结果， 重新启动 配网流程
                    if (bindingResult != 1) {
                        BindingChainLauncher.launch(chain.context, chain.params)
                    }
                } else {
                    chain.terminate(chain.params)
                }
            }
            .start()

    }

    companion object {
        private const val TAG = "_DeviceBinding__DeviceBindingResultInterceptor_"
    }
}
