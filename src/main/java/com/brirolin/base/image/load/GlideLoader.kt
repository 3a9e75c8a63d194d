/*
 * Loads an image from a URL or path into an ImageView asynchronously with Glide, choosing cache
 * settings from the form of the path. Empty input is ignored. When the context is an Activity, the
 * load is skipped if it is finishing or destroyed, checked before the request starts and again
 * when the drawable arrives.
 */
package com.brirolin.base.image.load

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition

/**
 * GlideLoader是一个脚手架，用于加载网络或本地图片到ImageView中。
 * 它使用了Glide库来异步加载图片，并配置内存缓存和硬盘缓存策略。
 */
object GlideLoader {
    /**
     * 加载图片的方法。
     * @param context 上下文对象。
     * @param iv ImageView对象，用于展示加载的图片。
     * @param s 图片的路径，可以为网络URL或本地文件路径。
     */
    fun load(context: Context, iv: ImageView, s: String?) {
        // Null or empty strings return here without a request, leaving the ImageView's current
        // image as it was.
        if (TextUtils.isEmpty(s)) return

        if (s != null) {
            // 定义硬盘缓存策略
            var diskCacheStrategy = DiskCacheStrategy.RESOURCE
            // 定义是否跳过内存缓存的标志
            var isSkipMemoryCache = false

            // 路径与"/"匹配时，跳过内存缓存并禁用硬盘缓存
            if (s.startsWith("/")) {
                // A path starting with "/", such as a file on the device, uses neither memory nor
                // disk cache; anything else, such as an https URL, caches the decoded resource on
                // disk.
                isSkipMemoryCache = true
                diskCacheStrategy = DiskCacheStrategy.NONE
            }

            // 设置请求选项：内存缓存、硬盘缓存策略，并禁用动画
            val options =
                RequestOptions()
                    .skipMemoryCache(isSkipMemoryCache)
                    .diskCacheStrategy(diskCacheStrategy)
                    .dontAnimate()

            // Stays false for a non-Activity context, which always goes on to load.
            var isDestroyed: Boolean? = false
            // 如果是在Activity中加载图片，判断Activity是否正在结束或已销毁
            if (context is Activity) {
                isDestroyed = context.isFinishing || context.isDestroyed
            }
            // 如果Activity正在结束或已销毁，则不加载图片
            if (isDestroyed == true) return
            // 使用Glide加载图片
            Glide.with(context)
                .load(s)
                .thumbnail(0.5f)
                .apply(options)
                .into(object : SimpleTarget<Drawable>() {
                    // May run first for the 0.5f thumbnail and then for the full image; the
                    // Activity state is checked again because it can finish while the load runs.
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        // 如果是在Activity中加载图片，判断Activity是否正在结束或已销毁
                        var isDestroyed: Boolean? = false
                        if (context is Activity) {
                            isDestroyed = context.isFinishing || context.isDestroyed
                        }
                        // 如果Activity正在结束或已销毁，则不设置图片
                        if (isDestroyed == true) return
                        // 设置加载成功的图片到ImageView中
                        iv.setImageDrawable(resource)
                    }
                })
        }
    }
}
