/*
 * Builds the "mine" menu into a given container and handles taps on its items: account settings,
 * toolbox, help, about, logout, SDK exit and developer service. The layout is picked from
 * home-page and mine-page style values, which layout preferences may override. Logout asks for
 * confirmation, signs out of a third-party login channel when one was used, then closes the socket
 * and camera connections, clears the channel and calls the server logout. When that request ends,
 * it opens the launcher once and notifies the listener. Call inflateMenu before setDeviceCount;
 * the listener lets the host show and hide loading and learn that a menu action finished.
 */
package com.tg.app.activity.device.list;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brirolin.base.toolkit.PreferenceUtils;
import com.brirolin.module.camera.hub.CameraHub;
import com.brirolin.module.log.collection.AppLogUploader;
import com.brirolin.module.socket.SocketIoLauncher;
import com.brirolin.core.backend.service.http.ClientObserver;
import com.tg.app.LoginNavigator;
import com.tg.app.R;
import com.tg.app.TgSdkManager;
import com.tg.app.activity.CloudServiceActivity;
import com.tg.app.activity.account.AboutActivity;
import com.tg.app.activity.account.AccountSettingsActivity;
import com.tg.app.activity.account.ToolBoxActivity;
import com.tg.app.helper.GlobalConfigHelper;
import com.tg.app.util.CloudServiceLauncher;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.LayoutCustomPrefs;
import com.tg.appcommon.android.LocaleUtil;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.android.CustomDialog;
import com.tg.data.helper.DeviceTypeStorage;
import com.tg.data.http.entity.EmptyBean;
import com.tg.loginex.helper.LoginHelper;
import com.tg.push.PushManager;

import java.util.HashMap;

import tg.http.biz.BizApiProvider;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import com.brirolin.module.login.facebook.FacebookLoginProxy;
import com.brirolin.module.login.google.GoogleLoginHelper;
import com.brirolin.module.login.line.LineLoginProxy;

public class MineViewContainer
{
    private static final String TAG = "MineViewContainer";

    private TextView deviceCountView;
    /**
     * Makes notifyLogoutFinished open the launcher at most once per container, even if both the
     * finish and error callbacks call it.
     */
    private boolean launcherOpened = false;
    private Activity activity;
    private ContainerListener listener;

    public MineViewContainer(Activity activity)
    {
        this.activity = activity;
    }

    public interface ContainerListener
    {
        void showLoading(String message);
        void onLogout();
        void onFinished();
    }

    private void notifyLogoutFinished()
    {
        if (!launcherOpened)
        {
            LoginNavigator.gotoLauncher(activity);
            launcherOpened = true;
        }
        // Reads the field once, so the null check and the call use the same listener.
        ContainerListener l = listener;
        if (l != null)
        {
            l.onLogout();
        }
    }

    private void logout()
    {
        ContainerListener l = listener;
        if (l != null)
        {
            l.showLoading(activity.getString(R.string.logging_out));
        }
        // Stored device types are cleared before any sign-out begins.
        DeviceTypeStorage.clearAllDevice(activity);

        String loginChannel = LoginHelper.getLoginChannel();
        TgLogger.infoWithProcess(TAG, "logout: lastChannel = " + loginChannel);

        // For third-party channels, the saved username is cleared and logoutInternal runs only
        // from the provider's sign-out callback. Other channels go straight to logoutInternal.
        if ("LOGIN_CHANNEL_FACEBOOK".equals(loginChannel))
        {
            FacebookLoginProxy.logout(activity, new Runnable() {

                @Override
                public void run()
                {
                    PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(), "pre_username", "");
                    logoutInternal();
                }
            });

        }
        else if ("LOGIN_CHANNEL_GOOGLE".equals(loginChannel))
        {
            GoogleLoginHelper.signOut(activity, new Runnable() {

                @Override
                public void run()
                {
                    PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(), "pre_username", "");
                    logoutInternal();
                }
            });
        }
        else if ("LOGIN_CHANNEL_LINE".equals(loginChannel))
        {
            LineLoginProxy.logout(activity, new Runnable()
            {

                @Override
                public void run()
                {
                    PreferenceUtils.putStringAsync(AppContextHolder.getAppContext(), "pre_username", "");
                    logoutInternal();
                }
            });
        }
        else
        {
            logoutInternal();
        }
    }

    private void logoutInternal()
    {
        TgLogger.infoWithProcess(TAG, "logoutInternal: ");

        SocketIoLauncher.sendDestroyBroadcast(activity);
        // An empty channel matches none of the third-party checks, so a later inflateMenu shows
        // the account item again.
        LoginHelper.saveLoginChannel("");
        CameraHub.getInstance().disconnectAll();
        HashMap<String, String> commandParams = new HashMap<>();
        commandParams.put("push_channel", "aliyun");
        // Sends "0" as the push id when no push service is available.
        commandParams.put("push_id", PushManager.managerService() != null ? PushManager.managerService().getDeviceId() : "0");
        // The request runs on the IO scheduler and its callbacks on the main thread, where
        // notifyLogoutFinished starts an activity.
        BizApiProvider.getApi().logout(commandParams)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new ClientObserver<EmptyBean>() {
                @Override
                protected void onData(EmptyBean data)
                {
                    TgLogger.infoWithProcess(TAG, "API call onSuccess");
                }

                @Override
                protected void onFinish()
                {
                    // Completion and error both lead to notifyLogoutFinished, so the user leaves
                    // the session even when the server call fails.
                    notifyLogoutFinished();
                }

                @Override
                protected void showError(String msg)
                {
                    notifyLogoutFinished();
                }
            });
    }

    /**
     * Maps the (home, mine) style pair to a layout. Example: (0,0) gives standard, (0,1) fill,
     * (1,0) clean, (1,1) button, and any other pair gives clean.
     */
    private int getLayoutResId()
    {
        int homePageElement = activity.getResources().getInteger(com.module.commonui.R.integer.layout_brirolin_global_home_page_style);
        // The stored value replaces the resource value only when redirect is enabled and the
        // customize switch is on; the same rule applies to the mine value.
        if (LayoutCustomPrefs.isRedirectEnabled())
        {
            if (LayoutCustomPrefs.isCustomizeSwitchOn(activity))
            {
                homePageElement = LayoutCustomPrefs.getHomePageElement(activity);
            }
        }

        int minePageElement = activity.getResources().getInteger(com.module.commonui.R.integer.layout_brirolin_global_mine_page_style);
        if (LayoutCustomPrefs.isRedirectEnabled())
        {
            if (LayoutCustomPrefs.isCustomizeSwitchOn(activity))
            {
                minePageElement = LayoutCustomPrefs.getMinePageElement(activity);
            }
        }

        if (homePageElement == 0)
        {
            if (minePageElement == 0)
            {
                return R.layout.nav_header_main_standard;
            }
            else if (minePageElement == 1)
            {
                return R.layout.nav_header_main_fill;
            }
        }
        else if (homePageElement == 1)
        {
            if (minePageElement == 0)
            {
                return R.layout.nav_header_main_clean;
            }
            else if (minePageElement == 1)
            {
                return R.layout.nav_header_main_button;
            }
        }
        return R.layout.nav_header_main_clean;
    }

    private void onDeveloperClick(View v)
    {
        // The developer page opens only with a non-empty configured URL; otherwise a toast is
        // shown.
        String developerServiceUrl = GlobalConfigHelper.getInstance().getDeveloperServiceUrl();
        if (!TextUtils.isEmpty(developerServiceUrl))
        {
            CloudServiceLauncher.launchWebPage(activity, new Intent(), developerServiceUrl, v.getContext().getString(R.string.brirolin_developer_service), 0);
        }
        else
        {
            ToastUtils.showToastTextOnUi("URL为空");
        }

        // The listener is told the action finished on both paths.
        ContainerListener l = listener;
        if (l != null)
        {
            l.onFinished();
        }
    }

    private void onConfirmLogout(View view)
    {
        logout();
    }

    private static void onCancelLogout(View view)
    {

    }

    private void onMenuClick(View v)
    {
        onItemClick(v);
    }

    /**
     * Dispatches on the tapped view's id. Unknown ids open nothing, but onFinished still fires,
     * and for logout it fires before the dialog is answered.
     */
    protected void onItemClick(final View v)
    {
        final int id = v.getId();

        if (id == R.id.rl_nav_header_account)
        {
            Intent intent = new Intent(activity, AccountSettingsActivity.class);
            activity.startActivity(intent);
        }
        else if (id == R.id.rl_nav_header_tool)
        {
            Intent intent = new Intent(activity, ToolBoxActivity.class);
            activity.startActivity(intent);
        }
        else if (id == R.id.rl_nav_header_help)
        {
            Intent intent = new Intent();

            // Opens the help route in the cloud service screen and uploads logs silently, tagged
            // as side-menu feedback.
            intent.putExtra("key_weburl", "#/pages/help/index");

            intent.putExtra("ext_cloud_service_type", 0);

            intent.setClass(activity, CloudServiceActivity.class);
            activity.startActivity(intent);

            AppLogUploader.getInstance().uploadSilently("side-menu-feedback");
        }
        else if (id == R.id.rl_nav_header_about)
        {
            Intent intent = new Intent(activity, AboutActivity.class);
            activity.startActivity(intent);
        }
        else if (id == R.id.rl_nav_header_logout)
        {
            new CustomDialog(activity)
                .useCustomLayout()
                .setTitle(activity.getString(R.string.notice))
                .setMessage(R.string.confirm_to_logout)
                .setPositiveButton(activity.getString(R.string.confirm), this::onConfirmLogout)
                .setNegativeButton(activity.getString(R.string.cancel), MineViewContainer::onCancelLogout)
                .show();
        }
        else if (id == R.id.rl_nav_header_exit_sdk)
        {
            // Sends a message to the SDK manager, then closes the host activity.
            TgSdkManager.getInstance().sendMessageJson(4, "devicelist");
            activity.finish();
        }

        ContainerListener l = listener;
        if (l != null)
        {
            l.onFinished();
        }
    }

    public void inflateMenu(ViewGroup container)
    {
        int layoutId = getLayoutResId();
        // With attachToRoot true, inflate returns the container, so the lookups below search the
        // whole container.
        View root = activity.getLayoutInflater().inflate(layoutId, container, true);

        TextView tvUsername = root.findViewById(R.id.text_phone);
        // Third-party logouts clear this stored username; other logout paths leave it.
        String username = PreferenceUtils.getString(activity, "pre_username");
        tvUsername.setText(username);

        RelativeLayout itemAccount = root.findViewById(R.id.rl_nav_header_account);
        RelativeLayout itemTool = root.findViewById(R.id.rl_nav_header_tool);
        RelativeLayout itemHelp = root.findViewById(R.id.rl_nav_header_help);
        RelativeLayout itemAbout = root.findViewById(R.id.rl_nav_header_about);
        RelativeLayout itemLogout = root.findViewById(R.id.rl_nav_header_logout);
        RelativeLayout exitSdkView = root.findViewById(R.id.rl_nav_header_exit_sdk);
        // Assigned only here, so setDeviceCount must not be called before inflateMenu.
        deviceCountView = root.findViewById(R.id.device_count);

        View.OnClickListener menuClickListener = this::onMenuClick;

        itemAccount.setOnClickListener(menuClickListener);
        itemTool.setOnClickListener(menuClickListener);
        itemHelp.setOnClickListener(menuClickListener);
        itemAbout.setOnClickListener(menuClickListener);
        itemLogout.setOnClickListener(menuClickListener);

        // The SDK exit item is clickable only when the SDK manager is initialized; otherwise it is
        // removed from the layout.
        if (TgSdkManager.getInstance().isInitialized())
        {
            exitSdkView.setOnClickListener(menuClickListener);
        }
        else
        {
            exitSdkView.setVisibility(View.GONE);
        }

        String loginType = LoginHelper.getLoginChannel();
        // Account settings are hidden for the three third-party login channels.
        if ("LOGIN_CHANNEL_FACEBOOK".equals(loginType))
        {
            itemAccount.setVisibility(View.GONE);
        }
        else if ("LOGIN_CHANNEL_GOOGLE".equals(loginType))
        {
            itemAccount.setVisibility(View.GONE);
        }
        else if ("LOGIN_CHANNEL_LINE".equals(loginType))
        {
            itemAccount.setVisibility(View.GONE);
        }

        // When the layout has a developer item, it ends up hidden; its click handler is still
        // attached below.
        RelativeLayout itemDeveloper = root.findViewById(R.id.rl_nav_header_developer);
        if (itemDeveloper != null)
        {
            itemDeveloper.setVisibility(View.GONE);
        }

        if (itemDeveloper != null)
        {
            if (!LocaleUtil.isSimplifiedChinese(activity))
            {
                itemDeveloper.setVisibility(View.GONE);
            }

            itemDeveloper.setOnClickListener(this::onDeveloperClick);
        }
    }

    public void setListener(ContainerListener listener)
    {
        this.listener = listener;
    }

    /**
     * Appends the localized suffix to the number, so a count of 3 shows as "3" followed by that
     * string.
     */
    public void setDeviceCount(int count)
    {
        deviceCountView.setText(count + activity.getResources().getString(R.string.personal_devices_count));
    }
}
