package services;

import android.content.Context;

/**
 * Opens the developer tools, registered with ServiceRouter by the app.
 */
public interface DevToolsService {

    void openDevTools(Context context);
}
