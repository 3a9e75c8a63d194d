/*
 * Runs the Wi-Fi join step. Unlike the other binding steps it does not forward the whole params
 * set and sends only an ssid taken from the searched device identity. It then proceeds or
 * terminates on the page's result without merging anything back into params.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity.RESULT_OK
import com.brirolin.ai.core.router.core.IntentResult
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingInterceptor
import com.tg.appcommon.android.TgLogger

class WifiJoinInterceptor : BindingInterceptor {
    companion object {
        private const val TAG = "_DeviceBinding__DeviceBindingApSearchInterceptor_"

        private const val SSID_KEY = "ssid"
    }

    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        TgLogger.infoWithProcess(TAG, "[intercept] join wifi")
        Router.from(chain.context)
            .withUrl("router://brirolin-ai/binding/wifi/join")
            .withString(SSID_KEY, chain.params.getString("param_searched_device_identity") ?: "")
            .onResult { intentResult: IntentResult ->
                if (intentResult.resultCode == RESULT_OK) {
                    TgLogger.infoWithProcess(TAG, "[onActivityResult] Join WIFI OK")
                    chain.proceed(chain.params)
                } else {
                    TgLogger.infoWithProcess(TAG, "[onActivityResult] Join WIFI FAILED")
                    chain.terminate(chain.params)
                }
            }
            .navigate()
    }

}
