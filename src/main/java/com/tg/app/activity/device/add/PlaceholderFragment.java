/*
 * Fragment for one page that shows a device image chosen by its section number. newInstance stores
 * the number in the arguments, onCreate pushes it into a PageViewModel scoped to this fragment,
 * and onCreateView observes the view model's string label to set the image.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.tg.app.R;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.TgLogger;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment {

    private static final String ARG_SECTION_NUMBER = "section_number";
    private static final String SECTION_ONE = "1";
    private static final String SECTION_TWO = "2";

    private PageViewModel pageViewModel;

    public static PlaceholderFragment newInstance(int index) {
        PlaceholderFragment fragment = new PlaceholderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(ARG_SECTION_NUMBER, index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ViewModelProvider(this) scopes the view model to this fragment, so each page keeps its
        // own page number.
        pageViewModel = new ViewModelProvider(this).get(PageViewModel.class);
        // Defaults to 1 when the fragment was created without arguments, so the first image is
        // shown in that case.
        int index = 1;
        if (getArguments() != null) {
            index = getArguments().getInt(ARG_SECTION_NUMBER);
        }
        pageViewModel.setPage(index);
    }

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        final ImageView labelImageView = root.findViewById(R.id.section_label);
        // Observing with the view lifecycle owner stops updates once the view is destroyed, even
        // if the fragment itself lives on.
        pageViewModel.getPageLabel().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                TgLogger.debugLegacy("s === " + s);
                // Label "1" shows image_device_2 and label "2" shows image_device1; any other
                // number leaves the image from the layout unchanged.
                if (SECTION_ONE.equals(s)) {
                    labelImageView.setImageDrawable(ResourceUtil.getDrawable(R.mipmap.image_device_2));
                } else if (SECTION_TWO.equals(s)) {
                    labelImageView.setImageDrawable(ResourceUtil.getDrawable(R.mipmap.image_device1));
                }
            }
        });
        return root;
    }
}
