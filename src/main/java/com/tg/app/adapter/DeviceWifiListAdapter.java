/*
 * Backs a list of Wi-Fi access points, one row per WifiAp, showing its SSID, a lock icon, a
 * three-level signal icon and a radio-style check icon. getView binds each row from the list held
 * in wifiList and reuses recycled rows through a WifiViewHolder stored as the row's tag. Tapping a
 * row calls the WifiConnectListener with that row's position. The adapter holds the list passed to
 * the constructor itself, so getCount and getView read that same list.
 */
package com.tg.app.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirolin.base.toolkit.WifiAp;
import com.tg.app.R;

import java.util.ArrayList;

public class DeviceWifiListAdapter extends BaseAdapter {
	private ArrayList<WifiAp> wifiList;
	private Context context;
	private WifiConnectListener listener;
	private SparseArray<ImageView> signalImageViews;
	private int selectedPosition = -1;// 选中的位置
	/**
	 * Callback for row taps; it receives the 0-based adapter position of the tapped row.
	 */
	public interface WifiConnectListener {
		void onConnectClick(int position);
	}

	public DeviceWifiListAdapter(ArrayList<WifiAp> datas, Context context, WifiConnectListener listener) {
		this.wifiList = datas;
		this.context = context;
		this.listener = listener;
		this.signalImageViews = new SparseArray<>();
	}
	@Override
	public int getCount() {
		return wifiList.size();
	}
	@Override
	public Object getItem(int position) {
		return wifiList.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		WifiViewHolder holder;
		// A new row is inflated once, its child views are looked up and kept in the holder, and
		// the holder is set as the tag; recycled rows skip the lookups and read the holder back
		// from the tag.
		if (convertView == null) {
			holder = new WifiViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.device_wifi_list_item, null);
			view.setTag(holder);
			holder.itemLayout = view.findViewById(R.id.device_wifi_rl);
			holder.nameText = view.findViewById(R.id.device_wifi_name_text_view);
			holder.lockImage = view.findViewById(R.id.device_wifi_lock_image_view);
			holder.signalImage = view.findViewById(R.id.device_wifi_signal_image_view);
			holder.checkImage = view.findViewById(R.id.imageButton2);
			signalImageViews.put(position,holder.checkImage);
		} else {
			view = convertView;
			holder = (WifiViewHolder) convertView.getTag();
		}
		WifiAp ap = wifiList.get(position);
		// Status 1 shows the selected radio icon; any other status shows the unselected one, and
		// every bind sets it so a recycled row keeps no stale state.
		if (ap.status == 1) {
			holder.checkImage.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_yes);
		} else {
			holder.checkImage.setImageResource(R.drawable.ic_brirolin_global_icon_radio_btn_no);
		}

		// The listener is replaced on every bind, so a recycled row reports its current position
		// rather than the one it was first inflated for.
		holder.itemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onConnectClick(position);
			}
		});

		holder.nameText.setText(ap.ssid);
		// Encryption 1 hides the lock with INVISIBLE, which keeps its layout space; any other
		// value shows it.
		if(ap.encryption==1){
			holder.lockImage.setVisibility(View.INVISIBLE);
		}else{
			holder.lockImage.setVisibility(View.VISIBLE);
		}
		// Signal 70 or more is strong, 41 to 69 is middle, and 40 or less is low; for example 40
		// gives low and 41 gives middle.
		if(ap.signal>=70){
			holder.signalImage.setImageResource(R.mipmap.wifi_strong);
		}else if(ap.signal>40){
			holder.signalImage.setImageResource(R.mipmap.wifi_middle);
		}else{
			holder.signalImage.setImageResource(R.mipmap.wifi_low);
		}
		return view;
	}
	public final class WifiViewHolder {
		RelativeLayout itemLayout;
		TextView nameText;
		ImageView lockImage;
		ImageView signalImage;
		ImageView checkImage;
	}
}
