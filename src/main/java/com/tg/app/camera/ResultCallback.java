/*
 * Two-outcome callback: onSuccess or onFailure, neither carrying data.
 */
package com.tg.app.camera;

public interface ResultCallback {
    void onSuccess();
    void onFailure();
}
