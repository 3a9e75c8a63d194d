package tracker;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

/**
 * Page statistics of the login screen: the time it is shown, from each resume to the next pause,
 * is reported under the screen's name.
 */
public class LoginPageTracker {

    private String pageName;

    public void attach(Activity activity) {
        pageName = activity.getClass().getSimpleName();
    }

    public void resume(Activity activity) {
        if (pageName != null) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    public void pause(Activity activity) {
        if (pageName != null) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    public void release() {
        pageName = null;
    }
}
