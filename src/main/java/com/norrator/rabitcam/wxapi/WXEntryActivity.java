/*
 * Handles WeChat SDK callbacks delivered to this activity and, for a successful authorization in
 * scene 0, logs the user in with the returned code. onCreate and onNewIntent pass the current
 * intent to the SDK, which calls onReq or onResp here. onResp rebuilds an auth response from the
 * intent's extras and either finishes or calls loginWithCode. The login callback either saves the
 * account and opens the main screen, or opens RegisterActivity in bind-phone mode; every success
 * and error path ends by finishing this activity.
 */
package com.norrator.rabitcam.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.RequiresApi;

import com.brirolin.base.toolkit.StringUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.appcommon.router.ModuleProvider;
import com.tg.data.http.entity.LoginBean;
import com.tg.login.activity.LoginActivity;
import com.tg.login.activity.RegisterActivity;
import com.tg.loginex.R;
import com.tg.loginex.helper.LoginHelper;
import com.tg.wxapi.WeChatHelper;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private static final String logTag = "WXEntryActivity";

    /**
     * Extras of the response intent, overwritten on each onResp call.
     */
    private Bundle extras;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // handleIntent parses the launching intent and dispatches to onReq or onResp on this
        // handler.
        WeChatHelper.getApi().handleIntent(this.getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResp reads the response from getIntent(), so the new one replaces the old first.
        setIntent(intent);
        WeChatHelper.getApi().handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests are not handled; only an empty line is printed and the activity is not
        // finished.
        System.out.println();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        TgLogger.debug(logTag, "baseResp = " + baseResp);

        extras = getIntent().getExtras();

        // errCode and code are read from the extras of getIntent() (the response's intent), not
        // from baseResp.
        SendAuth.Resp resp = new SendAuth.Resp(extras);

        TgLogger.debug(logTag, "baseResp.getType() = " + baseResp.getType() + ", resp.errCode = " + resp.errCode);

        // Any non-OK errCode, including a cancelled or denied authorization, closes the activity
        // with no message.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            // The cast below relies on the command type check; in scene 3 the mini-program reply
            // is only logged.
            if (WeChatHelper.getScene() == 3 && baseResp.getType() == ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM) {
                WXLaunchMiniProgram.Resp miniProgramResp = (WXLaunchMiniProgram.Resp) baseResp;
                TgLogger.debug(logTag, "extraData = " + miniProgramResp.extMsg);
                this.finish();
            } else {
                String code = resp.code;
                TgLogger.debug(logTag, "code:" + code);
                // Only scene 0 exchanges the code for a login; other scenes discard it and close.
                if (WeChatHelper.getScene() == 0) {
                    loginWithCode(code);
                } else {
                    this.finish();
                }
            }
        } else {
            this.finish();
        }
    }

    private void loginWithCode(final String code) {
        LoginHelper.loginByCode(code, new LoginHelper.LoginCallback<LoginBean>() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onSuccess(LoginBean t) {
                TgLogger.debug(getTag(), "LoginBean = " + t);
                // A null result or an account not yet bound falls through to the registration
                // branch.
                if (t != null && t.isBind()) {
                    if (WeChatHelper.isEnabled()) {
                        // 使用手机号，手机号为空时使用邮箱
                        String  name = t.getPhone();
                        if ( StringUtils.isEmpty(name) )
                        {
                            name =  t.getEmail();
                        }
                        LoginHelper.saveUserInfo(t, name, "", true);
                        // 保存登录渠道为微信登录
                        LoginHelper.saveLoginChannel("LOGIN_CHANNEL_WECHAT");
                        ModuleProvider.getCarModule().openMain(WXEntryActivity.this);
                    } else {
                        // When WeChat login is disabled, a bound account only gets this notice and
                        // is not logged in.
                        ToastUtils.showToastResOnUi(R.string.text_wechat_registered);
                    }
                } else {
                    Intent intent = new Intent();

                    Activity parent;

                    // The running LoginActivity or RegisterActivity is looked up by simple class
                    // name to start the registration screen from it.
                    if (WeChatHelper.isEnabled()) {
                        parent = AppContextHolder.getInstance().getActivityByName(LoginActivity.class.getSimpleName());
                    } else {
                        parent = AppContextHolder.getInstance().getActivityByName(RegisterActivity.class.getSimpleName());
                    }
                    // Falls back to this activity when no matching screen is running.
                    if (parent == null) {
                        parent = WXEntryActivity.this;
                    }
                    intent.setClass(parent, RegisterActivity.class);

                    // With a null result the bind info extra is null.
                    String channel_id = t != null ? t.getChannel_id() : null;

                    TgLogger.debug(getTag(), "getChannel_id =" + channel_id);

                    intent.putExtra("start_type", "bind_phone");
                    intent.putExtra("start_bind_info", channel_id);

                    parent.startActivity(intent);
                }

                // Runs after both branches, so this entry activity never stays on the stack after
                // a login result.
                WXEntryActivity.this.finish();
            }

            @Override
            public void onError(int code, String errorInfo) {
                TgLogger.debug(getTag(), "errorInfo = " + errorInfo);
                // The server's error text is shown as is, then the activity closes.
                ToastUtils.showToastTextOnUi(errorInfo);
                WXEntryActivity.this.finish();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * Gives the anonymous login callback the same log tag as this activity.
     */
    static String getTag()
    {
        return logTag;
    }

}
