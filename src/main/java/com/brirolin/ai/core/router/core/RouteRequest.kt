/*
 * Collects a target url, a Bundle of parameters, an activity flag, enter and exit animation ids
 * and an optional result callback in a Builder, then freezes them into a RouteRequest and hands it
 * to Router.navigate. The with* setters may be chained in any order, since each returns the same
 * Builder. navigate() must come last, because nothing is sent before it. Any setter left uncalled
 * keeps its default: an empty url, zero for the flag and both animations, and no callback.
 */
package com.brirolin.ai.core.router.core

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

/**
 * RouteRequest 封装路由导航的请求信息，包括目标 URL、传递参数和动画效果等。
 * 通过 Builder 构建请求对象。
 *
 * @property context 上下文对象。
 * @property url 路由目标地址。
 * @property params 传递给目标页面的参数。
 * @property activityFlag Activity 启动标志。
 * @property activityEnterAnimation 进入动画资源 ID。
 * @property activityExitAnimation 退出动画资源 ID。
 * @property activityResultCallback 用于处理 startActivityForResult 返回结果的回调。
 */
class RouteRequest private constructor(
    val context: Context,
    val url: String,
    val params: Bundle,
    val activityFlag: Int,
    val activityEnterAnimation: Int,
    val activityExitAnimation: Int,
    val activityResultCallback: ImageLoader? = null
) {

    /**
     * Builder 构建器，用于方便地构造 RouteRequest 对象，并触发导航请求。
     *
     * @param context 上下文对象。
     */
    class Builder(private val context: Context) {
        /**
         * navigate() passes this on unchecked, whatever withUrl last stored.
         */
        private var url: String = ""
        private var activityFlag: Int = 0
        /**
         * One Bundle lives as long as the builder and is passed by reference into each
         * RouteRequest, so keys added after a navigate() also appear in that earlier request's
         * params.
         */
        private val params = Bundle()
        private var activityEnterAnimation: Int = 0
        private var activityExitAnimation: Int = 0
        /**
         * Stays null unless onResult is called; a second onResult replaces the first, so only the
         * last action is kept.
         */
        private var activityResultCallback: ImageLoader? = null

        /**
         * 执行导航请求。
         */
        fun navigate() {
            val request = RouteRequest(
                context,
                url,
                params,
                activityFlag,
                activityEnterAnimation,
                activityExitAnimation,
                activityResultCallback
            )
            // Only the request is passed on and the builder keeps its state, so calling navigate()
            // again sends another request with the same values.
            Router.navigate(request)
        }

        /**
         * Like every keyed with* setter here, a repeated key overwrites the value stored earlier
         * under it, even if that value had another type.
         */
        fun withDouble(key: String, value: Double): Builder {
            params.putDouble(key, value)
            return this
        }

        fun withString(key: String, value: String): Builder {
            params.putString(key, value)
            return this
        }

        fun withParcelableArray(key: String, value: Array<out Parcelable>): Builder {
            params.putParcelableArray(key, value)
            return this
        }

        fun withParcelableArrayList(
            key: String,
            value: ArrayList<out Parcelable>
        ): Builder {
            params.putParcelableArrayList(key, value)
            return this
        }

        fun withSerializable(key: String, value: Serializable): Builder {
            params.putSerializable(key, value)
            return this
        }

        fun onResult(action: (ret: ActivityResult) -> Unit): Builder {
            // The lambda is wrapped in an ImageLoader to fit the callback field's type, and the
            // ActivityResult it receives goes straight to action.
            this.activityResultCallback = ImageLoader {
                action(it)
            }
            return this
        }

        fun withFloat(key: String, value: Float): Builder {
            params.putFloat(key, value)
            return this
        }

        fun withParcelable(key: String, value: Parcelable): Builder {
            params.putParcelable(key, value)
            return this
        }

        fun withUrl(url: String): Builder {
            this.url = url
            return this
        }

        fun withActivityFlag(activityFlag: Int): Builder {
            this.activityFlag = activityFlag
            return this
        }

        /**
         * Copies every mapping of bundle into params, overwriting keys already set; later with*
         * calls can overwrite these in turn.
         */
        fun withBundle(bundle: Bundle): Builder {
            params.putAll(bundle)
            return this
        }

        fun withByte(key: String, value: Byte): Builder {
            params.putByte(key, value)
            return this
        }

        fun withCharSequence(key: String, value: CharSequence): Builder {
            params.putCharSequence(key, value)
            return this
        }

        fun withShort(key: String, value: Short): Builder {
            params.putShort(key, value)
            return this
        }

        fun withInt(key: String, value: Int): Builder {
            params.putInt(key, value)
            return this
        }

        fun withActivityExitAnimation(activityExitAnimation: Int): Builder {
            this.activityExitAnimation = activityExitAnimation
            return this
        }

        fun withChar(key: String, value: Char): Builder {
            params.putChar(key, value)
            return this
        }

        fun withActivityEnterAnimation(activityEnterAnimation: Int): Builder {
            this.activityEnterAnimation = activityEnterAnimation
            return this
        }

    }
}
