package com.brirolin.core.backend.service.environment

import com.brirolin.core.backend.service.ep.Environment

/**
 * The environment in use. Set at start before the hosts are configured; setEnv switches to
 * another one at once (stored, hosts configured again).
 */
object EnvManager {
    var currentEnv: Env = Env.PRODUCT

    fun setEnv(env: Env) {
        currentEnv = env
        Environment.configure(env)
    }
}
