/*
 * Runs the wired device search step: the search page gets the chain's params. On RESULT_OK its
 * extras are merged in, and the found device identity is also stored as param_device_uuid before
 * proceeding.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity.RESULT_OK
import com.brirolin.ai.core.router.core.IntentResult
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingInterceptor

class WiredSearchInterceptor : BindingInterceptor {
    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        Router.from(chain.context)
            .withUrl("router://brirolin-ai/binding/search/wired")
            .withParams(chain.params)
            .onResult { intentResult: IntentResult ->
                if (intentResult.resultCode == RESULT_OK) {
                    intentResult.intent?.extras?.let {
                        chain.params.putAll(it)
                        // This copy runs only when extras exist. A missing identity stores an
                        // empty string, and without extras param_device_uuid is left untouched.
                        chain.params.putString("param_device_uuid", it.getString("param_searched_device_identity") ?: "")
                    }
                    chain.proceed(chain.params)
                } else {
                    chain.terminate(chain.params)
                }
            }
            .navigate()
    }
}
