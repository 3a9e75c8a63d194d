/*
 * Resolves an address to an activity class through a table built once, then starts that class with
 * a Navigator that collects extras, flags, animations and an optional result callback. Each call
 * to from or with makes a new Navigator, and its setters return it for chaining.
 * navigate(RouteRequest) copies a request into such a Navigator and turns each IntentResult into
 * the request's ActivityResult.
 */
package com.brirolin.ai.core.router.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import com.brirolin.ai.core.router.annotations.Destination

/**
 * Maps router addresses to the activities marked with [Destination] and opens them. The table is
 * built on first use from the activities the app's manifest declares. A result is handed back
 * through [RouterResultActivity], which opens the target for result on behalf of any context, to
 * the callback of [Navigator.onResult] or of a [RouteRequest] ([ImageLoader]).
 */
object Router {

    fun interface LogCallback {
        fun log(tag: String, message: String)
    }

    private const val TAG = "Router"

    var logCallback: LogCallback? = null

    @JvmStatic
    val instance: Router
        get() = this

    /**
     * Null until the first resolve, then the table of addresses to classes. Only resolve assigns
     * it, and only while it is null, so it is never rebuilt.
     */
    private var destinations: Map<String, Class<*>>? = null

    @JvmStatic
    fun from(context: Context): Navigator = Navigator(context)

    @JvmStatic
    fun with(context: Context): Navigator = from(context)

    /** Opens the screen of a [RouteRequest.Builder] request. */
    @JvmStatic
    fun navigate(request: RouteRequest) {
        val callback = request.activityResultCallback
        // Each request field is copied into a fresh Navigator. A callback is attached only when
        // the request has one; otherwise navigate starts the plain intent.
        from(request.context).withUrl(request.url).withParams(request.params)
            .addFlags(request.activityFlag)
            .withAnimation(request.activityEnterAnimation, request.activityExitAnimation)
            .apply {
                if (callback != null) {
                    // Hands the Navigator's IntentResult to the request's callback as an
                    // ActivityResult, with 0 as the first argument, followed by the result code
                    // and the intent.
                    onResult { callback.onResult(ActivityResult(0, it.resultCode, it.intent)) }
                }
            }
            .navigate()
    }

    /** The activity class whose [Destination] names this address, or null. */
    @JvmStatic
    fun resolve(context: Context, url: String): Class<*>? {
        // Scans only on the first call and caches the table. Later calls are map lookups, and an
        // unknown address returns null.
        val table = destinations ?: scan(context).also { destinations = it }
        return table[url]
    }

    private fun scan(context: Context): Map<String, Class<*>> {
        val table = HashMap<String, Class<*>>()
        // When the app's own package info cannot be read, an empty table is returned and cached,
        // so every later address resolves to null.
        val info = try {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        } catch (e: PackageManager.NameNotFoundException) {
            log("no package info: ${e.message}")
            return table
        }
        info.activities?.forEach { activityInfo ->
            val clazz = try {
                // Loads each class without initializing it. A class that fails to load for any
                // reason is skipped, and the scan goes on.
                Class.forName(activityInfo.name, false, context.classLoader)
            } catch (e: Throwable) {
                return@forEach
            }
            // If two activities name the same url, the one later in info.activities replaces the
            // earlier one.
            clazz.getAnnotation(Destination::class.java)?.let { table[it.url] = clazz }
        }
        log("${table.size} destinations")
        return table
    }

    internal fun log(message: String) {
        logCallback?.log(TAG, message)
    }

    class Navigator internal constructor(private val context: Context) {
        private var url: String = ""
        private val params = Bundle()
        private var flags = 0
        private var enterAnimation = 0
        private var exitAnimation = 0
        private var callback: ((IntentResult) -> Unit)? = null

        fun withUrl(url: String): Navigator = apply { this.url = url }
        fun to(url: String): Navigator = withUrl(url)
        fun url(url: String): Navigator = withUrl(url)
        fun open(url: String): Navigator = withUrl(url)

        /**
         * putAll merges, so a key already set by withString or by an earlier bundle takes the new
         * value.
         */
        fun withParams(bundle: Bundle): Navigator = apply { params.putAll(bundle) }
        fun withExtras(bundle: Bundle): Navigator = withParams(bundle)

        fun withString(key: String, value: String?): Navigator = apply { params.putString(key, value) }
        fun withParam(key: String, value: String?): Navigator = withString(key, value)

        fun addFlags(flags: Int): Navigator = apply { this.flags = this.flags or flags }

        fun withAnimation(enter: Int, exit: Int): Navigator = apply {
            enterAnimation = enter
            exitAnimation = exit
        }

        fun onResult(callback: (IntentResult) -> Unit): Navigator = apply { this.callback = callback }
        fun forResult(callback: (IntentResult) -> Unit): Navigator = onResult(callback)

        fun start() = navigate()
        fun go() = navigate()

        fun navigate() {
            val target = resolve(context, url)
            if (target == null) {
                log("no destination for $url")
                // An address nobody serves answers like a cancelled screen, so a waiting step ends.
                callback?.invoke(IntentResult(Activity.RESULT_CANCELED, null))
                return
            }
            val intent = Intent(context, target).putExtras(params)
            intent.addFlags(flags)
            val receiver = callback
            // With a callback, the intent goes through RouterResultActivity.wrap, which opens the
            // target for result; without one, the target intent is started directly.
            val launcher = if (receiver == null) intent else RouterResultActivity.wrap(context, intent, receiver)
            if (context !is Activity) {
                // A context that is not an Activity needs FLAG_ACTIVITY_NEW_TASK to start an
                // activity, so it is added to whichever intent is launched.
                launcher.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            log("open $url -> ${target.name}")
            context.startActivity(launcher)
            // Animations apply only when the context is an Activity and at least one of them is
            // nonzero; when both are zero, the default transition stays.
            if (context is Activity && (enterAnimation != 0 || exitAnimation != 0)) {
                context.overridePendingTransition(enterAnimation, exitAnimation)
            }
        }
    }
}
