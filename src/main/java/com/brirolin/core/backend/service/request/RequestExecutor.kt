/*
 * Turns an ApiRequest into an OkHttp call and publishes the outcome as a single HttpResponse on an
 * Observable. execute builds the Observable, emitRequest hands the blocking work to ThreadUtils,
 * and performRequest normalizes the URL, adds headers from HttpConfigurations, encodes params by
 * method, runs the call and parses the body with Gson. A 401 status can also be reported to
 * ErrorNotifier before the response is emitted. Disposal is checked before work starts and again
 * before each emission.
 */
package com.brirolin.core.backend.service.request

import com.google.gson.Gson
import com.brirolin.base.toolkit.ThreadUtils
import com.brirolin.core.backend.service.http.ClientObserver
import com.brirolin.core.backend.service.http.HttpClientFactory
import com.brirolin.core.backend.service.http.HttpConfigurations
import errors.ErrorNotifier
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.schedulers.Schedulers
import java.net.HttpURLConnection
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Every failure inside a request is turned into an HttpResponse with code -1 followed by
 * onComplete, so subscribers normally see onNext, not onError.
 */
object RequestExecutor {
    /**
     * Shared Gson instance used to read every response body into HttpResponse.
     */
    val gson = Gson()
    fun execute(request: ApiRequest, method: HttpMethod): Observable<HttpResponse?> {
        return executeAsync(request, method)
    }

    private fun executeAsync(request: ApiRequest, method: HttpMethod): Observable<HttpResponse?> {
        // Nothing runs until subscription, and each subscriber triggers its own HTTP call.
        return Observable.create { emitter: ObservableEmitter<HttpResponse?> ->
            emitRequest(request, method, emitter)
        }
            .subscribeOn(Schedulers.io())
    }

    private fun performRequest(
        emitter: ObservableEmitter<HttpResponse?>,
        request: ApiRequest,
        method: HttpMethod
    ) {
        try {
            if (emitter.isDisposed) return

            // 规范化 URL
            var host = request.host
            // Only one trailing slash is removed and one leading slash added, so host "h/" with
            // path "p" gives "h/p", and host "h/" with path "/p" gives the same.
            if (host.endsWith("/")) {
                host = host.substring(0, host.length - 1)
            }

            var path = request.path
            if (!path.startsWith("/")) {
                path = "/$path"
            }

            val client = HttpClientFactory.getClient()

            val fullUrl = host + path
            val url = fullUrl.toHttpUrlOrNull()
                ?: run {
                    emitter.onNext(
                        HttpResponse(
                            -1,
                            -1,
                            "url parse error: $fullUrl"
                        )
                    )
                    emitter.onComplete()
                    return
                }

            val urlBuilder = url.newBuilder()
            var requestBuilder = Request.Builder()
            // ignoreAuthorization is passed straight through; which headers result is decided by
            // HttpConfigurations.
            val headerMap = HttpConfigurations.getInstance().
            buildHeaders(request.ignoreAuthorization)
            requestBuilder = requestBuilder.headers(headerMap)

            when (method) {
                HttpMethod.POST -> {
                    requestBuilder.post(
                        request.params.toJSONString()
                            .toRequestBody("application/json".toMediaType())
                    ).url(urlBuilder.build())
                }

                HttpMethod.PATCH -> {
                    requestBuilder.patch(
                        request.params.toJSONString()
                            .toRequestBody("application/json".toMediaType())
                    ).url(urlBuilder.build())
                }

                HttpMethod.DELETE -> {
                    // DELETE sends neither a body nor a query, so any params are not transmitted.
                    requestBuilder.delete().url(urlBuilder.build())
                }

                HttpMethod.GET -> {
                    // GET sends no body; each param is passed to urlBuilder.addQueryParameter as a string, and a
                    // null value becomes "null".
                    if (request.params.size > 0) {
                        for (key in request.params.keys) {
                            urlBuilder.addQueryParameter(key, request.params[key].toString())
                        }
                    }
                    requestBuilder.url(urlBuilder.build())
                }
            }

            // execute blocks this worker thread until the server answers or the call throws into
            // the catch below.
            val response = client.newCall(requestBuilder.build()).execute()

            // A missing body, or one Gson cannot parse, yields null here instead of throwing,
            // which falls through to the fallback response.
            val parsedResponse =
                runCatching {
                    gson.fromJson(
                        response.body?.string(),
                        HttpResponse::class.java
                    )
                }
                    .getOrNull()

            // The 401 check uses the HTTP status, not the parsed code; a parsed body supplies the
            // code and message, with 0 and an empty string for missing fields.
            if (request.unauthorizedDispatch && HttpURLConnection.HTTP_UNAUTHORIZED == response.code) {
                if (parsedResponse != null) {
                    ErrorNotifier.onUnauthorized(
                        parsedResponse.code ?: 0,
                        parsedResponse.message ?: ""
                    )
                } else {
                    ErrorNotifier.onUnauthorized(HttpURLConnection.HTTP_UNAUTHORIZED, "Unauthorized")
                }
            }

            // A parsed body is returned whatever the HTTP status, so a non-2xx reply with valid
            // JSON reaches the caller as is; only unparseable bodies get code -1 with the status
            // in the message.
            val httpResponse = parsedResponse ?: HttpResponse(
                code = -1,
                message = "http request failed , code = ${response.code}"
            )

            // If the subscriber disposed during the call, the result is dropped without any
            // emission.
            if (emitter.isDisposed) {
                return
            } else {
                emitter.onNext(httpResponse)
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            // Catches everything, including network and IO errors, and converts it to a code -1
            // response.
            if (emitter.isDisposed) return
            emitter.onNext(
                HttpResponse(
                    code = -1,
                    message = ClientObserver.getErrorMessage(e)
                )
            )
            emitter.onComplete()
        }
    }

    private fun emitRequest(
        request: ApiRequest,
        method: HttpMethod,
        emitter: ObservableEmitter<HttpResponse?>
    ) {
        if (emitter.isDisposed) return
        // Work is handed from the io scheduler to ThreadUtils.execute, so performRequest runs on
        // that thread.
        ThreadUtils.execute {
            performRequest(emitter, request, method)
        }
    }

}
