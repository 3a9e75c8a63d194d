/*
 * Callback contract for a connection view: report connected state, handle clicks, and redraw on
 * request.
 */
package app.listener;

import android.view.View;

public interface ConnectionViewCallback {
    boolean isConnected();
    void onClick(View view);
    void refresh();
}
