/*
 * A binding interceptor whose intercept does nothing and calls neither proceed nor terminate.
 */
package com.brirolin.feature.device.binding.chain.impl

import com.brirolin.feature.device.binding.chain.BindingInterceptor

class NoOpInterceptor : BindingInterceptor {
    override fun intercept(chain: BindingInterceptor.InterceptorChain) {
    }
}
