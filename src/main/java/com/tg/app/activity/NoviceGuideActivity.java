/*
 * Builds a fixed list of four setup guides, tagged "ap", "qrcode", "lan" and "4g", and shows them
 * in a vertical RecyclerView through NoviceGuideAdapter. Each guide has a title and an image
 * chosen by whether the app language is simplified Chinese. The list is built once, in initView,
 * which onCreate calls after setting the layout.
 */
package com.tg.app.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbase.custom.base.NoviceGuideBean;
import com.base.BaseActivity;
import com.tg.app.R;
import com.tg.app.adapter.NoviceGuideAdapter;
import com.tg.appcommon.android.LocaleUtil;

import java.util.ArrayList;
import java.util.List;

public class NoviceGuideActivity extends BaseActivity {
    private List<NoviceGuideBean> guideList;
    private NoviceGuideAdapter adapter;

    @Override
    protected void initView() {
        RelativeLayout toolbar = findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = toolbar.findViewById(R.id.device_name);
        title.setText(getString(R.string.novice_guide));
        // The order of the adds is the display order. Each entry checks the locale again and takes
        // the _cn image for simplified Chinese, otherwise the _en one.
        guideList = new ArrayList<>();
        NoviceGuideBean guide = new NoviceGuideBean();
        if(LocaleUtil.isSimplifiedChineseLanguage(this)) {
            guide.imgResId = R.mipmap.novice_guide_ap_cn;
        }else{
            guide.imgResId = R.mipmap.novice_guide_ap_en;
        }
        guide.title = getString(R.string.novice_guide_ap);
        guide.tag = "ap";
        guideList.add(guide);
        // guide is reassigned to a new bean before each entry, so the list holds four separate
        // objects rather than one object changed four times.
        guide = new NoviceGuideBean();
        if(LocaleUtil.isSimplifiedChineseLanguage(this)) {
            guide.imgResId = R.mipmap.novice_guide_qrcode_cn;
        }else{
            guide.imgResId = R.mipmap.novice_guide_qrcode_en;
        }
        guide.title = getString(R.string.novice_guide_qrcode);
        guide.tag = "qrcode";
        guideList.add(guide);
        guide = new NoviceGuideBean();
        if(LocaleUtil.isSimplifiedChineseLanguage(this)) {
            guide.imgResId = R.mipmap.novice_guide_lan_cn;
        }else{
            guide.imgResId = R.mipmap.novice_guide_lan_en;
        }
        guide.title = getString(R.string.novice_guide_lan);
        guide.tag = "lan";
        guideList.add(guide);
        guide = new NoviceGuideBean();
        if(LocaleUtil.isSimplifiedChineseLanguage(this)) {
            guide.imgResId = R.mipmap.novice_guide_4g_cn;
        }else{
            guide.imgResId = R.mipmap.novice_guide_4g_en;
        }
        guide.title = getString(R.string.novice_guide_4g);
        guide.tag = "4g";
        guideList.add(guide);
        RecyclerView rv = findViewById(R.id.recycle);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The cast expects the RecyclerView's default DefaultItemAnimator; any other animator type
        // would throw ClassCastException. With change animations off, updated rows are redrawn
        // without a cross-fade.
        DefaultItemAnimator animator = (DefaultItemAnimator) rv.getItemAnimator();
        animator.setSupportsChangeAnimations(false);
        adapter = new NoviceGuideAdapter(this, guideList);
        // Stable ids must be set before setAdapter, because RecyclerView throws if the flag
        // changes once the adapter has observers.
        adapter.setHasStableIds(true);
        rv.setAdapter(adapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature is requested before the base onCreate and setContentView, since
        // Android rejects feature requests after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        hideActionBar();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novice_guide);
        initView();
    }
}
