package com.tg.appcommon.android;

/**
 * The account status reported through AppContextHolder.setStatus (2 means the login was lost).
 */
public class StatusNotifier {

    public interface OnStatusChangedListener {
        void onStatusChanged(int status);
    }
}
