/*
 * Hands out ApiRequest.Builder instances; newBlankBuilder keeps the builder's DEFAULT_HOST unless
 * setHost is called.
 */
package com.brirolin.core.backend.service.request

object RequestFactory {
    /**
     * Uses TG_OPEN_API_HOST as the host.
     */
    fun newBuilder(): ApiRequest.Builder {
        val builder = ApiRequest.Builder()
        builder.setHost(ApiConfig.DefaultConfig.TG_OPEN_API_HOST)
        return builder
    }

    fun newBlankBuilder(): ApiRequest.Builder {
        return ApiRequest.Builder()
    }
}
