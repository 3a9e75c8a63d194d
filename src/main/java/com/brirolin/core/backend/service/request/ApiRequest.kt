/*
 * Builds an immutable HTTP request description and sends it through RequestExecutor, delivering
 * the result to a Consumer on the Android main thread. Builder methods chain by returning the
 * builder, collecting the host, path, JSON parameters and two authorization flags; post, get,
 * patch and delete then create an ApiRequest and subscribe. setPath must be called before any
 * send, because the path is read with !! when the request is built, and a missing path throws
 * before anything is subscribed.
 */
package com.brirolin.core.backend.service.request

import androidx.core.util.Consumer
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Holds the values a Builder collected; the private constructor means instances come only from
 * Builder, which passes its own params object rather than a copy.
 */
class ApiRequest private constructor(
    val host: String,
    val path: String,
    val params: JSONObject,
    val unauthorizedDispatch: Boolean,
    val ignoreAuthorization: Boolean
) {

    class Builder {
        /**
         * Starts as DEFAULT_HOST; RequestFactory.newBuilder replaces it with TG_OPEN_API_HOST.
         */
        private var host = ApiConfig.DefaultConfig.DEFAULT_HOST
        private var path: String? = null
        private var params = JSONObject()
        /**
         * When true, a 401 response is forwarded to ErrorNotifier.onUnauthorized.
         */
        private var unauthorizedDispatch = true
        /**
         * Passed to HttpConfigurations.buildHeaders when building the request headers.
         */
        private var ignoreAuthorization = false

        fun setUnauthorizedDispatch(enable: Boolean): Builder {
            this.unauthorizedDispatch = enable
            return this
        }

        fun setPath(path: String): Builder {
            this.path = path
            return this
        }

        fun setHost(host: String): Builder {
            this.host = host
            return this
        }

        /**
         * Every put stores into the same JSONObject, so a repeated key keeps only the last value
         * written.
         */
        fun putParam(key: String, value: String): Builder {
            params.put(key, value)
            return this
        }

        fun putInt(key: String, value: Int): Builder {
            params.put(key, value)
            return this
        }

        fun putFloat(key: String, value: Float): Builder {
            params.put(key, value)
            return this
        }

        fun putDouble(key: String, value: Double): Builder {
            params.put(key, value)
            return this
        }

        fun putLong(key: String, value: Long): Builder {
            params.put(key, value)
            return this
        }

        fun putAllParams(m: Map<String, Any?>): Builder {
            this.params.putAll(m)
            return this
        }

        /**
         * A null list is skipped, leaving any earlier value under that key in place.
         */
        fun putParamList(key: String, value: List<String>?): Builder {
            if (value != null) {
                params.put(key, value)
            }
            return this
        }

        /**
         * Replaces the whole params object, so values put before this call are dropped; a null
         * parse result raises IllegalArgumentException.
         */
        fun setParamsJson(jsonString: String): Builder {
            params = JSON.parseObject(jsonString)
                ?: throw IllegalArgumentException("Failed to parse as a json object! jsonString = $jsonString")
            return this
        }

        @Deprecated("Use post(Consumer) instead")
        fun postObservable(): Observable<HttpResponse?> {
            return RequestExecutor.execute(
                ApiRequest(host, path!!, params, unauthorizedDispatch, ignoreAuthorization),
                HttpMethod.POST
            )
        }

        fun post(consumer: Consumer<HttpResponse>) {
            send(HttpMethod.POST, consumer)
        }

        fun get(consumer: Consumer<HttpResponse>) {
            send(HttpMethod.GET, consumer)
        }

        fun patch(consumer: Consumer<HttpResponse>) {
            send(HttpMethod.PATCH, consumer)
        }

        fun delete(consumer: Consumer<HttpResponse>) {
            send(HttpMethod.DELETE, consumer)
        }

        fun setIgnoreAuthorization(enable: Boolean): Builder {
            this.ignoreAuthorization = enable
            return this
        }

        /**
         * Runs the request on the io scheduler and calls consumer on the main thread. An onError
         * is turned into an HttpResponse carrying -1 and the throwable's message, or an empty
         * string, so the consumer is called on both paths; RequestExecutor normally emits onNext
         * itself.
         */
        private fun send(method: HttpMethod, consumer: Consumer<HttpResponse>) {
            RequestExecutor.execute(
                ApiRequest(host, path!!, params, unauthorizedDispatch, ignoreAuthorization),
                method
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { httpResponse ->
                        consumer.accept(httpResponse)
                    },
                    { throwable: Throwable ->
                        consumer.accept(
                            HttpResponse(
                                -1,
                                -1,
                                throwable.message ?: "",
                                null,
                                null
                            )
                        )
                    }
                )
        }

    }
}
