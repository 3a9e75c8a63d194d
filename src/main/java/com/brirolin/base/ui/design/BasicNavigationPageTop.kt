/*
 * Page top bar that inflates its layout into itself and exposes left and right images and a title
 * for callers to set up.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brirolin.base.ui.design.featured.R

class BasicNavigationPageTop @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    val left: ImageView
    val right: ImageView
    val title: TextView

    init {
        // Inflating into this makes the returned view this frame, so the ids resolve among its
        // children.
        val view = inflate(context, R.layout.basic_navigation_page_top, this)
        left = view.findViewById(R.id.navigation_left)
        right = view.findViewById(R.id.navigation_right)
        title = view.findViewById(R.id.navigation_title)
    }

}
