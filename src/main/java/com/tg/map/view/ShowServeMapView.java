/*
 * A RelativeLayout that inflates the open-service layout into itself when constructed. On
 * showOpenService it reveals that panel and wires its button to open the car-service page for the
 * given device id through the car module.
 */
package com.tg.map.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tg.appcommon.router.ModuleProvider;
import com.tg.map.R;

public class ShowServeMapView extends RelativeLayout {

    // 布局实例
    private View contentView;


    public ShowServeMapView(Context context) {
        super(context);
        initView(context);
    }

    public ShowServeMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ShowServeMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }



    public void showOpenService(Activity activity,long deviceID){
        contentView.findViewById(R.id.electric_ll_open_serve).setVisibility(View.VISIBLE);
        // Each call replaces the earlier listener, so the button always uses the latest activity
        // and deviceID.
        contentView.findViewById(R.id.electric_btn_map_open_vip).setOnClickListener(view->openVipPage(activity,deviceID,view));
    }
    private static void openVipPage(Activity activity, long deviceID,View v) {
        ModuleProvider.getCarModule().openCarService(activity, deviceID);
    }

    /**
     * 初始化View的方法
     */
    private void initView(Context context) {
        // With attachToRoot true, inflate returns this layout itself, so contentView lookups
        // search the inflated children.
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_show_serve_view, this, true);
    }
}
