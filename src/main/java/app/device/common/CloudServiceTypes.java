/*
 * Names the cloud service type strings and tests a notice bean's type against each of them. Every
 * test first rejects a null bean, then compares its getType() result with one constant through
 * TextUtils.equals, which is exact and case-sensitive.
 */
package app.device.common;

import android.text.TextUtils;

import com.appbase.custom.base.DeviceNoticeBean;

public class CloudServiceTypes {

    public static final String CLOUD_SERVICE_STORAGE = "CLOUD_SERVICE_STORAGE";
    public static final String CLOUD_SERVICE_AI = "CLOUD_SERVICE_AI";
    /**
     * Unlike the other four values, this one is lower case, so an upper-case "AUTHORIZATION" type
     * fails isAuthorization.
     */
    public static final String AUTHORIZATION_TYPE = "authorization";
    public static final String CLOUD_SERVICE_CAR = "CLOUD_SERVICE_CAR";
    public static final String CLOUD_SERVICE_SIM = "CLOUD_SERVICE_SIM";

    /**
     * A bean whose type is null gives false here and in the four tests below. TextUtils.equals
     * matches null only against null, and every constant here is non-null.
     */
    public static boolean isCarService(DeviceNoticeBean noticeBean) {
        return noticeBean != null && TextUtils.equals(noticeBean.getType(), CLOUD_SERVICE_CAR);
    }

    public static boolean isStorageService(DeviceNoticeBean noticeBean) {
        return noticeBean != null && TextUtils.equals(noticeBean.getType(), CLOUD_SERVICE_STORAGE);
    }

    public static boolean isAiService(DeviceNoticeBean noticeBean) {
        return noticeBean != null && TextUtils.equals(noticeBean.getType(), CLOUD_SERVICE_AI);
    }

    public static boolean isAuthorization(DeviceNoticeBean noticeBean) {
        return noticeBean != null && TextUtils.equals(noticeBean.getType(), AUTHORIZATION_TYPE);
    }

    public static boolean isSimService(DeviceNoticeBean noticeBean) {
        return noticeBean != null && TextUtils.equals(noticeBean.getType(), CLOUD_SERVICE_SIM);
    }
}
