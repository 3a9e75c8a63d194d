/*
 * Wraps the WeChat open SDK for login, image sharing and mini program launch, using one static
 * IWXAPI instance shared by all calls. Each public entry point records in scene which kind of
 * request it is about to send (0, 1 or 3), and getScene exposes that value. registerApp always
 * replaces the instance, while getApi creates one only when none exists. Image shares all end in
 * sendImageMessage, with remote images downloaded on a background thread first; enabled is a flag
 * that is only stored and read here.
 */
package com.tg.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brirolin.base.toolkit.ActivityUtils;
import com.brirolin.base.toolkit.ThreadUtils;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tg.appcommon.android.AppContextHolder;
import com.tg.appcommon.android.ImageUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.ToastUtils;
import com.tg.loginex.R;

import java.io.InputStream;
import java.net.URL;

public class WeChatHelper {

    /**
     * Also read from the ThreadUtils background thread when a remote image is shared.
     */
    private static IWXAPI api;
    private static boolean enabled;
    /**
     * 3--小程序
     * 1--分享
     * 0--登陆
     */
    private static int scene;


    /**
     * @param alias 参数 JSON，包含小程序原始ID original_id
     */
    public static void launchMiniProgram(String alias) {
        TgLogger.debugLegacy("param = " + alias);
        api = getApi();
        scene = 3;
        // The alias JSON is parsed only to pull original_id, which becomes the request's userName;
        // the raw, unencoded JSON string itself is appended as the rc_result value of the mini
        // program path.
        JSONObject params = JSON.parseObject(alias);
        String originalId = params.getString("original_id");
        String path = "pages/payIndex/payIndex?rc_result=" + alias;

        TgLogger.debugLegacy("path = " + path + ", appId = " + originalId);

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = originalId;
        req.path = path;
        req.miniprogramType = 0;// 正式版:0，测试版:1，体验版:2
        api.sendReq(req);
    }

    private static void shareImage(String filepath) {
        // 初始化一个WXImageObject对象，填写图片路径
        WXImageObject imageObject = new WXImageObject();
        imageObject.setImagePath(filepath);
        // If the thumbnail cannot be loaded, sendImageMessage shows an error toast and nothing is
        // sent.
        Bitmap thumb = ImageUtils.loadThumbnail(filepath);
        sendImageMessage(imageObject, thumb);

    }

    private static void sendImageMessage(WXImageObject imageObject, Bitmap thumb) {
        if (thumb == null) {
            ToastUtils.showToastResOnUi(R.string.txt_data_faild);
            return;
        }
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObject;
        // The thumbnail travels in the message as JPEG bytes.
        msg.thumbData = ImageUtils.bitmapToJpegBytes(thumb, true);
        //构建一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis()); //transaction字段用于唯一标识一个请求
        req.message = msg;
        // Every share from this class targets WXSceneSession; no other scene is used.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        //调用api接口，发送数据到微信
        api.sendReq(req);

    }

    public static void sendLoginRequest() {
        // Unlike share, login always recreates and re-registers the API instance before checking
        // availability.
        registerApp();
        scene = 0;
        if (isWxAvailable()) {
            SendAuth.Req req = new SendAuth.Req();
            // state is returned with the auth response, as in a standard OAuth request.
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_fth";
            api.sendReq(req);

        } else {
            ToastUtils.showToastResOnUi(R.string.text_wechat_noinstall);
        }
    }


    public static void share(String data, boolean local) {
        api = getApi();
        scene = 1;
        // Availability is checked after scene is set, so a failed check still leaves scene at 1.
        if (isWxAvailable()) {
            if (local) {
                shareImage(data);
            } else {
                shareImageFromUrlAsync(data);
            }
        } else {
            ToastUtils.showToastResOnUi(R.string.text_wechat_noinstall);
        }
    }


    public static IWXAPI getApi() {
        if (api == null) {
            registerApp();
        }
        return api;
    }

    public static boolean isWxAvailable() {
        // True if the SDK reports WeChat installed with a supported API level at least the given
        // threshold, or if ActivityUtils detects the app on its own; that second check alone can
        // make this true even when api is null.
        return (api != null && api.isWXAppInstalled()
                && api.getWXAppSupportAPI() >= 0x22000001) || ActivityUtils.isWeChatInstalled(AppContextHolder.getContext());
    }


    public static void registerApp() {
        // Creates a new instance on each call, discarding any previous one.
        api = WXAPIFactory.createWXAPI(AppContextHolder.getContext(), "", true);
        api.registerApp("");
    }

    private static void downloadAndShareImage(String url) {
        try {
            URL imageUrl = new URL(url);
            Bitmap bitmap;
            // try-with-resources closes the stream after decoding, before the bitmap is resized.
            try (InputStream in = imageUrl.openStream()) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            // The shrunk bitmap serves as both the image content and the thumbnail.
            bitmap = ImageUtils.shrinkBitmap(bitmap);
            WXImageObject wxImageObject = new WXImageObject(bitmap);
            sendImageMessage(wxImageObject, bitmap);

        } catch (Exception e) {
            e.printStackTrace();
            ToastUtils.showToastResOnUi(R.string.txt_data_faild);
        }
    }

    public static boolean isEnabled() {
        return enabled;
    }


    private static void shareImageFromUrlAsync(String url) {
        // Runs the download off the calling thread, so the caller returns before the share is
        // sent.
        ThreadUtils.execute(() -> downloadAndShareImage(url));
    }

    public static void setEnabled(boolean enabled) {
        WeChatHelper.enabled = enabled;
    }

    public static int getScene() {
        return scene;
    }
}
