/*
 * Starts a device binding flow by reading the binding way from the incoming Bundle, building an
 * ordered interceptor list for it and running that list through a BindingChainImpl from index 0.
 * Each builder returns a new list of new interceptor instances, so every launch starts again at
 * the first step with the same params Bundle. This includes a relaunch from ResultInterceptor.
 * List order fixes the order of the steps.
 */
package com.brirolin.feature.device.binding.chain

import android.content.Context
import android.os.Bundle
import com.brirolin.feature.device.binding.chain.impl.ApNetworkConfigureInterceptor
import com.brirolin.feature.device.binding.chain.impl.ApSearchInterceptor
import com.brirolin.feature.device.binding.chain.impl.DirectConfigInterceptor
import com.brirolin.feature.device.binding.chain.impl.PermissionInterceptor
import com.brirolin.feature.device.binding.chain.impl.PrepareInterceptor
import com.brirolin.feature.device.binding.chain.impl.QrcodeDisplayInterceptor
import com.brirolin.feature.device.binding.chain.impl.QrcodeDistributionInterceptor
import com.brirolin.feature.device.binding.chain.impl.ResultInterceptor
import com.brirolin.feature.device.binding.chain.impl.ReverseQrcodeInterceptor
import com.brirolin.feature.device.binding.chain.impl.UnsupportedInterceptor
import com.brirolin.feature.device.binding.chain.impl.WifiJoinInterceptor
import com.brirolin.feature.device.binding.chain.impl.WifiSelectInterceptor
import com.brirolin.feature.device.binding.chain.impl.WiredSearchInterceptor

object BindingChainLauncher {
    
    fun launch(
        context: Context,
        params: Bundle
    ) {
        // A missing param_bind_type becomes an empty string, which matches no way and so falls to
        // the unsupported chain.
        val bindingWay = params.getString(
            "param_bind_type")?:""
        val chain: MutableList<BindingInterceptor>
        // Pick the interceptor chain matching the requested binding way
        when (bindingWay) {
            "way_ap" -> 
                chain = apChain()
            "way_wired" -> 
                chain = wiredChain()
            "way_direct" -> 
                chain = directChain()
            "way_scan_qrcode" ->
                chain = scanQrcodeChain()
            "way_reverse_qrcode" -> 
                chain = reverseQrcodeChain()
            else ->
                chain = unsupportedChain()
        }
        // The first proceed runs interceptor 0, and each later step runs only when the previous
        // interceptor calls proceed from its result callback.
        BindingChainImpl(context, params, chain ).proceed(params)
    }

    /**
     * Six steps ending with ResultInterceptor, with the permission check placed before Wi-Fi
     * selection.
     */
    private fun reverseQrcodeChain(): MutableList<BindingInterceptor> {
        val chain: MutableList<BindingInterceptor> = ArrayList()
        chain.add(PrepareInterceptor())
        chain.add(PermissionInterceptor())
        chain.add(WifiSelectInterceptor())
        chain.add(QrcodeDisplayInterceptor())
        chain.add(ReverseQrcodeInterceptor())
        chain.add(ResultInterceptor())
        return chain
    }

    /**
     * One step only, with no PrepareInterceptor before it and no ResultInterceptor after it.
     */
    private fun scanQrcodeChain(): MutableList<BindingInterceptor> {
        val chain: MutableList<BindingInterceptor> = ArrayList()
        chain.add(QrcodeDistributionInterceptor())
        return chain
    }

    /**
     * Also used for any unknown or missing binding way.
     */
    private fun unsupportedChain(): MutableList<BindingInterceptor> {
        val chain: MutableList<BindingInterceptor> = ArrayList()
        chain.add(UnsupportedInterceptor())
        return chain
    }

    /**
     * Three steps, and unlike the AP and reverse chains it has no PermissionInterceptor.
     */
    private fun directChain(): MutableList<BindingInterceptor> {
        val chain: MutableList<BindingInterceptor> = ArrayList()
        chain.add(PrepareInterceptor())
        chain.add(DirectConfigInterceptor())
        chain.add(ResultInterceptor())
        return chain
    }

    /**
     * Same as the direct chain, with WiredSearchInterceptor placed before DirectConfigInterceptor.
     */
    private fun wiredChain(): MutableList<BindingInterceptor> {
        val chain: MutableList<BindingInterceptor> = ArrayList()
        chain.add(PrepareInterceptor())
        chain.add(WiredSearchInterceptor())
        chain.add(DirectConfigInterceptor())
        chain.add(ResultInterceptor())
        return chain
    }

    /**
     * The longest chain at seven steps, with the location permission check placed before the AP
     * search and Wi-Fi steps.
     */
    private fun apChain(): MutableList<BindingInterceptor> {
        val chain: MutableList<BindingInterceptor> = ArrayList()
        chain.add(PrepareInterceptor())
        chain.add(PermissionInterceptor())
        chain.add(ApSearchInterceptor())
        chain.add(WifiSelectInterceptor())
        chain.add(WifiJoinInterceptor())
        chain.add(ApNetworkConfigureInterceptor())
        chain.add(ResultInterceptor())
        return chain
    }
}
