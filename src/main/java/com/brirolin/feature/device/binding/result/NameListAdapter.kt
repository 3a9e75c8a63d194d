/*
 * Shows suggested names as a single-choice list of rows with radio icons. The first row gets a
 * rounded top, the last row a rounded bottom, and the last row has no divider. Tapping a row
 * stores its position, redraws every row so only that row appears checked, and passes the name to
 * the listener. setItems replaces the contents all at once.
 */
package com.brirolin.feature.device.binding.result

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.base.toolkit.show
import com.brirolin.feature.device.binding.R

/**
 * 设备名称列表适配器.
 */
internal class NameListAdapter(private val listener: OnNameSelectedListener) :
    RecyclerView.Adapter<NameListAdapter.ViewHolder>() {

    private val items = ArrayList<String>()

    /**
     * -1 means nothing is selected. It holds a position, not a name, and setItems does not reset
     * it, so after a reload the same index stays checked if it is still in range.
     */
    private var selectedIndex = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_device_binding_name_builtin, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val name = items[position]
        val context = holder.nameView.context
        holder.nameView.text = name
        // item.背景
        val itemBackground =
            if (position == 0) loadDrawable(context, R.drawable.basic_white_top_round_background)
            else if (position == itemCount - 1) loadDrawable(
                context,
                R.drawable.basic_white_bottom_round_background
            )
            else loadDrawable(context, R.drawable.basic_white_background)
        holder.itemView.background = itemBackground
        // split-line
        if (position == itemCount - 1) holder.splitLine.gone() else holder.splitLine.show()
        // checked
        holder.checkedView.setImageDrawable(loadDrawable(context, if (position == selectedIndex) R.drawable.basic_radio_btn_yes else R.drawable.basic_radio_btn_no))
        // The handler keeps the position and name from bind time. These stay correct because every
        // change to the items or the selection calls notifyDataSetChanged, which rebinds the rows.
        holder.itemView.invokeOnClick {
            selectedIndex = position
            // A full refresh is needed so the previously checked row is redrawn as unchecked.
            notifyDataSetChanged()
            listener.onNameSelected(name)
        }
    }

    /**
     * Null clears the list; the selected index is left unchanged.
     */
    fun setItems(newItems: List<String>?) {
        items.clear()
        if (newItems != null) {
            items.addAll(newItems)
        }
        notifyDataSetChanged()
    }

    private fun loadDrawable(context: Context, resId: Int): Drawable? {
        return ContextCompat.getDrawable(context, resId)
    }

    internal class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val nameView: TextView = view.findViewById(R.id.name)
        val splitLine: View = view.findViewById(R.id.split_line)
        val checkedView: ImageView = view.findViewById(R.id.checked)
    }

    interface OnNameSelectedListener {
        /**
         * name被选中.
         */
        fun onNameSelected(name: String)
    }

}
