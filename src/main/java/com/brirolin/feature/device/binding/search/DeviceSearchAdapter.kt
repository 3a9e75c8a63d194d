/*
 * Shows searched devices in a RecyclerView, with one item_device_binding_searched row per entry. A
 * tapped row's device is forwarded to the OnDeviceSelectedListener given to the constructor.
 * setDevices() replaces the whole list and rebinds every row.
 */
package com.brirolin.feature.device.binding.search

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.base.toolkit.show
import com.brirolin.base.toolkit.gone
import com.brirolin.feature.device.binding.R

class DeviceSearchAdapter(private val listener: OnDeviceSelectedListener) :
    RecyclerView.Adapter<ViewHolder>() {

    /**
     * Holds its own copy of the last list passed to setDevices(), so later changes to the caller's
     * list do not show here.
     */
    private val devices: MutableList<SearchedDevice> = arrayListOf()

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(viewGroup.context).inflate(
                R.layout.item_device_binding_searched,
                viewGroup,
                false
            )
        )
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        devices[position].run {
            // With a name, the name line shows the name and the identity line shows the identity.
            // With an empty name, as both search screens produce, the identity moves to the name
            // line and the identity line is hidden.
            if (!TextUtils.isEmpty(name)) {
                viewHolder.nameView.text = name
                viewHolder.identityView.show()
                viewHolder.identityView.text = identity
            } else {
                viewHolder.identityView.gone()
                viewHolder.nameView.text = identity
            }
            // The click handler is set again on every bind, so a recycled row reports the device
            // currently bound to it.
            viewHolder.itemView.invokeOnClick {
                listener.onDeviceSelected(this)
            }
        }
    }

    override fun getItemCount(): Int {
        return devices.size
    }

    fun setDevices(newDevices: List<SearchedDevice>?) {
        devices.clear()
        // A null list is treated as an empty list.
        if (null != newDevices) {
            devices.addAll(newDevices)
        }
        notifyDataSetChanged()
    }
}
