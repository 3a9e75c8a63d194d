/*
 * Contract for one step of device binding: intercept receives the chain and either continues with
 * proceed or stops with terminate.
 */
package com.brirolin.feature.device.binding.chain

import android.content.Context
import android.os.Bundle

interface BindingInterceptor {

    fun intercept(chain: InterceptorChain)

    interface InterceptorChain {
        val context: Context
        fun proceed(params: Bundle)
        fun terminate(params: Bundle)
        val params: Bundle
    }
}
