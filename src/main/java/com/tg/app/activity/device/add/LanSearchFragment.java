/*
 * Runs a search of the local network and reports to an optional GuideCallback. The first search
 * starts once the host activity exists. A found list goes to the callback in a Bundle. A search
 * with no result reveals a retry button that runs the same search again.
 */
package com.tg.app.activity.device.add;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.base.BaseFragment;
import com.tg.app.R;

import java.util.ArrayList;
import java.util.List;

import app.lan.LanDeviceSearcher;
import zoom.GuideCallback;

/**
 * Wired (LAN) adding: searches the local network for devices over UDP. The devices found go to the
 * host, which lists them for binding; when none answers, the host hears of the failed search and
 * the user can search again.
 */
public class LanSearchFragment extends BaseFragment implements LanDeviceSearcher.SearchCallback {

    private GuideCallback resultListener;
    private LanDeviceSearcher searcher;
    private View retryButton;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_lan_search, container, false);
        retryButton = view.findViewById(R.id.btn_lan_search_retry);
        retryButton.setOnClickListener(v -> startSearch());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The searcher is built only here, after the view exists, so startSearch can use both the
        // retry button and the searcher; the fragment is its own callback.
        searcher = LanDeviceSearcher.create(getContext(), this);
        startSearch();
    }

    /**
     * Hides retry while a search runs, and tells the listener, if one is set, that finding has
     * begun before the search starts.
     */
    private void startSearch() {
        retryButton.setVisibility(View.GONE);
        if (resultListener != null) {
            resultListener.showFindingDevice();
        }
        searcher.start();
    }

    @Override
    public void onFinished(List<String> serials) {
        // Stopped before reporting, so the searcher is idle by the time the host acts on the list.
        searcher.stop();
        if (resultListener != null) {
            Bundle bundle = new Bundle();
            // Copied because a Bundle holds only an ArrayList of strings, while the callback gives
            // a List.
            bundle.putStringArrayList("ext_lan_search_result", new ArrayList<>(serials));
            resultListener.showSearchConnect(bundle);
        }
    }

    @Override
    public void onNoDevice() {
        retryButton.setVisibility(View.VISIBLE);
        if (resultListener != null) {
            resultListener.onWiredSearchFailed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the fragment is destroyed before onActivityCreated ran.
        if (searcher != null) {
            searcher.stop();
        }
    }

    public void setResultListener(GuideCallback resultListener) {
        this.resultListener = resultListener;
    }
}
