/*
 * Compound menu row that inflates a fixed icon, name, description and arrow layout into itself and
 * exposes those child views for callers to fill.
 */
package com.brirolin.base.ui.design

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.brirolin.base.ui.design.featured.R

class BasicMenu @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    val icon: ImageView
    val name: TextView
    val desc: TextView
    val arrow: ImageView

    init {
        // With this as root the layout is attached here, so the lookups below search this view's
        // own children.
        val view = inflate(context, R.layout.basic_menu_icon_text_arrow, this)
        icon = view.findViewById(R.id.menu_icon)
        name = view.findViewById(R.id.menu_name)
        desc = view.findViewById(R.id.menu_desc)
        arrow = view.findViewById(R.id.menu_arrow)
    }

}
