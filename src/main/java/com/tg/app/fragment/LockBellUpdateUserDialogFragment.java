package com.tg.app.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.tg.app.R;

/**
 * Dialog for renaming a door-lock user (name field, cancel and confirm buttons);
 * LockBellUserMgrActivity binds its views through the confirm listener each time they are
 * inflated.
 */
public class LockBellUpdateUserDialogFragment extends DialogFragment {

    public interface OnConfirmListener {
        void onConfirm(View view);
    }

    private OnConfirmListener onConfirmListener;

    public static LockBellUpdateUserDialogFragment newInstance() {
        return new LockBellUpdateUserDialogFragment();
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.onConfirmListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        View view = inflater.inflate(R.layout.dialog_lockbell_update_user, container, false);
        if (onConfirmListener != null) {
            onConfirmListener.onConfirm(view);
        }
        return view;
    }
}
