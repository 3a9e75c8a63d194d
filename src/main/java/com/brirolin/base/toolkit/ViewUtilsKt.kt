/*
 * Shorthand View extensions for visibility, click listeners and status-bar padding.
 */
package com.brirolin.base.toolkit

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.makeInvisible() {
    visibility = View.INVISIBLE
}

infix fun View.invokeOnClick(block: (View) -> Unit) {
    setOnClickListener(block)
}

fun View.isVisible(): Boolean {
    return visibility == View.VISIBLE
}

fun View.gone() {
    visibility = View.GONE
}

/**
 * Replaces all existing padding: left, right and bottom become zero.
 */
fun View.applyStatusBarPadding() {
    setPadding(0, StatusBarUtils.getStatusBarHeight(), 0, 0)
}
