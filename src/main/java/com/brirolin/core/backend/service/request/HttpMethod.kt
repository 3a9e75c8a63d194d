/*
 * Verbs RequestExecutor supports; only POST and PATCH carry a JSON body.
 */
package com.brirolin.core.backend.service.request

enum class HttpMethod {
    GET, POST, DELETE, PATCH
}
