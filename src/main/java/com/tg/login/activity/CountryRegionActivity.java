/*
 * Lets the user pick a country or region from a fixed resource array and stores the choice in
 * preferences under "pre_country_region_code". The list is rebuilt from the array on every resume.
 * The highlighted row comes from the stored value, or from the first entry when nothing is stored.
 * A tap saves the entry's name, marks it in the adapter and closes the screen.
 */
package com.tg.login.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.BaseActivity;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.data.http.entity.CountryRegionBean;
import com.tg.login.R;
import com.tg.login.adapter.CountryRegionAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class CountryRegionActivity extends BaseActivity {
    private ListView regionList;
    private CountryRegionAdapter regionAdapter;
    /**
     * The adapter receives this same list instance, so `loadRegions` refilling it changes the
     * adapter's data in place.
     */
    private final List<CountryRegionBean> regions = new ArrayList<>();

    @Override
    protected void initView() {
        regionList = findViewById(R.id.region_list);

        final TextView titleView = findViewById(R.id.device_name);
        titleView.setText(R.string.country_region_title2);
        findViewById(R.id.back_toolbar).setOnClickListener(this::onBackClick);

        regionAdapter = new CountryRegionAdapter(this, regions);
        regionList.setAdapter(regionAdapter);
        regionList.setOnItemClickListener(this::selectRegion);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country_region2);
        hideActionBar();
        StatusBarUtils.setTransparentStatusBar(this);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Regions are reloaded before the selection is resolved, because the fallback reads
        // `regions.get(0)`.
        loadRegions();

        String country = PreferenceUtils.getString(this, "pre_country_region_code");
        if (StringUtils.isEmpty(country)) {
            // With no saved choice, the first entry's name is highlighted as the default.
            country = regions.get(0).getName();
        }
        regionAdapter.setSelectedCountry(country);
    }

    private void loadRegions() {
        regions.clear();
        String[] regionList = getResources().getStringArray(R.array.country_regionEx);
        for (String str : regionList) {
            CountryRegionBean regionBean = new CountryRegionBean();
            regionBean.setName(str);
            // The code is every digit in the entry, in order. For example, "Region A (+44)"
            // becomes "44". An entry with no digits gets an empty code.
            String code = Pattern.compile("[^0-9]").matcher(str).replaceAll("");
            regionBean.setCode(code);
            regions.add(regionBean);
        }
    }

    private void selectRegion(AdapterView<?> parent, View v, int position, long id){
        // List positions count header views, so the header count is subtracted to index `regions`.
        // With one header, position 1 maps to `regions[0]`, and a tap on the header gives -1,
        // which is ignored.
        int pos = position - regionList.getHeaderViewsCount();
        if (pos >= 0) {
            String region = regions.get(pos).getName();
            // The name, not the code, is what gets stored; `onResume` compares it against adapter
            // rows by name.
            PreferenceUtils.putStringAsync(this, "pre_country_region_code", region);
            regionAdapter.setSelectedCountry(region);
            finish();
        }
    }

    private void onBackClick(View view) {
        finish();
    }
}
