/*
 * Shows the camera recognition view inside the scan activity and passes each decoded text on after
 * a short vibration. onCreateView connects the recognition view's listener to onScanSuccess, which
 * in turn calls the listener the activity set. Scanning starts in onStart and again in onResume
 * and stops in onStop, and the recognizer is released in onDetach. The host toolbar is restyled
 * through the activity on create and on resume. onStop restores the back icon, an opaque status
 * bar with dark icons, and the page background color.
 */
package com.brirolin.module.qrcode.scan;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.Fragment;

import com.brirolin.base.toolkit.StatusBarUtils;
import com.brirolin.module.qrcode.biz.R;
import com.tg.appcommon.router.ModuleProvider;

import modules.CarModule;

/**
 * Scan QR code
 */
public class QrcodeScanFragment extends Fragment {

    // QR code scanning control
    private QrCodeRecognitionView recognitionView;

    /**
     * Set by the activity before each add or replace; it is not kept in the arguments, so it must
     * be set on every new instance.
     */
    private OnQrCodeScanListener listener;

    private void updateToolbar() {
        // The cast assumes the host is QrcodeScanActivity; getActivity returns null when the
        // fragment is detached, and then nothing changes.
        QrcodeScanActivity activity = (QrcodeScanActivity) getActivity();
        if (activity != null) {
            activity.setToolbar(R.drawable.ic_back_btn_white, null);
        }
    }

    private void vibrateDevice() {
        // Vibrates for 200 ms; requireActivity throws IllegalStateException if the fragment is not
        // attached.
        Vibrator vibrator = (Vibrator) requireActivity().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(200);
    }

    public static QrcodeScanFragment newInstance() {
        // The arguments are an empty Bundle, and nothing is read back from them.
        QrcodeScanFragment fragment = new QrcodeScanFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The toolbar is styled here and again in onResume, so the styling is applied again
        // whenever the fragment comes back.
        updateToolbar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.module_qrcode_fragment_qrcode_scan, container, false);
        // Inflating the layout builds the QrCodeRecognitionView, which asks the recognizer
        // provider for a backend, so the factory must be set before this runs.
        recognitionView = rootView.findViewById(R.id.zxingview);

        // Listen for the scanning callback of the scanning area
        recognitionView.setOnQrCodeScanListener(new OnQrCodeScanListener() {
            @Override
            public void onSuccess(String data) {
                onScanSuccess(data);
            }
        });

        // The not-found link passes the activity to the car module when one is available;
        // otherwise the tap does nothing.
        rootView.findViewById(R.id.text_nofind_uuid).setOnClickListener(this::onNotFoundClick);
        return rootView;
    }

    private void onNotFoundClick(View view) {
        CarModule module = ModuleProvider.getCarModule();
        if (module != null) {
            module.onNotFound(getActivity());
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Frees the recognizer only when the fragment leaves its activity, not on each stop.
        recognitionView.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateToolbar();
        // onStart also calls startScan, so both calls run, and the ZXing recognizer calls stopSpot
        // before startSpot each time.
        recognitionView.startScan();
    }

    @Override
    public void onStart() {
        super.onStart();
        recognitionView.startScan();
    }

    /**
     * SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, used below, was added in API 23, which matches this
     * annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onStop() {
        super.onStop();
        recognitionView.stopScan();

        QrcodeScanActivity activity = (QrcodeScanActivity) getActivity();
        if (activity != null) {
            // Undoes the styling from setToolbar when the page stops: the back icon, the
            // translucent status and navigation bars, and the status bar colour, with a light
            // status bar that shows dark icons.
            activity.getBackButton().setImageResource(R.mipmap.back_up);
            Window window = activity.getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            // getResources needs an attached context, so this check guards the call.
            if (getContext() != null) {
                int color = getResources().getColor(R.color.device_add_background);
                StatusBarUtils.setStatusBarColor(activity, color);
            }

        }
    }

    public void onScanSuccess(String content) {
        // Vibrates before notifying, so the feedback happens even when no listener is set.
        vibrateDevice();
        if (listener != null) {
            listener.onSuccess(content);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void setListener(OnQrCodeScanListener listener) {
        this.listener = listener;
    }
}
