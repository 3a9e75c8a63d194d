/*
 * Gates the app on acceptance of a usage agreement stored as the "pre_protocol" preference.
 * checkProtocol shows a dialog that cannot be dismissed only when the flag is not set. Agreeing
 * stores the flag, initializes third-party SDKs through the router, and runs the supplied
 * continuation. Refusing closes all tracked activities and ends the process. When the flag is
 * already set, checkProtocol returns without running the runnable.
 */
package com.tg.loginex.helper;

import android.app.Activity;
import android.content.Context;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;

import androidx.core.text.HtmlCompat;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.CustomDialog;
import com.tg.appcommon.android.ResourceUtil;
import com.tg.appcommon.android.WebPageHelper;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.loginex.R;

public class ProtocolHelper {
    /**
     * 协议同意后继续初始化操作
     */
    private static void agreeProtocol(Activity activity, Runnable runnable, View v) {
        // The flag is written before SDK initialization and the continuation run, so a later
        // isProtocolAccepted call sees it as accepted.
        PreferenceUtils.putBooleanAsync(activity,"pre_protocol",true);
        ModuleProvider.getRouterComponent().initThirdPartySdks(activity);
        if(runnable!=null) runnable.run();
    }

    /**
     * 不同意协议就退出app
     */
    private static void exitApp(View v) {
        AppContextHolder.getInstance().clearActivities();
        // Activities are cleared first, then the process exits with status 0.
        System.exit(0);
    }

    private void showProtocolDialog(Activity activity,Runnable runnable) {
        CustomDialog mProtocolDialog = new CustomDialog(activity);
        // The agreement text is an HTML string resource. It is converted to spans so
        // replaceUrlSpans can rewrite its links for in-app opening.
        Spanned spanned = HtmlCompat.fromHtml(ResourceUtil.getResources().getString(R.string.protocol_content), HtmlCompat.FROM_HTML_MODE_LEGACY);
        mProtocolDialog.useCustomLayout().setTitle(R.string.protocol);
        mProtocolDialog.getMessageView().setAutoLinkMask(Linkify.WEB_URLS);
        mProtocolDialog.getMessageView().setMovementMethod(LinkMovementMethod.getInstance());
        mProtocolDialog.setMessage(WebPageHelper.replaceUrlSpans(activity, spanned));
        mProtocolDialog.setPositiveButton(R.string.agree,view -> agreeProtocol(activity,runnable,view))
                .setNegativeButton(R.string.refuse,view -> exitApp(view));
        // Back press and outside taps are disabled, so only the two buttons can close the dialog.
        mProtocolDialog.setCancelable(false);
        mProtocolDialog.show();
    }

    public void checkProtocol(Activity activity,Runnable runnable) {
        if (!isProtocolAccepted(activity)) {
            showProtocolDialog(activity,runnable);
        }
    }

    public static boolean isProtocolAccepted(Context context) {
        return PreferenceUtils.getBoolean(context,"pre_protocol");
    }
}
