/*
 * A two-page guide shown before Wi-Fi entry, using one layout whose texts and images are swapped
 * in place. The page state is never kept in a field: the Next handler reads the title currently on
 * screen. From the configure page it switches to the reset page. From any other title it replaces
 * itself with BatteryConfigWifiFragment in the shared add container.
 */
package com.tg.app.activity.device.add;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.tg.app.R;

public class BatteryGuideFragment extends Fragment implements View.OnClickListener {

    private TextView titleText;
    private TextView descriptionText;
    private ImageView guideImage;
    private ImageView stepImage;

    public BatteryGuideFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public void onClick(View v) {
        // Detection rests on the displayed text matching the string resource, so the layout's
        // initial title must equal battery_add_configure_device or the first tap skips straight to
        // Wi-Fi entry.
        String title = titleText.getText().toString();

        // Turns page one into page two: the reset title, its description, the reset picture and
        // the step-2 indicator.
        if (TextUtils.equals(title, getResources().getString(R.string.battery_add_configure_device))) {
            titleText.setText(R.string.battery_add_reset_device);
            descriptionText.setText(R.string.battery_add_reset_device_description);
            guideImage.setImageResource(R.mipmap.battery_add_reset);
            stepImage.setImageResource(R.mipmap.battery_add_step2);
        } else {
            // Any page other than the configure page moves on to Wi-Fi entry.
            BatteryConfigWifiFragment fragment = new BatteryConfigWifiFragment();
            getFragmentManager().beginTransaction().replace(R.id.fl_lan_add_container, fragment, "BatteryConfigWifiFragment").commitAllowingStateLoss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_battery_guide, container, false);

        titleText = view.findViewById(R.id.tv_battery_guide_title);
        descriptionText = view.findViewById(R.id.tv_battery_guide_description);
        guideImage = view.findViewById(R.id.iv_battery_guid_img);
        stepImage = view.findViewById(R.id.iv_battery_guid_step);

        view.findViewById(R.id.btn_battery_add_next).setOnClickListener(this);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
