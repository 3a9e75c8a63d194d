/*
 * Caches the name and identity text views of one result row so that binding does not look them up
 * again.
 */
package com.brirolin.feature.device.binding.search

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.feature.device.binding.R

class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    val nameView: TextView = view.findViewById(R.id.name)

    val identityView: TextView = view.findViewById(R.id.identity)
}
