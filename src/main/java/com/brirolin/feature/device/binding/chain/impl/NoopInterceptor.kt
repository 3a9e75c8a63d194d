/*
 * Does nothing, so a chain that reaches it stops there without proceeding or terminating.
 */
package com.brirolin.feature.device.binding.chain.impl

import com.brirolin.feature.device.binding.chain.BindingInterceptor

class NoopInterceptor : BindingInterceptor {
    override fun intercept(chain: BindingInterceptor.InterceptorChain) {

    }
}
