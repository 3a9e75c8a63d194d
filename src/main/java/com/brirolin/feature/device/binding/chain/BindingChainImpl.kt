/*
 * Walks a list of binding interceptors one link at a time: proceed hands the interceptor at index
 * a new link aimed at index + 1, and the Bundle passed to proceed becomes that link's params, so
 * later interceptors see every change made to it.
 */
package com.brirolin.feature.device.binding.chain

import android.content.Context
import android.os.Bundle
import com.tg.appcommon.android.TgLogger

class BindingChainImpl(
    override val context: Context,
    override val params: Bundle,
    private val interceptors: List<BindingInterceptor>,
    private val index: Int = 0
) : BindingInterceptor.InterceptorChain {

    override fun proceed(params: Bundle) {
        TgLogger.infoWithProcess(TAG, "[proceed] ")
        // Reached only when the last interceptor itself calls proceed, and the flow then just
        // stops.
        if (index >= interceptors.size) {
            TgLogger.infoWithProcess(TAG, "[proceed] out of array range")
            return
        }
        // The next link carries the updated params and points at the following interceptor
        val next = BindingChainImpl(context, params, interceptors, index + 1)
        val interceptor = interceptors[index]
        interceptor.intercept(next)
        TgLogger.infoWithProcess(TAG, "[proceed] interceptor= $interceptor")
    }

    /**
     * Only logs; the flow stops because nothing calls proceed again.
     */
    override fun terminate(params: Bundle) {
        TgLogger.infoWithProcess(TAG, "[terminate] $params")
    }

    private companion object {
        const val TAG = "DeviceBindingInterceptorChain_"
    }
}
