package com.tg.appcommon.router;

import android.content.Context;

/**
 * Contracts that app modules register with ServiceRouter for the common layer to call.
 */
public class ModuleComponents {

    public interface RouterComponent {
        /**
         * @param type 1 the user agreement, 0 the privacy policy
         */
        void showProtocol(Context context, int type);

        /**
         * Goes on with the start once the user has accepted the terms: the SDKs and the hub that
         * the app's start leaves out until then.
         */
        void initThirdPartySdks(Context context);
    }

    public interface AppComponent {
        /**
         * Where the bell file of this name is kept on this phone.
         */
        String getBellPath(String name);
    }
}
