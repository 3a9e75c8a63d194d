/*
 * Opens the two country pickers and checks their outcome. The dial-code screen loads CountryInfo
 * rows from the test server and returns the picked code as its activity result. The region screen
 * lists its regions without a server call and stores the picked one in preferences before
 * finishing.
 */
package com.tg.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.ListView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.data.http.entity.CountryInfo;
import com.tg.login.activity.CountryPhoneCodeActivity;
import com.tg.login.activity.CountryRegionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The dial-code list comes from the server; the region list from the app, with each region's flag. */
@RunWith(RobolectricTestRunner.class)
public class CountryPickerTest extends LoginTestBase {

    @Test
    public void pickedDialCodeIsReturned() throws Exception {
        CountryPhoneCodeActivity picker = Robolectric.buildActivity(CountryPhoneCodeActivity.class).setup().get();
        ListView list = picker.findViewById(R.id.list);
        // Rows appear only after the server answers, so the adapter is polled.
        await(() -> list.getAdapter().getCount() > 0);
        int japan = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The whole adapter is scanned, and if no row is named Japan the index stays -1.
            if ("Japan".equals(((CountryInfo) list.getAdapter().getItem(i)).name)) japan = i;
        }
        list.performItemClick(null, japan, japan);

        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals("81", shadowOf(picker).getResultIntent().getStringExtra("code"));
    }

    @Test
    public void pickedRegionIsStoredAndRowsShowTheirFlags() throws Exception {
        CountryRegionActivity regions = Robolectric.buildActivity(CountryRegionActivity.class).setup().get();
        ListView list = regions.findViewById(R.id.region_list);
        list.measure(0, 0);
        // A 4000-pixel height lays out enough rows for child 5 to exist, and with no scrolling
        // child 5 is adapter position 5.
        list.layout(0, 0, 1080, 4000);
        ImageView flag = list.getChildAt(5).findViewById(R.id.iv_region);
        assertEquals(com.tg.app.R.drawable.flag_jp, shadowOf(flag.getDrawable()).getCreatedFromResId());

        // Position 5 is Japan, matching the flag checked above and the stored "Japan(+81)".
        list.performItemClick(null, 5, 5);
        await(regions::isFinishing);
        assertEquals("Japan(+81)", PreferenceUtils.getString(app, "pre_country_region_code"));
    }
}
