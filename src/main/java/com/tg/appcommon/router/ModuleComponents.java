package com.tg.appcommon.router;

import android.app.Activity;

/**
 * Contracts that app modules register with ServiceRouter for the common layer to call.
 */
public class ModuleComponents {

    public interface RouterComponent {
        /**
         * @param type 1 the user agreement, 0 the privacy policy
         */
        void showProtocol(Activity activity, int type);

        void startMainActivity(Activity activity);
    }

    public interface AppComponent {
        /**
         * Where the bell file of this name is kept on this phone.
         */
        String getBellPath(String name);
    }
}
