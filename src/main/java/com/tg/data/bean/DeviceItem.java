/*
 * Holds one device's account, connection, service and status data for three uses. Fields without
 * @Transient are stored by ObjectBox, and Gson fills fields by JSON name, using @SerializedName
 * where the key differs. The whole object is copied across components through Parcel, with
 * writeToParcel and the Parcel constructor walking the same field sequence. createBasicDevice
 * turns it into the core Device type. The query methods answer type, service-level and state
 * questions either by passing device_type to DeviceTypeHelper or by comparing raw field values
 * such as is_online, bind_type and car_server_data.level.
 */
package com.tg.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.AiSeviceInfo;
import com.appbase.custom.base.CarServerData;
import com.appbase.custom.base.DeviceNoticeBean;
import com.appbase.custom.base.RtcIceServer;
import com.appbase.custom.base.ServiceBought;
import com.appbase.custom.base.ServiceInfo;
import com.google.gson.annotations.SerializedName;
import com.brirolin.base.toolkit.StringUtils;
import com.brirolin.core.data.structure.Device;
import com.brirolin.feature.data.structure.DeviceBasicResp;
import com.brirolin.feature.data.structure.DeviceBatteryResp;
import com.brirolin.feature.data.structure.DeviceLocationResp;
import com.tg.data.helper.DeviceTypeHelper;
import com.tg.data.http.entity.DeviceServiceStatusBean;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.util.List;

@Deprecated
@Entity
public class DeviceItem implements Parcelable {
    /**
     * Owner value of bind_type; isShare treats the value 2 as a shared device.
     */
    public static final int USER_BIND = 1;
    /**
     * Compared against car_server_data.level by isCarPrimary, isStandard and isProfessiona; the
     * match is exact and case-sensitive.
     */
    private static final String CAR_LEVEL_PRIMARY = "primary";
    private static final String CAR_LEVEL_STANDARD = "standard";
    private static final String CAR_LEVEL_PROFESSIONA = "professiona";
    /**
     * Rebuilds instances through the protected Parcel constructor, so that constructor must stay
     * in step with writeToParcel.
     */
    public static final Creator<DeviceItem> CREATOR = new Creator<DeviceItem>() {
        @Override
        public DeviceItem createFromParcel(Parcel in) {
            return new DeviceItem(in);
        }

        @Override
        public DeviceItem[] newArray(int size) {
            return new DeviceItem[size];
        }
    };
    /**
     * ObjectBox key for the stored row; createBasicDevice also copies it into Device.
     */
    @Id
    public long id;
    public String uuid; //设备uuid
    public String p2p_id; //设备p2p_id
    public String password;
    @Transient
    public int actived;     //是否激活
    @Transient
    public int is_online;   //是否在线
    public String name;
    public String image_path;   //设备截图链接
    @Transient
    public int bind_type;       //设备绑定身份  1-所有者， 2-被分享者
    @Transient
    public String des_key;        //设备P2P解密key
    @Transient
    public String update_status;    //是否有硬件升级提示
    @Transient
    public String update_progress;
    @Transient
    public String current_version;
    public String current_version_code;
    public String firmware_id;

    @Transient
    public DeviceNoticeBean device_notice;

    @Transient
    public String foreign_iccid_notice;
    public long start_time;
    /**
     * isPreconnect treats only 1 as true; setPreconnect stores any int unchanged.
     */
    public int preconnect = 0;

    @Transient
    public int gps_model;

    /**
     * Starts at -1 rather than 0, so a device with no reported value is not read as 0.
     */
    @Transient
    public int low_battery = -1;

    @Transient
    public double lat;
    @Transient
    public double lng;
    @Transient
    public double speed;

    @Transient
    public ServiceInfo server_data;
    @Transient
    public AiSeviceInfo ai_server_data, sim_server_data;
    @Transient
    public CarServerData car_server_data;
    @Transient
    public ServiceBought server_bought;
    @Transient
    public String timezone;
    @Transient
    public int is_upgrade;
    @Transient
    public String device_type;
    @Transient
    public int is_open = 1;

    @Transient
    public String iccid;
    @Transient
    public String connect_way;
    @Transient
    public String p2p_platform;
    @Transient
    public boolean about_to_expire;
    @Transient
    public int notice;

    /**
     * Stored, and starts at -1 for a new object.
     */
    public int qoe = -1;

    public String tg_relay;
    @Transient
    public boolean is_directional;
    public boolean should_show_super_ai;
    /**
     * JSON object text; getCategory parses it on each call, and createBasicDevice passes it
     * through as Device attributes.
     */
    public String attrs;
    @Transient
    public String country;
    @Transient
    public String city;

    public String abilities;

    /**
     * Starts at -1 like low_battery.
     */
    public int charging = -1;

    public String mode;

    public int orderId = 0;
    public String orderUrl;
    /**
     * isHasCustomerMessage is true for any count above 0.
     */
    public int unReadCount = 0;
    /**
     * Has effect only together with a non-empty orderUrl; see isShowUnRead.
     */
    public boolean showUnRead = false;
    public long callTime;
    public boolean has_doorlock_pwd = false;
    public boolean suportWechat = false;


    public String p2p_type;

    @Transient
    public DeviceBasicResp deviceBasicResp;

    @Transient
    public DeviceLocationResp deviceLocationResp;

    @Transient
    public DeviceServiceStatusBean deviceServiceResp;

    @Transient
    public DeviceBatteryResp deviceBatteryResp;

    /**
     * Gson maps the JSON key foreign_service_hook to this field.
     */
    @SerializedName("foreign_service_hook")
    public String foreignServiceHook;

    /**
     * Leaves every field at its declared initial value, so qoe, charging and low_battery are -1
     * and is_open is 1.
     */
    public DeviceItem() {
    }


    /**
     * Filled by Gson from the tg_webrtc key, excluded from ObjectBox, and handed to Device by
     * createBasicDevice.
     */
    @SerializedName("tg_webrtc")
    @Transient
    public List<RtcIceServer> iceServers;
    /**
     * Reads fields in exactly the order writeToParcel writes them; a field added, removed or moved
     * in one method must change in the other at the same position, or every later value is read
     * from the wrong bytes. Booleans come back from a single byte, where any non-zero value is
     * true.
     */
    protected DeviceItem(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        p2p_id = in.readString();
        password = in.readString();
        actived = in.readInt();
        is_online = in.readInt();
        name = in.readString();
        image_path = in.readString();
        bind_type = in.readInt();
        des_key = in.readString();
        update_status = in.readString();
        update_progress = in.readString();
        current_version = in.readString();
        current_version_code = in.readString();
        firmware_id = in.readString();
        // Gives null when writeParcelable was given null; the same holds for each nested service
        // object below.
        device_notice = in.readParcelable(DeviceNoticeBean.class.getClassLoader());
        preconnect = in.readInt();
        gps_model = in.readInt();
        low_battery = in.readInt();
        lat = in.readDouble();
        lng = in.readDouble();
        speed = in.readDouble();
        server_data = in.readParcelable(ServiceInfo.class.getClassLoader());
        ai_server_data = in.readParcelable(AiSeviceInfo.class.getClassLoader());
        sim_server_data = in.readParcelable(AiSeviceInfo.class.getClassLoader());
        car_server_data = in.readParcelable(CarServerData.class.getClassLoader());
        server_bought = in.readParcelable(ServiceBought.class.getClassLoader());
        timezone = in.readString();
        is_upgrade = in.readInt();
        device_type = in.readString();
        is_open = in.readInt();
        iccid = in.readString();
        connect_way = in.readString();
        p2p_platform = in.readString();
        about_to_expire = in.readByte() != 0;
        notice = in.readInt();
        foreign_iccid_notice = in.readString();
        start_time = in.readLong();
        qoe = in.readInt();
        is_directional = in.readByte() != 0;
        tg_relay = in.readString();
        should_show_super_ai = in.readByte() != 0;
        attrs = in.readString();
        country = in.readString();
        city = in.readString();
        abilities = in.readString();
        charging = in.readInt();
        orderId = in.readInt();
        orderUrl = in.readString();
        unReadCount = in.readInt();
        showUnRead = in.readByte() != 0;
        callTime = in.readLong();
        has_doorlock_pwd = in.readByte() != 0;
        mode = in.readString();
        foreignServiceHook = in.readString();
        suportWechat = in.readByte() != 0;
        // Uses RtcIceServer.CREATOR to rebuild each element; a null list written by writeTypedList
        // comes back as null.
        iceServers = in.createTypedArrayList(RtcIceServer.CREATOR);
    }

    /**
     * Copies only identity, credentials, type and connection fields into a new Device. Service
     * data, location, battery and unread fields are not carried over. is_online and bind_type are
     * passed as raw ints, and item must not be null.
     */
    public static Device createBasicDevice(DeviceItem item) {
        Device device = new Device();
        device.setId(item.id);
        device.setUuid(item.uuid);
        device.setName(item.name);
        device.setProductType(item.device_type);
        device.setCover(item.image_path);

        device.setAbilities(item.abilities);
        device.setAttributes(item.attrs);
        device.setPassword(item.password);
        device.setP2pId(item.p2p_id);
        device.setP2pPlatform(item.p2p_platform);
        device.setDecryptKey(item.des_key);
        device.setPreConnect(item.preconnect);
        device.setRelay(item.tg_relay);
        device.setOnlineValue(item.is_online);
        device.setBindType(item.bind_type);
        device.setP2pType(item.p2p_type);
        device.setIceServers(item.iceServers);
        return device;
    }

    /** Reads the "category" entry from the JSON attributes, or "" if there is none. */
    public String getCategory() {
        // Returns early for null or empty text, so the parser never sees it.
        if (StringUtils.isEmpty(attrs)) {
            return "";
        }
        // Parses attrs again on each call; nothing is cached.
        JSONObject object = JSON.parseObject(attrs);
        if (object != null) {
            return object.getString("category");
        }
        return "";
    }

    /**
     * Builds debug text that quotes string fields, prints null fields as null and prints nested
     * objects through their own toString. It is a separate method, so toString keeps the Object
     * default.
     */
    public String generateString() {
        StringBuilder sb = new StringBuilder();
        sb.append("DeviceItem{");
        sb.append("id=").append(id);
        sb.append(", uuid='").append(uuid).append('\'');
        sb.append(", p2p_id='").append(p2p_id).append('\'');
        sb.append(", password='").append(password).append('\'');
        sb.append(", actived=").append(actived);
        sb.append(", is_online=").append(is_online);
        sb.append(", name='").append(name).append('\'');
        sb.append(", image_path='").append(image_path).append('\'');
        sb.append(", bind_type=").append(bind_type);
        sb.append(", des_key='").append(des_key).append('\'');
        sb.append(", update_status='").append(update_status).append('\'');
        sb.append(", update_progress='").append(update_progress).append('\'');
        sb.append(", current_version='").append(current_version).append('\'');
        sb.append(", current_version_code='").append(current_version_code).append('\'');
        sb.append(", firmware_id='").append(firmware_id).append('\'');
        sb.append(", device_notice=").append(device_notice);
        sb.append(", foreign_iccid_notice='").append(foreign_iccid_notice).append('\'');
        sb.append(", start_time=").append(start_time);
        sb.append(", preconnect=").append(preconnect);
        sb.append(", gps_model=").append(gps_model);
        sb.append(", foreignServiceHook = ").append(foreignServiceHook);
        sb.append(", low_battery=").append(low_battery);
        sb.append(", lat=").append(lat);
        sb.append(", lng=").append(lng);
        sb.append(", speed=").append(speed);
        sb.append(", car_server_data=").append(car_server_data);
        sb.append(", server_bought=").append(server_bought);
        sb.append(", timezone='").append(timezone).append('\'');
        sb.append(", is_upgrade=").append(is_upgrade);
        sb.append(", device_type='").append(device_type).append('\'');
        sb.append(", is_open=").append(is_open);
        sb.append(", iccid='").append(iccid).append('\'');
        sb.append(", connect_way='").append(connect_way).append('\'');
        sb.append(", p2p_platform='").append(p2p_platform).append('\'');
        sb.append(", about_to_expire=").append(about_to_expire);
        sb.append(", notice=").append(notice);
        sb.append(", qoe=").append(qoe);
        sb.append(", tg_relay='").append(tg_relay).append('\'');
        sb.append(", is_directional=").append(is_directional);
        sb.append(", should_show_super_ai=").append(should_show_super_ai);
        sb.append(", attrs='").append(attrs).append('\'');
        sb.append(", country='").append(country).append('\'');
        sb.append(", city='").append(city).append('\'');
        sb.append(", abilities='").append(abilities).append('\'');
        sb.append(", charging=").append(charging);
        sb.append(", server_data=").append(server_data);
        sb.append(", ai_server_data=").append(ai_server_data);
        sb.append(", sim_server_data=").append(sim_server_data);
        sb.append(", orderUrl =").append(orderUrl);
        sb.append(", unReadCount =").append(unReadCount);
        sb.append(", showUnRead =").append(showUnRead);
        sb.append(", supoortWebchat =").append(suportWechat);
        sb.append('}');
        return sb.toString();
    }

    public CarServerData getCarServerData() {
        return car_server_data;
    }

    public String getCity() {
        return city;
    }

    public String getConnectWay() {
        return connect_way;
    }

    public String getCountry() {
        return country;
    }

    public int getCustomerMessageCount() {
        return unReadCount;
    }

    public DeviceNoticeBean getDevice_notice() {
        return device_notice;
    }

    public int getPreconnect() {
        return preconnect;
    }

    public void setPreconnect(int preconnect) {
        this.preconnect = preconnect;
    }

    public int getQoe() {
        return qoe;
    }

    public ServiceInfo getServer() {
        return server_data;
    }

    public AiSeviceInfo getSimServerData() {
        return sim_server_data;
    }

    /**
     * Each type test below passes device_type to DeviceTypeHelper, which decides the result.
     */
    public boolean is4GDevice() {
        return DeviceTypeHelper.is4GDevice(device_type);
    }

    public boolean isBatteryDevice() {
        return DeviceTypeHelper.isBatteryDevice(device_type);
    }

    public boolean isBatteryWifiDevice() {
        return DeviceTypeHelper.isBatteryWifiDevice(device_type);
    }

    public boolean isBirdFeeder() {
        return DeviceTypeHelper.isBirdFeeder(device_type);
    }

    public boolean isCar() {
        return DeviceTypeHelper.isCar(device_type);
    }

    /**
     * Checks for null first, so a device without car service data returns false rather than
     * failing.
     */
    public boolean isCarPrimary() {
        return car_server_data != null && CAR_LEVEL_PRIMARY.equals(car_server_data.level);
    }

    public boolean isHasCustomerMessage() {
        return unReadCount > 0;
    }

    public boolean isHas_doorlock_pwd() {
        return has_doorlock_pwd;
    }

    public void setHas_doorlock_pwd(boolean has_doorlock_pwd) {
        this.has_doorlock_pwd = has_doorlock_pwd;
    }

    public boolean isLamp() {
        return DeviceTypeHelper.isLamp(device_type);
    }

    public boolean isLockBell() {
        return DeviceTypeHelper.isLockBell(device_type);
    }

    /**
     * Values other than 1, including the default 0, count as offline.
     */
    public boolean isOnline() {
        return is_online == 1;
    }

    public boolean isPassiveDoorBellDevice() {
        return DeviceTypeHelper.isPassiveDoorBellDevice(device_type);
    }

    public boolean isPreconnect() {
        return preconnect == 1;
    }

    public boolean isProfessiona() {
        return car_server_data != null && CAR_LEVEL_PROFESSIONA.equals(car_server_data.level);
    }

    /**
     * Only the value 2 counts; USER_BIND and every other value return false.
     */
    public boolean isShare() {
        return bind_type == 2;
    }

    /**
     * Both conditions must hold: showUnRead true with an empty orderUrl still returns false.
     */
    public boolean isShowUnRead() {
        return showUnRead && !StringUtils.isEmpty(orderUrl);
    }

    public boolean isStandard() {
        return car_server_data != null && CAR_LEVEL_STANDARD.equals(car_server_data.level);
    }

    public boolean isSuportWechat() {
        return suportWechat;
    }

    /**
     * Plain substring test, case-sensitive, so a type containing WIFI in capitals returns false;
     * null or empty returns false.
     */
    public boolean isWifiDevice() {
        return !TextUtils.isEmpty(device_type) && device_type.contains("wifi");
    }

    /**
     * Non-4G devices always pass; a 4G device passes only when is_online is 1, for example a 4G
     * device with is_online 0 gives false.
     */
    public boolean canConnect() {
        return !is4GDevice() || is_online == 1;
    }

    /**
     * No file descriptors are written, so 0 is returned.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the sequence the Parcel constructor reads. Booleans go out as one byte, 1 or 0,
     * and nested objects go through writeParcelable, which also accepts null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeString(p2p_id);
        dest.writeString(password);
        dest.writeInt(actived);
        dest.writeInt(is_online);
        dest.writeString(name);
        dest.writeString(image_path);
        dest.writeInt(bind_type);
        dest.writeString(des_key);
        dest.writeString(update_status);
        dest.writeString(update_progress);
        dest.writeString(current_version);
        dest.writeString(current_version_code);
        dest.writeString(firmware_id);
        dest.writeParcelable(device_notice, flags);
        dest.writeInt(preconnect);
        dest.writeInt(gps_model);
        dest.writeInt(low_battery);
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeDouble(speed);
        dest.writeParcelable(server_data, flags);
        dest.writeParcelable(ai_server_data, flags);
        dest.writeParcelable(sim_server_data, flags);
        dest.writeParcelable(car_server_data, flags);
        dest.writeParcelable(server_bought, flags);
        dest.writeString(timezone);
        dest.writeInt(is_upgrade);
        dest.writeString(device_type);
        dest.writeInt(is_open);
        dest.writeString(iccid);
        dest.writeString(connect_way);
        dest.writeString(p2p_platform);
        dest.writeByte((byte) (about_to_expire ? 1 : 0));
        dest.writeInt(notice);
        dest.writeString(foreign_iccid_notice);
        dest.writeLong(start_time);
        dest.writeInt(qoe);
        dest.writeByte((byte) (is_directional ? 1 : 0));
        dest.writeString(tg_relay);
        dest.writeByte((byte) (should_show_super_ai ? 1 : 0));
        dest.writeString(attrs);
        dest.writeString(country);
        dest.writeString(city);
        dest.writeString(abilities);
        dest.writeInt(charging);
        dest.writeInt(orderId);
        dest.writeString(orderUrl);
        dest.writeInt(unReadCount);
        dest.writeByte((byte) (showUnRead ? 1 : 0));
        dest.writeLong(callTime);
        dest.writeByte((byte) (has_doorlock_pwd ? 1 : 0));
        dest.writeString(mode);
        dest.writeString(foreignServiceHook);
        dest.writeByte((byte) (suportWechat ? 1 : 0));
        // Written last to match the createTypedArrayList call that ends the Parcel constructor.
        dest.writeTypedList(iceServers);
    }
}
