/*
 * Holds one device's camera settings as an ObjectBox entity that can also travel between Android
 * components as a Parcelable. newDeviceSettingsInfo builds a fresh instance from the server's
 * string key/value settings map. updateData then puts that fresh instance in place of a stored
 * one. It takes identity fields from a DeviceItem and copies locally held values from the old
 * record, so the fresh one can be saved over it. writeToParcel and the Parcel constructor share
 * one field order, and that order is the only contract between them.
 */
package com.tg.data.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.appbase.custom.base.DeviceFeatureSettings;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TgLogger;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.util.Map;

@Entity
public class DeviceSettingsInfo implements Parcelable {
    /**
     * These strings are the keys of the server's settings map, and newDeviceSettingsInfo switches
     * on them. A key with no matching case is ignored.
     */
    public static final  String SETTINGS_INFO_BUZZER                      = "Buzzer";                            //开关机提示音
    public static final  String SETTINGS_INFO_NIGHT_VISION                = "nightVision";
    public static final  String SETTINGS_INFO_MIRROR                      = "mirrorMode";                        //镜像模式 (视频方向、翻转)
    public static final  String SETTINGS_INFO_TRACK                       = "trackMode";                         //自动追踪模式
    public static final  String SETTINGS_INFO_DOUBLE_LIGHT_MODE           = "doubleLightMode";                   //自适应光模式
    public static final  String SETTINGS_INFO_DOUBLE_LIGHT                = "doubleLightStatus";                 //自适应光状态
    public static final  String SETTINGS_INFO_SDCARD_FREE                 = "SDFree";                            //sd卡剩余容量
    public static final  String SETTINGS_INFO_SDCARD_TOTAL                = "SDTotal";                           //sd卡总容量
    public static final  String SETTINGS_INFO_SDRECORD                    = "SDRecordMode";                      //sd卡录像模式
    public static final  String SETTINGS_INFO_VENDOR                      = "vendor";                            //硬件版本
    public static final  String SETTINGS_INFO_VERSION                     = "version";                           //软件版本
    public static final  String SETTINGS_INFO_MICROPHONE                  = "Microphone";                        //麦克风开关
    public static final  String SETTINGS_INFO_MULTICHANNELS               = "MultiChannels";                     //多音频通道
    public static final  String SETTINGS_INFO_DEVICE_STATUS               = "DeviceStatus";                      //设备状态
    public static final  String SETTINGS_INFO_MOTION_DETECTION            = "MD-Capabilities";                   //移动侦测
    public static final  String SETTINGS_INFO_RECORDCONF                  = "RecordConf";                        //视频存储配置，无存储:no-media，延时摄影:time-lapse
    public static final  String SETTINGS_INFO_CLOUD_VIDEO_QUALITY         = "CVideoQuality";                     //云视频画质
    public static final  String SETTINGS_INFO_FREQUNENCY                  = "PowerFrequency";                    //供电频率
    public static final  String SETTINGS_INFO_ALERTSOUND                  = "AlertSound";                        //声光报警
    public static final  String SETTINGS_INFO_STREAM                      = "streamQuality";                     //视频码流
    public static final  String SETTINGS_INFO_DEVICE_TYPE                 = "DeviceType";                        //设备类型
    /**
     * The no-media value is compared in newDeviceSettingsInfo to set noMedia. Any other RecordConf
     * value, time-lapse included, gives false.
     */
    public static final  String SETTINGS_INFO_RECORDCONF_VALUS            = "res";                               //视频存储配置的值
    public static final  String SETTINGS_INFO_RECORDCONF_NO_MEDIA_VALUS   = "no-media";                          //视频存储配置的值（无媒体）
    public static final  String SETTINGS_INFO_TIME_LAPSE_VALUS            = "time-lapse";                        //视频存储配置的值（延时摄影）

    /**
     * Database row id. updateData copies it from the stored record, so an ObjectBox put of the
     * merged object updates that row instead of adding a new one.
     */
    public @Id
    long id;
    
        public long deviceID;
    
            public String                   current_version_code;
            public String                   firmware_id;
            public String                   uuid;
            public String                   mode;
            public String                   version;
            public String                   vendor;
            public String                   timezone;
            public String                   device_type;
        public int                      free;
        public int                      envMode;
        public int                      quality;
        public int                      recordType;
        public int                      videoMode;
        public int                      nightVision;
        public int                      autoTracking;
        public int                      doubleLightMode;
        public int                      doubleLight;
        public int                      cloudResolution;
        /**
         * Stays 1 when the response has no Microphone key. The Parcel constructor sets the same
         * default before reading.
         */
        public int                      microphoneOn           = 1;
        public int                      buzzerOn;
        public int                      timeLapseRecordOn;
        public long updated_at;
        public long sleepTime;
        public String areaAlarmPlanTime;
        @Transient
        public boolean hasDeviceUpdate;
        public byte[]                   motionDetect; //移动侦测

     @Transient
    public int                      deviceStatus = 1;
        public int                      sensitivityLevel         = 0;
        public int                      carParkingMonitoringSensitivityLevel = 0;
        public int                      batteryPower = 0;
        public byte                     recordStream = 0;
        public int                      max_awake_time;
        public int                      speakerVolume;
        public int                      pir;
        public int                      alarmLightOn;
        public int                      ledStatusOn;
        public int                      aiOn;

        @Transient
        public boolean online;
        @Transient
        public boolean                  ai_service;
        public float                    zoomPos;
        /**
         * Starts at -1 and is never set from the server map. updateData carries it over from the
         * stored record.
         */
        public int                      doubleLightNight       = -1;
        public int                      sensitivity            = 0;
        public int                      bodyDetectionFrame;
        public boolean                  isDefenceAudioClosed;
        public boolean                  supportTemper          = false;
        public boolean                  supportHumidity        = false;
        public float                    zoomPos2;
        public int                      quality2;
        /**
         * maxPresetPoint, maxTracks, tracksType and orderId start at -1, 2, -1 and -1. The first
         * three are copied from the stored record in updateData.
         */
        public int                      maxPresetPoint         = -1; //最大预制点数量
        public int                      maxTracks              = 2; //最大轨迹
        public int                      tracksType             = -1;
        public int                      orderId                = -1; //显示顺序
        public boolean isSupportPresetPoint;
        @Transient
        public boolean isCar;
        public int                      deviceBroadcast;
    
        /**
         * Stays -999 when the response lacks SDTotal. An empty SDTotal value becomes 0 through
         * getSettingInt, so -999 tells "key absent" apart from "empty".
         */
        public int total = -999;
    
    /**
     * True only when the RecordConf value matches the no-media string.
     */
    public boolean noMedia;

    public DeviceSettingsInfo() {
    }
    
        /**
         * Turns a setting string into an int. A null or empty string gives 0, so "" and a missing
         * value both map to 0, while "3" gives 3. Anything Integer.parseInt rejects, such as "1.5"
         * or " 1", throws NumberFormatException, which propagates out of newDeviceSettingsInfo.
         */
        private int getSettingInt(String string) {
        if (TextUtils.isEmpty(string)) {
            return 0;
        }
        return Integer.parseInt(string);
    }
    
        /**
         * Returns null when resp or its setting map is null. Otherwise it starts from a default
         * instance and overwrites only the fields whose keys appear. Fields never mentioned keep
         * their initializer values, for example total = -999 and microphoneOn = 1.
         */
        public static DeviceSettingsInfo newDeviceSettingsInfo(DeviceFeatureSettings.DeviceFeatureSettingsResp resp) {
        if (resp != null && resp.setting != null) {
            DeviceSettingsInfo deviceSettingsInfo = new DeviceSettingsInfo();
            for (Map.Entry<String, String> entry : resp.setting.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // A switch on a String throws NullPointerException if the key is null.
                switch (key) {
                    // PowerFrequency is stored in envMode.
                    case SETTINGS_INFO_FREQUNENCY:
                        deviceSettingsInfo.envMode = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case SETTINGS_INFO_SDCARD_FREE:
                        deviceSettingsInfo.free = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case SETTINGS_INFO_CLOUD_VIDEO_QUALITY:
                        deviceSettingsInfo.cloudResolution = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case SETTINGS_INFO_NIGHT_VISION:
                        deviceSettingsInfo.nightVision = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case SETTINGS_INFO_SDCARD_TOTAL:
                        // An SDTotal key always replaces the -999 marker, with 0 if its value is
                        // empty.
                        deviceSettingsInfo.total = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case SETTINGS_INFO_RECORDCONF:
                        deviceSettingsInfo.noMedia = StringUtils.equalsSafe(SETTINGS_INFO_RECORDCONF_NO_MEDIA_VALUS, value);
                        break;
                    case SETTINGS_INFO_SDRECORD:
                        deviceSettingsInfo.recordType = deviceSettingsInfo.getSettingInt(value);
                        TgLogger.debug("VideoType", "recordType1 = " + deviceSettingsInfo.recordType);
                        break;
                    case SETTINGS_INFO_MICROPHONE:
                        deviceSettingsInfo.microphoneOn = deviceSettingsInfo.getSettingInt(value);
                        TgLogger.debug("CameraViewActivity", "info.microphoneOn = " + deviceSettingsInfo.microphoneOn);
                        break;
                    case SETTINGS_INFO_VENDOR:
                        // The value is trimmed of surrounding whitespace. Unlike the integer
                        // cases, a null value here throws NullPointerException when trim is
                        // called.
                        deviceSettingsInfo.vendor = value.trim();
                        break;
                    case SETTINGS_INFO_DEVICE_STATUS:
                        deviceSettingsInfo.deviceStatus = deviceSettingsInfo.getSettingInt(value);
                        break;
                    // AlertSound and Buzzer both write buzzerOn. When both keys are present, the
                    // one the map iterates later wins.
                    case SETTINGS_INFO_ALERTSOUND:
                        deviceSettingsInfo.buzzerOn = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case SETTINGS_INFO_VERSION:
                        deviceSettingsInfo.version = value.trim();
                        break;
                    case SETTINGS_INFO_TRACK:
                        deviceSettingsInfo.autoTracking = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case SETTINGS_INFO_STREAM:
                        deviceSettingsInfo.quality = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case SETTINGS_INFO_DOUBLE_LIGHT:
                        deviceSettingsInfo.doubleLight = deviceSettingsInfo.getSettingInt(value);
                        break;
                    // mirrorMode is stored in videoMode.
                    case SETTINGS_INFO_MIRROR:
                        deviceSettingsInfo.videoMode = deviceSettingsInfo.getSettingInt(value);
                        break;
                    case SETTINGS_INFO_BUZZER:
                        deviceSettingsInfo.buzzerOn = deviceSettingsInfo.getSettingInt(value);
                        break;
                    default:
                        break;
                }
            }
            return deviceSettingsInfo;
        }
        return null;
    }
    
        /**
         * Mutates and returns newSetting itself, not a copy. A null newSetting returns null and
         * leaves the other arguments alone. When newSetting is non-null, settingsInfo and
         * deviceItem must both be non-null, or the field reads throw.
         */
        public static DeviceSettingsInfo updateData(DeviceSettingsInfo settingsInfo, DeviceSettingsInfo newSetting, DeviceItem deviceItem) {
        if (newSetting != null) {
            DeviceSettingsInfo deviceSettingsInfo = newSetting;
            deviceSettingsInfo.deviceID = deviceItem.id;
            deviceSettingsInfo.uuid = deviceItem.uuid;
            deviceSettingsInfo.id = settingsInfo.id;
            // Any is_online value other than 1 gives false.
            deviceSettingsInfo.online = deviceItem.is_online == 1;
            deviceSettingsInfo.current_version_code = deviceItem.current_version_code;
            deviceSettingsInfo.firmware_id = deviceItem.firmware_id;
            deviceSettingsInfo.timezone = deviceItem.timezone;
            // sleepTime always comes from the stored record, because the server map parsing never
            // fills it.
            deviceSettingsInfo.sleepTime = settingsInfo.sleepTime;
            // A nonzero stored quality overrides the fresh one, and 0 means "keep the fresh
            // value". For example, stored 2 and fresh 1 give 2, while stored 0 and fresh 1 give 1.
            int quality = settingsInfo.quality;
            if (quality != 0) {
                deviceSettingsInfo.quality = quality;
            }
            int quality2 = settingsInfo.quality2;
            if (quality2 != 0) {
                deviceSettingsInfo.quality2 = quality2;
            }
            // quality2 falls back to quality when it is still 0. For example, stored quality2 0,
            // fresh quality2 0 (the parser never sets it) and quality 2 end with quality2 = 2.
            if (deviceSettingsInfo.quality2 == 0) {
                deviceSettingsInfo.quality2 = deviceSettingsInfo.quality;
            }
            // These fields are copied from the stored record unconditionally, replacing whatever
            // newSetting held, since newDeviceSettingsInfo never sets any of them.
            deviceSettingsInfo.isCar = settingsInfo.isCar;
            deviceSettingsInfo.maxPresetPoint = settingsInfo.maxPresetPoint;
            deviceSettingsInfo.maxTracks = settingsInfo.maxTracks;
            deviceSettingsInfo.tracksType = settingsInfo.tracksType;
            deviceSettingsInfo.sensitivityLevel = settingsInfo.sensitivityLevel;
            deviceSettingsInfo.carParkingMonitoringSensitivityLevel = settingsInfo.carParkingMonitoringSensitivityLevel;
            deviceSettingsInfo.mode = settingsInfo.mode;
            deviceSettingsInfo.doubleLightNight = settingsInfo.doubleLightNight;
            deviceSettingsInfo.isSupportPresetPoint = settingsInfo.isSupportPresetPoint;
        }
        return newSetting;
    }
    
    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeLong(this.deviceID);
        dest.writeString(this.current_version_code);
        dest.writeString(this.firmware_id);
        dest.writeString(this.uuid);
        dest.writeInt(this.free);
        dest.writeInt(this.total);
        dest.writeString(this.mode);
        dest.writeString(this.version);
        dest.writeString(this.vendor);
        dest.writeInt(this.envMode);
        dest.writeInt(this.quality);
        dest.writeInt(this.recordType);
        dest.writeInt(this.videoMode);
        dest.writeString(this.timezone);
        dest.writeInt(this.nightVision);
        dest.writeInt(this.autoTracking);
        dest.writeInt(this.doubleLightMode);
        dest.writeInt(this.doubleLight);
        dest.writeInt(this.cloudResolution);
        dest.writeInt(this.microphoneOn);
        dest.writeInt(this.buzzerOn);
        // Booleans go out as one byte, 1 or 0, and are read back as "!= 0".
        dest.writeByte((byte) (this.online ? 1 : 0));
        dest.writeByte((byte) (this.ai_service ? 1 : 0));
        dest.writeByte((byte) (this.isCar ? 1 : 0));
        dest.writeLong(this.updated_at);
        dest.writeLong(this.sleepTime);
        dest.writeString(this.areaAlarmPlanTime);
        dest.writeInt(this.deviceStatus);
        dest.writeByte((byte) (this.hasDeviceUpdate ? 1 : 0));
        dest.writeInt(this.sensitivityLevel);
        dest.writeInt(this.carParkingMonitoringSensitivityLevel);
        dest.writeString(this.device_type);
        dest.writeInt(this.batteryPower);
        // recordStream is written as a single byte, so the constructor must use readByte, not
        // readInt.
        dest.writeByte(this.recordStream);
        dest.writeInt(this.max_awake_time);
        dest.writeInt(this.speakerVolume);
        dest.writeInt(this.pir);
        dest.writeInt(this.alarmLightOn);
        dest.writeInt(this.ledStatusOn);
        dest.writeInt(this.aiOn);
        dest.writeFloat(this.zoomPos);
        dest.writeInt(this.doubleLightNight);
        dest.writeInt(this.sensitivity);
        dest.writeByte((byte) (this.isSupportPresetPoint ? 1 : 0));
        dest.writeByte((byte) (this.isDefenceAudioClosed ? 1 : 0));
        // A null array is written as length -1, and createByteArray then returns null, so null
        // survives the round trip.
        dest.writeByteArray(this.motionDetect);
        dest.writeInt(this.bodyDetectionFrame);
        dest.writeByte((byte) (this.supportTemper ? 1 : 0));
        dest.writeByte((byte) (this.supportHumidity ? 1 : 0));
        dest.writeFloat(this.zoomPos2);
        dest.writeInt(this.quality2);
        dest.writeByte((byte) (this.noMedia ? 1 : 0));
        dest.writeInt(this.maxPresetPoint);
        dest.writeInt(this.maxTracks);
        dest.writeInt(this.tracksType);
        dest.writeInt(this.orderId);
        dest.writeInt(this.deviceBroadcast);
    }
    
    /**
     * Reads the parcel written by writeToParcel. The default values set first are each overwritten
     * by the reads that follow.
     */
    protected DeviceSettingsInfo(Parcel in) {
        this.microphoneOn = 1;
        this.deviceStatus = 1;
        this.sensitivityLevel = 0;
        this.carParkingMonitoringSensitivityLevel = 0;
        this.batteryPower = 0;
        this.recordStream = 0;
        this.doubleLightNight = -1;
        this.sensitivity = 0;
        this.supportTemper = false;
        this.supportHumidity = false;
        this.maxPresetPoint = -1;
        this.maxTracks = 2;
        this.tracksType = -1;
        this.orderId = -1;
        // Each read below matches the write at the same position in writeToParcel in both order
        // and type. For example, the third and fourth reads are the strings current_version_code
        // and firmware_id.
        this.id = in.readLong();
        this.deviceID = in.readLong();
        this.current_version_code = in.readString();
        this.firmware_id = in.readString();
        this.uuid = in.readString();
        this.free = in.readInt();
        this.total = in.readInt();
        this.mode = in.readString();
        this.version = in.readString();
        this.vendor = in.readString();
        this.envMode = in.readInt();
        this.quality = in.readInt();
        this.recordType = in.readInt();
        this.videoMode = in.readInt();
        this.timezone = in.readString();
        this.nightVision = in.readInt();
        this.autoTracking = in.readInt();
        this.doubleLightMode = in.readInt();
        this.doubleLight = in.readInt();
        this.cloudResolution = in.readInt();
        this.microphoneOn = in.readInt();
        this.buzzerOn = in.readInt();
        this.online = in.readByte() != 0;
        this.ai_service = in.readByte() != 0;
        this.isCar = in.readByte() != 0;
        this.updated_at = in.readLong();
        this.sleepTime = in.readLong();
        this.areaAlarmPlanTime = in.readString();
        this.deviceStatus = in.readInt();
        this.hasDeviceUpdate = in.readByte() != 0;
        this.sensitivityLevel = in.readInt();
        this.carParkingMonitoringSensitivityLevel = in.readInt();
        this.device_type = in.readString();
        this.batteryPower = in.readInt();
        this.recordStream = in.readByte();
        this.max_awake_time = in.readInt();
        this.speakerVolume = in.readInt();
        this.pir = in.readInt();
        this.alarmLightOn = in.readInt();
        this.ledStatusOn = in.readInt();
        this.aiOn = in.readInt();
        this.zoomPos = in.readFloat();
        this.doubleLightNight = in.readInt();
        this.sensitivity = in.readInt();
        this.isSupportPresetPoint = in.readByte() != 0;
        this.isDefenceAudioClosed = in.readByte() != 0;
        // Restores motionDetect as a new array, or null if null was written.
        this.motionDetect = in.createByteArray();
        this.bodyDetectionFrame = in.readInt();
        this.supportTemper = in.readByte() != 0;
        this.supportHumidity = in.readByte() != 0;
        this.zoomPos2 = in.readFloat();
        this.quality2 = in.readInt();
        this.noMedia = in.readByte() != 0;
        this.maxPresetPoint = in.readInt();
        this.maxTracks = in.readInt();
        this.tracksType = in.readInt();
        this.orderId = in.readInt();
        this.deviceBroadcast = in.readInt();
    }
    
    /**
     * Android unparcels this class through the static CREATOR field. newArray only allocates an
     * array of nulls of the given size.
     */
    public static final Parcelable.Creator<DeviceSettingsInfo> CREATOR = new Parcelable.Creator<DeviceSettingsInfo>() {
        @Override
        public DeviceSettingsInfo createFromParcel(Parcel source) {
            return new DeviceSettingsInfo(source);
        }
        
        @Override
        public DeviceSettingsInfo[] newArray(int size) {
            return new DeviceSettingsInfo[size];
        }
    };
}
