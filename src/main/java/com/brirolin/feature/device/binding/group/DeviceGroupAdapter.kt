/*
 * Binds each BindingDeviceGroup to a BasicMenu row showing its name, plus a description and icon
 * only when those are non-empty. A click calls the entry's launch with the row's context. The
 * background drawable and bottom margin are chosen per position so adjacent rows join into one
 * rounded card. When independentBackground is set or there is a single item, every row instead
 * becomes its own rounded card with a 10dp gap below.
 */
package com.brirolin.feature.device.binding.group

import android.content.Context
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.base.image.load.loadImage
import com.brirolin.base.toolkit.DensityUtil
import com.brirolin.base.toolkit.gone
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.base.toolkit.show
import com.brirolin.base.ui.design.BasicMenu
import com.brirolin.feature.device.binding.R

internal class DeviceGroupAdapter(private val dataSet: List<BindingDeviceGroup>,
                                  private val independentBackground: Boolean) : RecyclerView.Adapter<DeviceGroupAdapter.ViewHolder>() {

    /**
     * The BasicMenu itself is the item view, and menu exposes it with its concrete type for
     * binding.
     */
    class ViewHolder(view: BasicMenu) : RecyclerView.ViewHolder(view) {
        val menu: BasicMenu = view
    }

    override fun getItemCount(): Int {
        return dataSet.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup,
                                    viewType: Int): ViewHolder {
        val menu = BasicMenu(viewGroup.context)
        return ViewHolder(menu)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder,
                                  position: Int) {
        val data: BindingDeviceGroup = dataSet[position]
        viewHolder.menu.name.text = data.name

        // Both branches set visibility because holders are recycled; without the gone() call, a
        // reused row could keep an earlier entry's description or icon.
        if(!TextUtils.isEmpty(data.desc)){
            viewHolder.menu.desc.show()
            viewHolder.menu.desc.text = data.desc
        }
        else {
            viewHolder.menu.desc.gone()
        }
        if(!TextUtils.isEmpty(data.icon)){
            viewHolder.menu.icon.show()
            viewHolder.menu.icon.loadImage(data.icon)
        }
        else {
            viewHolder.menu.icon.gone()
        }

        val context = viewHolder.itemView.context
        // Example with three items and the flag false: position 0 gets the top-rounded drawable, 1
        // the plain one, and 2 the bottom-rounded one, all with a 0 margin. With one item, or with
        // the flag set, each row is fully rounded with a 10dp margin.
        val single = independentBackground || itemCount == 1
        viewHolder.itemView.background =
            when {
                single ->{
                    getBackgroundDrawable(context,
                        R.drawable.basic_white_round_background)
                }
                position == 0 -> {
                    getBackgroundDrawable(context, R.drawable.basic_white_top_round_background)
                }
                position == itemCount - 1 -> {
                    getBackgroundDrawable(
                        context,
                        R.drawable.basic_white_bottom_round_background
                    )
                }
                else -> {
                    getBackgroundDrawable(context, R.drawable.basic_white_background)
                }
            }

        // Reset to 0 on every bind so a recycled holder that previously had the 10dp margin loses
        // it in grouped mode.
        var bottomMargin = 0
        if(single){
            bottomMargin = DensityUtil.dpToPx(context, 10f)
        }
        // Existing params are cast to RecyclerView.LayoutParams and reassigned so the margin
        // change is applied. Without params, new WRAP_CONTENT params carry the margin.
        if(viewHolder.itemView.layoutParams != null){
            val lp =  viewHolder.itemView.layoutParams as RecyclerView.LayoutParams
            lp.bottomMargin = bottomMargin
            viewHolder.itemView.layoutParams = lp
        }
        else {
            val lp = RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT,
                RecyclerView.LayoutParams.WRAP_CONTENT)
            lp.bottomMargin = bottomMargin
            viewHolder.itemView.layoutParams = lp
        }

        // The listener is set again on every bind so it captures this position's data rather than
        // a recycled one.
        viewHolder.itemView.invokeOnClick {
            data.launch(it.context)
        }
    }

    /**
     * ContextCompat.getDrawable may return null, which is assigned to the background as is.
     */
    private fun getBackgroundDrawable(context: Context, @DrawableRes res: Int): Drawable? {
        return ContextCompat.getDrawable(context, res)
    }

}
