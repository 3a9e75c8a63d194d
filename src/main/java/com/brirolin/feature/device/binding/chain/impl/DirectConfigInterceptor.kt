/*
 * Opens the direct configure route with the chain's params. On RESULT_OK it merges any returned
 * extras into those params and proceeds, and on any other result it terminates.
 */
package com.brirolin.feature.device.binding.chain.impl

import android.app.Activity
import android.os.Bundle
import com.brirolin.ai.core.router.core.Router
import com.brirolin.feature.device.binding.chain.BindingInterceptor

class DirectConfigInterceptor : BindingInterceptor {
    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
        Router.from(chain.context)
            .to("router://brirolin-ai/binding/network/configure/directly")
            .withExtras(chain.params)
            .forResult {
                if (it.resultCode == Activity.RESULT_OK) {
                    val extra: Bundle? = it.intent?.extras
                    if (extra != null) {
                        // putAll changes the same Bundle that proceed passes on, so later steps
                        // such as ResultInterceptor read these values.
                        chain.params.putAll(extra)
                    }
                    chain.proceed(chain.params)
                } else {
                    chain.terminate(chain.params)
                }
            }
            .start()
    }

}
