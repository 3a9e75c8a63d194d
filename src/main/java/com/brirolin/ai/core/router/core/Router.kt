package com.brirolin.ai.core.router.core

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.brirolin.ai.core.router.annotations.Destination

/**
 * Opens screens by URL. The URL of each screen is its @Destination; the table is read once from
 * the activities the app's manifest declares.
 */
object Router {

    private const val TAG = "Router"

    fun interface LogCallback {
        fun log(tag: String, message: String)
    }

    private var logCallback: LogCallback? = null
    private var destinations: Map<String, Class<out Activity>>? = null

    @JvmStatic
    val instance: Router
        get() = this

    fun setLogCallback(callback: LogCallback?) {
        logCallback = callback
    }

    @JvmStatic
    fun from(context: Context): RouteRequest.Builder = RouteRequest.Builder(context)

    @JvmStatic
    fun navigate(request: RouteRequest) {
        val context = request.context
        val target = destinationsOf(context)[request.url]
        if (target == null) {
            log("[navigate] no destination for ${request.url}")
            return
        }
        log("[navigate] ${request.url} -> ${target.name}")
        val intent = Intent(context, target).putExtras(request.params)
        if (request.activityFlag != 0) {
            intent.addFlags(request.activityFlag)
        }
        val callback = request.activityResultCallback
        if (callback != null && context is FragmentActivity) {
            val fragment = ResultFragment()
            fragment.intent = intent
            fragment.callback = callback
            context.supportFragmentManager.beginTransaction().add(fragment, "router_result").commitAllowingStateLoss()
        } else {
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
        if (context is Activity && (request.activityEnterAnimation != 0 || request.activityExitAnimation != 0)) {
            context.overridePendingTransition(request.activityEnterAnimation, request.activityExitAnimation)
        }
    }

    @Synchronized
    private fun destinationsOf(context: Context): Map<String, Class<out Activity>> {
        destinations?.let { return it }
        val table = HashMap<String, Class<out Activity>>()
        val info = context.packageManager.getPackageInfo(context.packageName, PackageManager.GET_ACTIVITIES)
        info.activities?.forEach { activity ->
            try {
                val type = Class.forName(activity.name, false, context.classLoader)
                val destination = type.getAnnotation(Destination::class.java)
                if (destination != null && Activity::class.java.isAssignableFrom(type)) {
                    @Suppress("UNCHECKED_CAST")
                    table[destination.url] = type as Class<out Activity>
                }
            } catch (e: ClassNotFoundException) {
                log("[destinations] missing ${activity.name}")
            }
        }
        destinations = table
        return table
    }

    private fun log(message: String) {
        logCallback?.log(TAG, message)
    }

    /**
     * Starts the screen for a result and hands the result to the request's callback, then leaves.
     */
    class ResultFragment : Fragment() {
        var intent: Intent? = null
        var callback: ImageLoader? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            val target = intent
            if (target == null) {
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            @Suppress("DEPRECATION")
            startActivityForResult(target, REQUEST_CODE)
        }

        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
            callback?.onResult(ActivityResult(requestCode, resultCode, data))
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
        }

        companion object {
            private const val REQUEST_CODE = 0x52
        }
    }
}
