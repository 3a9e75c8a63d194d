package com.brirolin.ai.core.router.core

/**
 * Receives the result of a screen the router opened for a result (RouteRequest.Builder.onResult).
 */
fun interface ImageLoader {
    fun onResult(result: ActivityResult)
}
