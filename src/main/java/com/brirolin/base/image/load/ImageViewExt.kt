package com.brirolin.base.image.load

import android.widget.ImageView

/**
 * 扩展函数：用于加载图片。
 * 在ImageView上调用扩展函数loadImage，可以加载指定url的图片。
 * 通过调用GlideLoader的load方法实现图片的加载。
 *
 * @param url 图片的url，如果url为null或空字符串，则不进行加载操作。
 */
fun ImageView.loadImage(url: String?) {
    // The view's context decides the finishing-Activity check in GlideLoader.
    GlideLoader.load(this.context, this, url)
}
