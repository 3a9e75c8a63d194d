package com.brirolin.core.backend.service.environment

/**
 * Server environment; HostConfig picks the hosts and the hub by it. Stored by name under
 * com.tg.app.SP_PRE_CHOSE_API_ENV.
 */
enum class Env {
    PRODUCT, PRE_PRODUCT, TEST
}
