/*
 * Shows a list of SSID strings as rows and reports the tapped SSID to a SsidSelectListener. The
 * owner replaces the whole list through setSsids, and each bind attaches a click handler tied to
 * that row's SSID.
 */
package com.brirolin.feature.device.binding.wifi

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brirolin.base.toolkit.invokeOnClick
import com.brirolin.feature.device.binding.R

internal class NearbyWiFiListAdapter(private val listener: SsidSelectListener) : RecyclerView.Adapter<NearbyWiFiListAdapter.ViewHolder>() {

    internal class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView

        init {
            nameView = itemView.findViewById(R.id.name)
        }
    }

    /**
     * The adapter's own copy of the shown names. setSsids replaces its contents rather than
     * keeping the caller's list.
     */
    private val ssids = mutableListOf<String>()

    interface SsidSelectListener {
        fun onSsidSelected(ssid: String)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
         val ssid = ssids[position]
         viewHolder.nameView.text = ssid
         // The handler is reset on every bind because rows are recycled. It captures the SSID read
         // at bind time, so a reused view reports its current name.
         viewHolder.itemView.invokeOnClick {
            listener.onSsidSelected(ssid)
         }
    }

    /**
     * Null clears the list. notifyDataSetChanged then redraws every row, because no finer change
     * is computed.
     */
    fun setSsids(ssids: List<String>?) {
        this.ssids.clear()
        ssids?.let {
            this.ssids.addAll(it)
        }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(viewGroup.context)
            .inflate(R.layout.item_device_binding_nearby_wifi, viewGroup, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return ssids.size
    }
}
