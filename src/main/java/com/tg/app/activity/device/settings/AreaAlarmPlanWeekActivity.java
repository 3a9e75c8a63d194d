/*
 * Lets the user toggle days in a weekly plan and returns the edited day flags to the caller.
 * onCreate takes the char array from the intent, and populateWeeks builds one row per entry of the
 * weeks array from its flags. List position p reads and writes flag index 6 - p, so the array is
 * reversed against the list. The submit footer returns the array with RESULT_OK.
 */
package com.tg.app.activity.device.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;

import com.appbase.custom.base.SettingData;
import com.tg.app.R;
import com.tg.app.activity.base.DeviceSettingsListBaseActivity;

import java.util.ArrayList;

public class AreaAlarmPlanWeekActivity extends DeviceSettingsListBaseActivity {
	public static final String weekFlagsExtra = "";

	private ArrayList<SettingData> weekItems = new ArrayList<>();
	/**
	 * Starts empty; populateWeeks reads index 6 - i for every week entry, so the intent must
	 * supply an array covering those indices.
	 */
	private char[] weekFlags = {};

	@Override
	protected void initView() {
		setTitle(R.string.area_alarm_mode_plan_settings);

		getSettingsAdapter().setCheckIconRes(R.mipmap.week_day_check);
		getSettingsListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int positon, long id) {
				SettingData data = weekItems.get(positon);
				if (data.getFlag() == 0) {
					data.setFlag(1);
					// Position 0 maps to weekFlags[6] and position 6 to weekFlags[0].
					weekFlags[6 - positon] = '1';
				} else {
					data.setFlag(0);
					weekFlags[6 - positon] = '0';
				}

				getSettingsAdapter().notifyDataSetChanged();
			}
		});

		LayoutInflater inflater = LayoutInflater.from(this);
		View footerView = inflater.inflate(R.layout.layout_list_btn, null);
		// Added as a non-selectable footer, so its taps never reach the item listener.
		getSettingsListView().addFooterView(footerView, null, false);
		View weekSubmit = footerView.findViewById(R.id.btn_list_submit);
		weekSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent();
				// The same array, with all toggles applied, is returned.
				intent.putExtra(weekFlagsExtra, weekFlags);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void resetState() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		char[] cs = intent.getCharArrayExtra(weekFlagsExtra);
		if (cs != null) {
			weekFlags = cs;
		}
		// initView runs first so the check icon and click listener are set before the rows are
		// filled.
		initView();
		populateWeeks();
	}

	private void populateWeeks() {
		String[] weeks = getResources().getStringArray(R.array.weeks);
		for (int i = 0; i < weeks.length; i++) {
			SettingData data = new SettingData(weeks[i], 0);
			if (weekFlags[6 - i] == '1') {
				data.setFlag(1);
			} else {
				data.setFlag(0);
			}

			weekItems.add(data);
		}

		setSettingList(weekItems);
		getSettingsAdapter().notifyDataSetChanged();
	}
}
