package com.brirolin.core.backend.service.request

import api.ApiUrl

/**
 * Hosts the v2 request builder starts from, read when a builder is made, so a host set by the hub
 * since applies.
 */
object ApiConfig {
    object DefaultConfig {
        /** Business API host, kept by RequestFactory.newBlankBuilder. */
        val DEFAULT_HOST: String
            get() = ApiUrl.host

        /** Open API host, set by RequestFactory.newBuilder. */
        val TG_OPEN_API_HOST: String
            get() = ApiUrl.openApiHost
    }
}
