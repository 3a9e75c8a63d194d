/*
 * Holds one camera's capability flags. newDeviceFeature builds them from the string-to-string
 * feature map in a DeviceFeatureSettingsResp, ObjectBox stores them as an entity, and they pass
 * between Android components as a Parcelable. newDeviceFeature lowercases every value and switches
 * on the exact key, turning "yes"/"no" answers, substring tokens or JSON arrays (one entry per
 * lens) into booleans and raw strings. Derived objects are @Transient and are rebuilt when asked
 * for: getSupportResolutions splits supportResolutionsData, and getZoomFeature reparses zoomMode
 * and zoomMode2 through lensesCapZoomDirvider into ZoomFeature range objects. Parcel reading and
 * writing share one fixed field order, so any added field needs a matching step in both.
 */
package com.brirolin.module.device.feature;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.appbase.custom.base.DeviceFeatureSettings;
import com.brirolin.base.toolkit.StringUtils;
import com.tg.appcommon.android.TgLogger;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;
import io.objectbox.annotation.Transient;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@Entity
public class DeviceFeature implements Parcelable {

    /**
     * Constants such as Yes, No, timer, dim, Auto, TuneVol and Muteable are values, not keys, and
     * newDeviceFeature compares them only after calling toLowerCase on both sides, because it
     * lowercases every incoming value first.
     */
    public static final String FEATURE_SUPPORT_MUTEABLE = "Muteable";
    public static final String FEATURE_SUPPORT_TUNEVOL = "TuneVol";
    public static final String FEATURE_G_SENSOR = "G-Sensor";
    public static final String FEATURE_SUPPORT_YES = "Yes";
    public static final String FEATURE_SUPPORT_NO = "No";
    public static final String FEATURE_SUPPORT_TIMER = "timer";
    public static final String FEATURE_SUPPORT_DIM = "dim";
    public static final String FEATURE_SUPPORT_AUTO = "Auto";  // 支持自动
    public static final String FEATURE_SUPPORT_SPEAKER = "Speaker";  // 支持扬声器

    /**
     * Key constants must equal the incoming map keys exactly, since the switch in newDeviceFeature
     * uses String equality with no case folding; this key is matched there through
     * SETTINGS_INFO_DEVICE_TYPE, which has the same text.
     */
    public static final String FEATURE_TYPE_DEVICE_TYPE = "DeviceType";  // 设备类型
    public static final String FEATURE_TYPE_AUTOTRACKING = "AutoTracking";  // 自动追踪
    public static final String FEATURE_TYPE_SUPPORTPTZ = "SupportPTZ";  // 支持PTZ
    public static final String FEATURE_TYPE_DAYNIGHT = "DayNight";  // 日夜切换

    public static final String FEATURE_TYPE_DOUBLELIGHT = "DoubleLight";  // 双色灯
    public static final String FEATURE_SUPPORT_PRESETPOS = "PresetPos";  // 预置位
    
    public static final String FEATURE_TYPE_ALERTSOUND = "AlertSound";  // 警报声
    public static final String FEATURE_TYPE_MICROPHONE = "Microphone";  // 麦克风
    public static final String FEATURE_SUPPORT_CRUISE = "Cruise";  // 巡航
    /**
     * Same text as FEATURE_SUPPORT_SPEAKER; a Java string switch cannot repeat a label, so only
     * this constant serves as the case in newDeviceFeature.
     */
    public static final String FEATURE_TYPE_SPEAKER = "Speaker";  // 扬声器
    public static final String FEATURE_TYPE_MOTION_DETECTION = "MD-Capabilities";  // 移动侦测
    public static final String FEATURE_TYPE_CAP_DEFENCE = "Cap-Defence";  // 报警模式
    public static final String FEATURE_TYPE_CAP_AI = "Cap-AI";  // AI 检测
    public static final String FEATURE_TYPE_CAP_ZOOM = "Cap-Zoom";  // 变焦
    public static final String FEATURE_TYPE_CAP_INSTRUCTIONS = "ExtInstructions";  // 支持指令
    public static final String FEATURE_TYPE_MULTICHANNELS = "MultiChannels";
    public static final String FEATURE_TYPE_ALARM_LIGHT = "AlarmLight";  //是否支持报警灯
    public static final String FEATURE_TYPE_PIR = "PIR";  // 是否支持人体感应
    public static final String FEATURE_TYPE_RESOLUTION = "Resolutions";
    public static final String FEATURE_TYPE_RESET = "Reset";//是否支持云台校正
    public static final String FEATURE_WATCH_POS = "WatchPos";//是否支持掉电位置记忆
    public static final String FEATURE_HORZONLY = "HorzOnly";//是否只支持水平旋转
    public static final String FEATURE_VERTONLY = "VertOnly";//是否只支持上下旋转
    public static final String FEATURE_LOCINPIC = "LocInPic";//是否支持locinpic

    public static final String FEATURE_TYPE_BATTERYCAM = "BatteryCam";  //是否BatteryCam
    public static final String FEATURE_TYPE_ROTATEVIDEO = "RotateVideo";  //是否支持图像旋转
    /**
     * getRotation compares these lowercased, so "CW90" and "cw90" in the input are treated alike.
     */
    public static final String FEATURE_TYPE_ROTATEVIDEO_CW90 = "CW90";  //旋转90
    public static final String FEATURE_TYPE_ROTATEVIDEO_CW180 = "CW180";  //旋转180
    public static final String FEATURE_TYPE_ROTATEVIDEO_CW270 = "CW270";  //旋转270
    public static final String FEATURE_SOLAR = "Solar";  //太阳能
    public static final String QUALITY_UHD = "uhd";  // 4K
    public static final String QUALITY_WQHD = "wqhd";  // 2.5K
    public static final String QUALITY_FUD = "fud";
    public static final String QUALITY_FHD = "fhd";  // 1080P
    public static final String QUALITY_HD = "hd";    // 720P
    public static final String QUALITY_SD = "sd";  // 普清


    /**
     * Several of these keys (DeviceType, MD-Capabilities, Microphone, MultiChannels, AlertSound)
     * have the same text as FEATURE_TYPE_ constants, so either constant names the same map key.
     */
    public static final String SETTINGS_INFO_DEVICE_TYPE = "DeviceType";  // 设备类型
    public static final String SETTINGS_INFO_BUZZER = "Buzzer";
    public static final String SETTINGS_INFO_MOTION_DETECTION = "MD-Capabilities";
    public static final String SETTINGS_INFO_MICROPHONE = "Microphone";  // 麦克风
    public static final String SETTINGS_INFO_MULTICHANNELS = "MultiChannels";//多路视频
    public static final String SETTINGS_INFO_NIGHT_VISION = "nightVision";  // 夜视设置
    public static final String SETTINGS_INFO_DOUBLE_LIGHT = "doubleLightStatus";  // 双色灯开关设置
    public static final String SETTINGS_INFO_DOUBLE_LIGHT_MODE = "doubleLightMode";  // 双色灯模式设置
    public static final String SETTINGS_INFO_STREAM = "streamQuality";  // 清晰度设置
    public static final String SETTINGS_INFO_ALERTSOUND = "AlertSound";
    public static final String SETTINGS_INFO_SDCARD_TOTAL = "SDTotal";//sd卡总容量
    public static final String SETTINGS_INFO_SDCARD_FREE = "SDFree";//sd卡剩余容量
    public static final String SETTINGS_INFO_RECORDCONF = "RecordConf";//录像配置
    public static final String SETTINGS_INFO_FREQUNENCY = "PowerFrequency";//工作频率
    public static final String SETTINGS_INFO_SDRECORD = "SDRecordMode";//SD卡录像状态
    public static final String SETTINGS_INFO_TRACK = "trackMode";  // 追踪模式设置
    public static final String SETTINGS_INFO_MIRROR = "mirrorMode";  // 镜像设置
    /**
     * Unlike the keys above, "res" and "time-lapse" are tokens searched as substrings inside the
     * lowercased RecordConf value.
     */
    public static final String SETTINGS_INFO_RECORDCONF_VALUS = "res";//录像分辨率
    public static final String SETTINGS_INFO_TIME_LAPSE_VALUS = "time-lapse";//缩时摄影
    public static final String SETTINGS_INFO_DEVICE_STATUS = "DeviceStatus";
    public static final String SETTINGS_INFO_CLOUD_VIDEO_QUALITY = "CVideoQuality";  // 清晰度设置
    public static final String SETTINGS_INFO_VENDOR = "vendor";//厂商
    public static final String SETTINGS_INFO_VERSION = "version";//版本号

    /**
     * ObjectBox primary key; an object with id 0 is treated by ObjectBox as new and gets an id
     * assigned when first put.
     */
    @Id
    public long id;
    public String uuid;

    public boolean autoTracking; // Auto Tracking 特征，AutoTracking: Yes
    public boolean supportPTZ; // 支持PTZ特征: SupportPTZ: Yes
    public boolean watchPos = false; //是否支持掉电位置记忆
    public boolean dayNight; // 日夜切换：DayNight
    public boolean doubleLight;//是否支持双色灯
    public boolean doubleLightDim;//双色灯是否支持轻量状态
    public boolean doubleLightTimer;//双色灯是否支持计划模式
    /**
     * Defaults to true, so a device whose map has no Microphone entry, or an empty value for it,
     * is treated as having one; only an explicit "no" clears it.
     */
    public boolean supportMicrophone = true; // 是否支持麦克风设置：Microphone
    public boolean supportBuzzer; // 是否支持警报设置：AlertSound
    public boolean supportMotionDetect; // 是否支持移动侦测：MD-Capabilities
    public boolean supportCapDefence;  // 是否支持 "警报模式"
    public boolean supportZoom; // 是否支持变倍特征: Cap-Zoom=times
    public boolean support2Lenses;   // 是否支持双摄：Cap-Zoom=2lenses
    public String zoomMode;   // 变焦模式
    public boolean supportCloseDevice; // 设备休眠特征: ExtInstructions=close-device
    public boolean supportAlarmBell;//报警提示音
    public boolean supportPbrate;
    public boolean supportAlarmTone;//报警音乐
    public boolean supportDetectZone; // 是否支持移动侦测区域：MD-Capabilities=zone
    public boolean supportDetectZoneVisible; // 是否支持移动侦测可视区域：MD-Capabilities=visiblezone
    public boolean supportMultiChannels;//是否支持画中画
    public boolean isDriveRec;//是否是行车记录仪设备
    public boolean isSupportCarParkingMonitor;//是否是支持车载（停车）实时监控 注意和停车模式区别，不同
    public boolean isSupportSettingCarParkingMonitor;//是否是支持设置车载（停车）实时监控
    public boolean recordConf;//是否是支持设置录像配置
    public boolean supportTimeLapse;//是否支持缩时摄影设置
    /**
     * Defaults to true like supportMicrophone; only a Speaker value of exactly "no" turns it off.
     */
    public boolean supportSpeaker = true; // 是否支持发送语音：Speaker
    public boolean supportSpeakerTune;//是否支持音量调节：Speaker
    public boolean supportMicrophoneTune;//是否支持拾音调节：Microphone
    public boolean supportAlarmLight; // 是否支持警报灯设置：AlarmLight
    public boolean supportPIR; // 是否支持人体感应：PIR:Yes
    public boolean supportStatusLed; // 灯是否见闪烁：ExtInstructions:status-led
    public boolean supportFHD; // 支持1080P
    /**
     * Persisted source of the resolution list, kept lowercased with digits removed, so it reads
     * like "uhd+hd+sd".
     */
    public String supportResolutionsData;//Resolutions=uhd+hd+sd
    /**
     * Not stored by ObjectBox; after a database load it is null until getSupportResolutions splits
     * supportResolutionsData again, though it is carried through a Parcel directly.
     */
    @Transient
    private List<String> supportResolutions; // 支持清晰度："uhd","hd","sd"
    public boolean supportAiSwitch; //  AI开关 ExtInstructions:ai-switch
    public boolean supportDormant;  // 低功耗设备
    public boolean isBatteryCam; // 是否是电池相机
    public boolean supportMicrophoneMuteable;  // 是否支持声音设置  Muteable
    public boolean supportIpConfig;  // 是否支持IP设置
    public boolean supportTemper; // 是否支持温度显示: Yes
    public boolean supportHumidity; // 是否支持湿度显示: Yes
    public boolean supportPTZ2; // 是否支持PTZ2
    /**
     * Neither stored nor parcelled; getZoomFeature recreates it from zoomMode, and zoomFeature2
     * from zoomMode2.
     */
    @Transient
    private ZoomFeature zoomFeature;
    @Transient
    private ZoomFeature zoomFeature2;

    public float zoomPos; // 变焦位置
    public int currentPlayer;//当前播放窗口Id
    public String capDefence;//报警模式
    public boolean dayNightAuto;//日夜自动切换
    public String capAI;//AI 检测
    public boolean presetPos = false; // 是否支持预置位：PresetPos
    public boolean presetPos2 = false;
    public boolean ptzReset = false; // 是否支持云台校正
    public boolean noShortcut = false;
    public String zoomMode2;   // 变焦模式
    public float zoomPos2; // 变焦位置
    public String microphoneInfo;
    public boolean cruise = false; // 是否支持巡航：Cruise
    public boolean mfocus = false; // 是否支持电动聚焦场景：Cap-Zoom:mfocus
    public boolean horZOnly = false;
    public boolean vertOnly = false;
    public int lightId = 0;
    public int lightFMask = 0x00;
    public boolean lightOn;
    public boolean lightMode;
    public boolean lightDelayShutdown;
    public byte lightIntensity = 0x00;       // 灯亮度值
    /**
     * Starts as the capitalised "Yes" and is replaced by the lowercased RotateVideo value, such as
     * "cw90", when that key is present with a non-empty value.
     */
    public String rotateVideo = FEATURE_SUPPORT_YES; // 是否支持图像旋转，取值为CW90,CW180,CW270
    public boolean noMedia = false; // 无录像文件
    public boolean isAec;
    public byte recordFun = 0;//录像功能
    public boolean supportDeviceBroadcast;
    public boolean supportLocInPic = false;
    public boolean supportLocInPic2 = false;

    /**
     * Reparses both zoom mode strings on every call and creates fresh ZoomFeature objects when
     * they parse, so a reference kept from an earlier call is not updated; index 0 returns the
     * first lens and any other index the second.
     */
    @NonNull
    public ZoomFeature getZoomFeature(int index) {
        lensesCapZoomDirvider();
        if (index == 0) {
            return zoomFeature;
        } else {
            return zoomFeature2;
        }
    }

    /**
     * Both flags are required; newDeviceFeature uses this to decide whether to build the
     * ZoomFeature objects while parsing Cap-Zoom.
     */
    public boolean is2LensesCapZoom() {
        return supportZoom && support2Lenses;
    }

    /**
     * DayNight "auto" leaves dayNight false, so an auto-only device returns false here and from
     * isDoubleLightOnly it depends only on doubleLight.
     */
    public boolean isDayNightOnly() {
        return dayNight && !doubleLight;
    }

    public boolean isDoubleLightOnly() {
        return doubleLight && !dayNight;
    }

    /**
     * Lowercases the whole JSON text before parsing, making key and value matching
     * case-insensitive; for example {"RotateVideo":"CW270"} gives 270, while empty input, a
     * missing key or any other value gives 0.
     */
    public static int getRotation(String jsonData) {
        if (TextUtils.isEmpty(jsonData)) {
            return 0;
        }
        JSONObject jsonObject = JSON.parseObject(jsonData.toLowerCase());
        if (jsonObject != null) {
            String rotate = jsonObject.getString(DeviceFeature.FEATURE_TYPE_ROTATEVIDEO.toLowerCase());
            if (StringUtils.equalsSafe(rotate, DeviceFeature.FEATURE_TYPE_ROTATEVIDEO_CW90.toLowerCase())) {
                return 90;
            }
            if (StringUtils.equalsSafe(rotate, DeviceFeature.FEATURE_TYPE_ROTATEVIDEO_CW180.toLowerCase())) {
                return 180;
            }
            if (StringUtils.equalsSafe(rotate, DeviceFeature.FEATURE_TYPE_ROTATEVIDEO_CW270.toLowerCase())) {
                return 270;
            }
        }

        return 0;
    }

    public DeviceFeature() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or moving a field in
     * only one of the two shifts every later read onto the wrong value. Each boolean travels as
     * one byte, nonzero meaning true.
     */
    protected DeviceFeature(Parcel in) {
        id = in.readLong();
        uuid = in.readString();
        autoTracking = in.readByte() != 0;
        supportPTZ = in.readByte() != 0;
        watchPos = in.readByte() != 0;
        dayNight = in.readByte() != 0;
        doubleLight = in.readByte() != 0;
        doubleLightDim = in.readByte() != 0;
        doubleLightTimer = in.readByte() != 0;
        supportMicrophone = in.readByte() != 0;
        supportBuzzer = in.readByte() != 0;
        supportMotionDetect = in.readByte() != 0;
        supportCapDefence = in.readByte() != 0;
        supportZoom = in.readByte() != 0;
        support2Lenses = in.readByte() != 0;
        zoomMode = in.readString();
        supportCloseDevice = in.readByte() != 0;
        supportAlarmBell = in.readByte() != 0;
        supportPbrate = in.readByte() != 0;
        supportAlarmTone = in.readByte() != 0;
        supportDetectZone = in.readByte() != 0;
        supportDetectZoneVisible = in.readByte() != 0;
        supportMultiChannels = in.readByte() != 0;
        isDriveRec = in.readByte() != 0;
        isSupportCarParkingMonitor = in.readByte() != 0;
        isSupportSettingCarParkingMonitor = in.readByte() != 0;
        recordConf = in.readByte() != 0;
        supportTimeLapse = in.readByte() != 0;
        supportSpeaker = in.readByte() != 0;
        supportSpeakerTune = in.readByte() != 0;
        supportMicrophoneTune = in.readByte() != 0;
        supportAlarmLight = in.readByte() != 0;
        supportPIR = in.readByte() != 0;
        supportStatusLed = in.readByte() != 0;
        supportFHD = in.readByte() != 0;
        supportResolutionsData = in.readString();
        // writeStringList writes a null list as null, and createStringArrayList reads it back as
        // null, so a feature never given resolutions keeps a null list after unparcelling.
        supportResolutions = in.createStringArrayList();
        supportAiSwitch = in.readByte() != 0;
        supportDormant = in.readByte() != 0;
        isBatteryCam = in.readByte() != 0;
        supportMicrophoneMuteable = in.readByte() != 0;
        supportIpConfig = in.readByte() != 0;
        supportTemper = in.readByte() != 0;
        supportHumidity = in.readByte() != 0;
        supportPTZ2 = in.readByte() != 0;
        // zoomPos and zoomPos2 are carried, but the ZoomFeature objects are not; callers get them
        // back through getZoomFeature, which reparses zoomMode and zoomMode2.
        zoomPos = in.readFloat();
        currentPlayer = in.readInt();
        capDefence = in.readString();
        dayNightAuto = in.readByte() != 0;
        capAI = in.readString();
        presetPos = in.readByte() != 0;
        presetPos2 = in.readByte() != 0;
        ptzReset = in.readByte() != 0;
        noShortcut = in.readByte() != 0;
        zoomMode2 = in.readString();
        zoomPos2 = in.readFloat();
        microphoneInfo = in.readString();
        horZOnly = in.readByte() != 0;
        vertOnly = in.readByte() != 0;
        lightId = in.readInt();
        lightFMask = in.readInt();
        lightOn = in.readByte() != 0;
        lightMode = in.readByte() != 0;
        lightDelayShutdown = in.readByte() != 0;
        lightIntensity = in.readByte();
        rotateVideo = in.readString();
        noMedia = in.readByte() != 0;
        isAec =  in.readByte() != 0;
        recordFun =  in.readByte();
        supportDeviceBroadcast =  in.readByte() != 0;
        supportLocInPic = in.readByte() != 0;
        supportLocInPic2 = in.readByte() != 0;
        cruise = in.readByte() != 0;
        mfocus = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeString(uuid);
        dest.writeByte((byte) (autoTracking ? 1 : 0));
        dest.writeByte((byte) (supportPTZ ? 1 : 0));
        dest.writeByte((byte) (watchPos ? 1 : 0));
        dest.writeByte((byte) (dayNight ? 1 : 0));
        dest.writeByte((byte) (doubleLight ? 1 : 0));
        dest.writeByte((byte) (doubleLightDim ? 1 : 0));
        dest.writeByte((byte) (doubleLightTimer ? 1 : 0));
        dest.writeByte((byte) (supportMicrophone ? 1 : 0));
        dest.writeByte((byte) (supportBuzzer ? 1 : 0));
        dest.writeByte((byte) (supportMotionDetect ? 1 : 0));
        dest.writeByte((byte) (supportCapDefence ? 1 : 0));
        dest.writeByte((byte) (supportZoom ? 1 : 0));
        dest.writeByte((byte) (support2Lenses ? 1 : 0));
        dest.writeString(zoomMode);
        dest.writeByte((byte) (supportCloseDevice ? 1 : 0));
        dest.writeByte((byte) (supportAlarmBell ? 1 : 0));
        dest.writeByte((byte) (supportPbrate ? 1 : 0));
        dest.writeByte((byte) (supportAlarmTone ? 1 : 0));
        dest.writeByte((byte) (supportDetectZone ? 1 : 0));
        dest.writeByte((byte) (supportDetectZoneVisible ? 1 : 0));
        dest.writeByte((byte) (supportMultiChannels ? 1 : 0));
        dest.writeByte((byte) (isDriveRec ? 1 : 0));
        dest.writeByte((byte) (isSupportCarParkingMonitor ? 1 : 0));
        dest.writeByte((byte) (isSupportSettingCarParkingMonitor ? 1 : 0));
        dest.writeByte((byte) (recordConf ? 1 : 0));
        dest.writeByte((byte) (supportTimeLapse ? 1 : 0));
        dest.writeByte((byte) (supportSpeaker ? 1 : 0));
        dest.writeByte((byte) (supportSpeakerTune ? 1 : 0));
        dest.writeByte((byte) (supportMicrophoneTune ? 1 : 0));
        dest.writeByte((byte) (supportAlarmLight ? 1 : 0));
        dest.writeByte((byte) (supportPIR ? 1 : 0));
        dest.writeByte((byte) (supportStatusLed ? 1 : 0));
        dest.writeByte((byte) (supportFHD ? 1 : 0));
        dest.writeString(supportResolutionsData);
        dest.writeStringList(supportResolutions);
        dest.writeByte((byte) (supportAiSwitch ? 1 : 0));
        dest.writeByte((byte) (supportDormant ? 1 : 0));
        dest.writeByte((byte) (isBatteryCam ? 1 : 0));
        dest.writeByte((byte) (supportMicrophoneMuteable ? 1 : 0));
        dest.writeByte((byte) (supportIpConfig ? 1 : 0));
        dest.writeByte((byte) (supportTemper ? 1 : 0));
        dest.writeByte((byte) (supportHumidity ? 1 : 0));
        dest.writeByte((byte) (supportPTZ2 ? 1 : 0));
        dest.writeFloat(zoomPos);
        dest.writeInt(currentPlayer);
        dest.writeString(capDefence);
        dest.writeByte((byte) (dayNightAuto ? 1 : 0));
        dest.writeString(capAI);
        dest.writeByte((byte) (presetPos ? 1 : 0));
        dest.writeByte((byte) (presetPos2 ? 1 : 0));
        dest.writeByte((byte) (ptzReset ? 1 : 0));
        dest.writeByte((byte) (noShortcut ? 1 : 0));
        dest.writeString(zoomMode2);
        dest.writeFloat(zoomPos2);
        dest.writeString(microphoneInfo);
        dest.writeByte((byte) (horZOnly ? 1 : 0));
        dest.writeByte((byte) (vertOnly ? 1 : 0));
        dest.writeInt(lightId);
        dest.writeInt(lightFMask);
        dest.writeByte((byte) (lightOn ? 1 : 0));
        dest.writeByte((byte) (lightMode ? 1 : 0));
        dest.writeByte((byte) (lightDelayShutdown ? 1 : 0));
        // lightIntensity and recordFun are written as raw bytes rather than the 0/1 flag form, so
        // their whole byte value survives the round trip.
        dest.writeByte(lightIntensity);
        dest.writeString(rotateVideo);
        dest.writeByte((byte) (noMedia ? 1 : 0));
        dest.writeByte((byte) (isAec ? 1 : 0));
        dest.writeByte(recordFun);
        dest.writeByte((byte) (supportDeviceBroadcast ? 1 : 0));
        dest.writeByte((byte) (supportLocInPic ? 1 : 0));
        dest.writeByte((byte) (supportLocInPic2 ? 1 : 0));
        dest.writeByte((byte) (cruise ? 1 : 0));
        dest.writeByte((byte) (mfocus ? 1 : 0));
    }

    /**
     * Parcelable requires this static CREATOR to unmarshal objects; it hands each Parcel to the
     * protected constructor.
     */
    public static final Creator<DeviceFeature> CREATOR = new Creator<DeviceFeature>() {
        @Override
        public DeviceFeature createFromParcel(Parcel in) {
            return new DeviceFeature(in);
        }

        @Override
        public DeviceFeature[] newArray(int size) {
            return new DeviceFeature[size];
        }
    };

    public void setRecordFun(byte recordFun) {
        this.recordFun = recordFun;
    }

    public byte getRecordFun() {
        return recordFun;
    }

    /**
     * Returns null when the response or its feature map is null; otherwise it starts from the
     * field defaults and applies each entry in map order. Entries with an empty value are skipped
     * and keys not in the switch are ignored. Reset and SupportPTZ both write ptzReset, so when
     * both are present the entry the map yields last decides it.
     */
    public static DeviceFeature newDeviceFeature(DeviceFeatureSettings.DeviceFeatureSettingsResp d) {
        if (d == null || d.feature == null) {
            return null;
        }

        DeviceFeature f = new DeviceFeature();
        for (Map.Entry<String, String> entry : d.feature.entrySet()) {
            String keys = entry.getKey();
            String values = entry.getValue();
            // Skipping keeps defaults such as supportMicrophone = true and rotateVideo = "Yes" for
            // keys sent with empty values.
            if (TextUtils.isEmpty(values)) {
                continue;
            }

            values = values.toLowerCase();
            // Only an exact "yes" counts; "yes+timer" or similar is not yes.
            boolean isYes = FEATURE_SUPPORT_YES.toLowerCase().equals(values);
            TgLogger.debugLegacy("=== values = " + values + ", keys = " + keys);
            switch (keys) {
                case SETTINGS_INFO_DEVICE_TYPE:
                    // Only the exact value "driverec" marks a drive recorder; any other DeviceType
                    // value clears the flag.
                    f.isDriveRec = TextUtils.equals(values, "driverec");
                   break;
                case FEATURE_TYPE_AUTOTRACKING:  // 自动追踪
                    f.autoTracking = isYes;
                    break;

                case FEATURE_TYPE_PIR:  // 人体感应
                    f.supportPIR = isYes;
                    break;

                // SupportPTZ arrives as "yes", "no", a token string, or a JSON array with one
                // token string per lens; the first two set both lenses at once.
                case FEATURE_TYPE_SUPPORTPTZ:{  // 支持PTZ
                    if (isYes){
                        f.supportPTZ = true;
                        f.supportPTZ2 = true;
                    }else if (FEATURE_SUPPORT_NO.toLowerCase().equals(values)){
                        f.supportPTZ = false;
                        f.supportPTZ2 = false;
                    }else{
                        // A plain string describes both lenses: any value other than "no" enables
                        // PTZ, and a value holding the tokens presetpos and cruise sets presetPos,
                        // presetPos2 and cruise to true.
                        if (!values.startsWith("[")) {
                            f.supportPTZ2 = f.supportPTZ = parseSupportPTZ(values);
                            f.presetPos = parsePresetPos(values);
                            f.cruise = parseCruise(values);
                            f.presetPos2 = f.presetPos;
                            f.watchPos = parseWatchPos(values);
                            f.horZOnly = parseHorZOnly(values);
                            f.vertOnly = parseVertOnly(values);
                        } else {
                            TgLogger.debugLegacy("values = " + values);
                            // Element 0 describes the first lens and element 1 the second; cruise,
                            // horZOnly and vertOnly come only from element 0, and elements after
                            // the second are ignored.
                            List<String> secKeys = JSON.parseArray(values, String.class);
                            if (secKeys != null && secKeys.size() >= 2) {
                                f.supportPTZ = parseSupportPTZ(secKeys.get(0));
                                f.supportPTZ2 = parseSupportPTZ(secKeys.get(1));
                                f.presetPos = parsePresetPos(secKeys.get(0));
                                f.presetPos2 = parsePresetPos(secKeys.get(1));
                                f.cruise = parseCruise(secKeys.get(0));
                                f.horZOnly = parseHorZOnly(secKeys.get(0));
                                f.vertOnly = parseVertOnly(secKeys.get(0));
                                f.supportLocInPic = parseLocInPic(secKeys.get(0));
                                f.supportLocInPic2 = parseLocInPic(secKeys.get(1));
                            } else if (secKeys != null && secKeys.size() == 1) {
                                f.supportPTZ2 = f.supportPTZ = parseSupportPTZ(secKeys.get(0));
                                f.presetPos2 = f.presetPos = parsePresetPos(secKeys.get(0));
                                f.cruise = parseCruise(secKeys.get(0));
                                f.horZOnly = parseHorZOnly(secKeys.get(0));
                                f.vertOnly = parseVertOnly(secKeys.get(0));
                                f.supportLocInPic = parseLocInPic(secKeys.get(0));
                            } else {
                                f.supportPTZ = false;
                                f.presetPos = false;
                                f.cruise = false;
                            }
                        }
                        // watchPos and ptzReset are searched in the whole raw value, including
                        // array brackets and both elements, so the token in either element sets
                        // the flag.
                        f.watchPos = parseWatchPos(values);
                        f.ptzReset = parseReset(values);
                        // Power-off position memory or cruise forces preset positions on both
                        // lenses; for example ["cruise","no"] gives supportPTZ2 false yet
                        // presetPos2 true.
                        if (f.watchPos) {
                            f.presetPos = true;
                            f.presetPos2 = true;
                        }
                        if (f.cruise) {
                            f.presetPos = true;
                            f.presetPos2 = true;
                        }
                    }
                    break;
                }
                case FEATURE_TYPE_DAYNIGHT:  // 日夜切换
                    f.dayNight = isYes;
                    // "auto" sets dayNightAuto and keeps dayNight false; any value other than
                    // "yes" or "auto" leaves both false.
                    if (!isYes && FEATURE_SUPPORT_AUTO.toLowerCase().equals(values)) {
                        f.dayNightAuto = true;
                        f.dayNight = false;
                    }
                    break;
                case FEATURE_TYPE_DOUBLELIGHT:      // 双色灯
                    // Any value other than exactly "no" enables the double light; timer and dim
                    // support are found by substring, so a value containing "timer" sets
                    // doubleLightTimer.
                    f.doubleLight = !FEATURE_SUPPORT_NO.toLowerCase().equals(values);
                    if (!StringUtils.isEmpty(values)) {
                        f.doubleLightTimer = values.toLowerCase().contains(FEATURE_SUPPORT_TIMER);
                        f.doubleLightDim = values.toLowerCase().contains(FEATURE_SUPPORT_DIM);
                    }
                    break;
                case FEATURE_TYPE_MICROPHONE:      // 麦克风
                    // microphoneInfo keeps the lowercased raw value for later use.
                    f.microphoneInfo = values;
                    f.supportMicrophone = !FEATURE_SUPPORT_NO.toLowerCase().equals(values);
                    // The substring checks below also cover these exact matches, so a value
                    // containing both "tunevol" and "muteable" sets both flags.
                    if ((FEATURE_SUPPORT_TUNEVOL.toLowerCase()).equals(values)) {
                        f.supportMicrophoneTune = true;
                    } else if ((FEATURE_SUPPORT_MUTEABLE.toLowerCase()).equals(values)) {
                        f.supportMicrophoneMuteable = true;
                    }
                    if (!f.supportMicrophoneTune && values.toLowerCase().contains(
                            FEATURE_SUPPORT_TUNEVOL.toLowerCase())) {
                        f.supportMicrophoneTune = true;
                    }
                    if (!f.supportMicrophoneMuteable && values.toLowerCase().contains(
                            FEATURE_SUPPORT_MUTEABLE.toLowerCase())) {
                        f.supportMicrophoneMuteable = true;
                    }

                    // The "aec" token is found by substring anywhere in the value.
                    if (values.contains("aec")){
                        f.isAec = true;
                    }
                    break;
                case FEATURE_TYPE_ALERTSOUND:      // 报警声
                    f.supportBuzzer = isYes;
                    break;

                case FEATURE_TYPE_MULTICHANNELS:   //多路视频
                    // Only the exact value "2-composed" enables multi-channel video.
                    f.supportMultiChannels = TextUtils.equals(values,"2-composed");
                    break;
                case FEATURE_TYPE_ROTATEVIDEO:   //图像旋转
                    // Stored lowercased, for example "cw180".
                    f.rotateVideo = values;
                    break;
                case FEATURE_TYPE_SPEAKER:         // 喇叭
                    // Unlike the microphone branch, volume tuning here needs the value to be
                    // exactly "tunevol"; a value that merely contains it does not set
                    // supportSpeakerTune.
                    f.supportSpeaker = !FEATURE_SUPPORT_NO.toLowerCase().equals(values);
                    f.supportSpeakerTune = (FEATURE_SUPPORT_TUNEVOL.toLowerCase()).equals(values);
                    TgLogger.debug("relMicPhone",
                            "feature.supportSpeaker = " + f.supportSpeaker);
                    break;
                case FEATURE_TYPE_ALARM_LIGHT:        //警报灯
                    f.supportAlarmLight = isYes;
                    break;
                case FEATURE_TYPE_MOTION_DETECTION:  // 移动侦测
                    // "visiblezone" contains "zone", so a visiblezone token sets both
                    // supportDetectZone and supportDetectZoneVisible.
                    if (values.contains("sensitivity")) {
                        f.supportMotionDetect = true;
                    }
                    if (values.contains("zone") || values.contains("visiblezone")) {
                        f.supportDetectZone = true;
                    }
                    if (values.contains("visiblezone")) {
                        f.supportDetectZoneVisible = true;
                    }
                    break;
                case FEATURE_TYPE_CAP_DEFENCE:
                    f.capDefence = values;
                    // capDefence keeps the lowercased value; support is on for anything except
                    // exactly "no".
                    f.supportCapDefence = !FEATURE_SUPPORT_NO.toLowerCase().equals(values);
                    break;
                case FEATURE_TYPE_CAP_AI:
                    f.capAI = values;
                    break;
                case SETTINGS_INFO_RECORDCONF:
                    TgLogger.debugLegacy(
                            "[DeviceFeature][Parse-RecordConf] values = " + values);
                    // Both flags are reset before the substring checks, while noMedia is only ever
                    // set to true here and is never cleared.
                    f.recordConf = false;
                    f.supportTimeLapse = false;
                    if (!TextUtils.isEmpty(values)) {
                        if (values.contains(SETTINGS_INFO_TIME_LAPSE_VALUS)) {
                            f.supportTimeLapse = true;
                        }
                        if (values.contains(SETTINGS_INFO_RECORDCONF_VALUS)) {
                            f.recordConf = true;
                        }
                        if (values.contains("no-media")) {
                            f.noMedia = true;
                        }
                    }
                    TgLogger.debugLegacy(
                            "[DeviceFeature][Parse-RecordConf] final feature.recordConf = " + f.recordConf);
                    TgLogger.debugLegacy(
                            "[DeviceFeature][Parse-RecordConf] final feature.supportTimeLapse = " +
                                    f.supportTimeLapse);
                    break;
                // Cap-Zoom arrives as a plain token string or as a JSON array with one zoom mode
                // per lens.
                case FEATURE_TYPE_CAP_ZOOM: {
                    TgLogger.debugLegacy("valus ===== " + values);
                    if (!values.startsWith("[")) {
                        // These three flags are found by substring in the plain form.
                        f.support2Lenses = values.contains("2lenses");
                        f.noShortcut = values.contains("no-shortcut");
                        f.mfocus = values.contains("mfocus");
                        // Zoom is supported only when the "times:" token is present; without it
                        // zoomMode is left unchanged.
                        if (values.contains("times:")) {
                            f.supportZoom = true;
                            // With "2lenses;" present, the 2lenses, no-shortcut and mfocus tokens
                            // are removed so zoomMode keeps the times: part, e.g.
                            // "2lenses;times:2,5,10" becomes "times:2,5,10"; otherwise only an
                            // mfocus token is removed.
                            if (values.contains("2lenses;")) {
                                values = values.replace("2lenses;", "")
                                    .replace("no-shortcut;", "").replace(";no-shortcut", "")
                                    .replace("mfocus;", "").replace(";mfocus", "");
                            } else {
                                if (values.contains("mfocus;")) {
                                    values = values.replace("mfocus;", "");
                                } else if (values.contains(";mfocus")){
                                    values = values.replace(";mfocus", "");
                                }
                            }
                            f.zoomMode = values;
                            // The plain form describes one lens, so zoomMode2 is cleared and
                            // lensesCapZoomDirvider builds only the first ZoomFeature.
                            f.zoomMode2 = "";
                            // Zoom objects are built here only for two-lens devices; the rest are
                            // built when getZoomFeature is called.
                            if (f.is2LensesCapZoom()) {
                                f.lensesCapZoomDirvider();
                            }
                        } else {
                            f.supportZoom = false;
                        }
                        TgLogger.debugLegacy(
                                "feature.supportZoom ============ " + f.supportZoom);
                        break;
                    }
                    // In the array form 2lenses and no-shortcut are read from the first element
                    // only, while mfocus is searched in the whole raw text, so an mfocus token in
                    // either element sets it.
                    List<String> secKeys = JSON.parseArray(values, String.class);
                    if (secKeys != null && secKeys.size() >= 2) {
                        f.zoomMode = secKeys.get(0);
                        f.zoomMode2 = secKeys.get(1);
                    } else if (secKeys != null && secKeys.size() == 1) {
                        f.zoomMode = secKeys.get(0);
                        f.zoomMode2 = "";
                    } else {
                        // A null or empty array empties both modes, so the contains checks below
                        // see "" and supportZoom becomes false.
                        f.zoomMode = "";
                        f.zoomMode2 = "";
                    }
                    f.support2Lenses = f.zoomMode.contains("2lenses");
                    f.noShortcut = f.zoomMode.contains("no-shortcut");
                    f.mfocus = values.contains("mfocus");
                    if (f.zoomMode.contains("times:")) {
                        f.supportZoom = true;
                        if (f.is2LensesCapZoom()) {
                            f.lensesCapZoomDirvider();
                        }
                    } else {
                        f.supportZoom = false;
                    }
                    break;
                }
                case FEATURE_TYPE_CAP_INSTRUCTIONS:
                    // Close-device and voice-prompt support are assigned from this value directly,
                    // while every other instruction flag below is only ever switched on by its
                    // substring.
                    f.supportCloseDevice = values.contains("close-device");
                    f.supportDeviceBroadcast = values.contains("voice-prompt");
                    if (values.contains("alarm-bell")) {
                        f.supportAlarmBell = true;
                    }
                    if (values.contains("pbrate")) {
                        f.supportPbrate = true;
                    }
                    if (values.contains("alarmtone")) {
                        f.supportAlarmTone = true;
                    }
                    if (values.contains("status-led")) {
                        f.supportStatusLed = true;
                    }
                    if (values.contains("ai-switch")) {
                        f.supportAiSwitch = true;
                    }
                    if (values.contains("temper")) {
                        f.supportTemper = true;
                    }
                    if (values.contains("humidity")) {
                        f.supportHumidity = true;
                    }
                    if (values.contains("ipconfig")) {
                        f.supportIpConfig = true;
                    }
                    if (values.contains("parking-mon")){
                        f.isSupportSettingCarParkingMonitor = true;
                    }
                    break;
                case FEATURE_TYPE_RESOLUTION:
                    if (!TextUtils.isEmpty(values)) {
                        // Digits are removed before splitting on "+": a value "uhd+hd1+sd" stores
                        // "uhd+hd+sd" and the list [uhd, hd, sd]; Arrays.asList gives a fixed-size
                        // list.
                        values = values.replaceAll("\\d+", "");
                        String[] split = values.split("\\+");
                        f.supportResolutionsData = values;
                        f.supportResolutions = Arrays.asList(split);
                    }
                    break;
                case FEATURE_TYPE_RESET:
                    // The presence of a non-empty Reset entry alone enables ptz reset, whatever
                    // its value.
                    f.ptzReset = true;
                    break;
                case FEATURE_TYPE_BATTERYCAM: {
                    // "dormant" marks a low-power device and, not being "no", also counts as a
                    // battery camera.
                    f.supportDormant = TextUtils.equals(values, "dormant");
                    f.isBatteryCam = !FEATURE_SUPPORT_NO.toLowerCase().equals(values);
                    TgLogger.debugLegacy("=== getDeviceStatusInfo  BatteryCam isBatteryCam = " + values);
                    break;
                }
                case FEATURE_G_SENSOR:{
                    // Car parking monitoring is taken from a "scene" token inside the G-Sensor
                    // value.
                    f.isSupportCarParkingMonitor = values.contains("scene");
                    break;
                }
            }
        }
        return f;
    }

    private static boolean parseReset(String values) {
        if (StringUtils.isEmpty(values)) {
            return false;
        }
        // "presetpos" 本身包含 "reset"，此时需在其后查找再次出现的 reset
        if (values.toLowerCase().contains(FEATURE_SUPPORT_PRESETPOS.toLowerCase())) {
            // "presetpos" holds "reset" at index 1, so the search restarts 5 characters past the
            // first hit: "presetpos+reset" finds a second "reset" at index 10 and returns true,
            // while "presetpos" alone returns false.
            int i = values.toLowerCase().indexOf(FEATURE_TYPE_RESET.toLowerCase());
            return values.toLowerCase().indexOf(FEATURE_TYPE_RESET.toLowerCase(), i + 5) != -1;
        } else {
            return values.toLowerCase().contains(FEATURE_TYPE_RESET.toLowerCase());
        }

    }

    /**
     * This helper and the two other StringUtils-based ones lowercase their input; the
     * TextUtils-based ones rely on the caller having lowercased the value already.
     */
    private static boolean parseWatchPos(String values) {
        return !StringUtils.isEmpty(values) && values.toLowerCase().contains(FEATURE_WATCH_POS.toLowerCase());
    }

    private static boolean parseHorZOnly(String values) {
        return !StringUtils.isEmpty(values) && values.toLowerCase().contains(FEATURE_HORZONLY.toLowerCase());
    }

    private static boolean parseLocInPic(String values) {
        return !TextUtils.isEmpty(values) && values.contains(FEATURE_LOCINPIC.toLowerCase());
    }

    private static boolean parseVertOnly(String values) {
        return !StringUtils.isEmpty(values) && values.toLowerCase().contains(FEATURE_VERTONLY.toLowerCase());
    }

    private static boolean parsePresetPos(String values) {
        return !TextUtils.isEmpty(values) && values.contains(FEATURE_SUPPORT_PRESETPOS.toLowerCase());
    }

    private static boolean parseCruise(String values) {
        return !TextUtils.isEmpty(values) && values.contains(FEATURE_SUPPORT_CRUISE.toLowerCase());
    }

    /**
     * Any non-empty value other than exactly "no" means PTZ support, so a token string such as
     * "presetpos" returns true.
     */
    private static boolean parseSupportPTZ(String values) {
        return !StringUtils.isEmpty(values) && !FEATURE_SUPPORT_NO.toLowerCase().equals(values);
    }

    /**
     * Maps a position in the resolution list to a quality level from 1 to 5; checks run first,
     * last, middle, second, fourth, and the first matching check wins.
     */
    public int getQualityTypeIndex(int index) {
       // Calls getSupportResolutions() first so the list is rebuilt after loading from the
       // database; it stays null only when no resolution data exists, and then 1 or 5 is returned.
       getSupportResolutions();
       if (supportResolutions != null) {
            int size = supportResolutions.size();
            // Traced: size 5 gives 1,2,3,4,5; size 4 gives 1,2,3,5; size 3 gives 1,3,5; size 2
            // gives 1,5, because index 1 is the last before it can match size / 2.
            if (index == 0) {
                return 1;
            } else if (index == size - 1) {
                return 5;
            } else if (index == size / 2) {
                return 3;
            } else if (index == 1) {
                return 2;
            } else if (index == 3) {
                return 4;
            } else {
                return 5;
            }
        } else {
            if (index == 0) {
                return 1;
            } else {
                return 5;
            }
        }
    }

    @NonNull
    public List<String> getSupportResolutions() {
       if (!TextUtils.isEmpty(supportResolutionsData) &&
            supportResolutions == null) {
            supportResolutionsData = supportResolutionsData.replaceAll("\\d+", "");
            String[] split = supportResolutionsData.split("\\+");

            supportResolutions = Arrays.asList(split);
        }
        return supportResolutions;
    }

    /**
     * Builds the first lens from zoomMode, then the second from zoomMode2; a mode that is empty,
     * holds "unknown" or does not parse leaves that lens's earlier ZoomFeature in place.
     */
    public void lensesCapZoomDirvider() {
        lensesCapZoomDirviderImpl(zoomMode, 0);
        lensesCapZoomDirviderImpl(zoomMode2, 1);
    }

    public void lensesCapZoomDirviderImpl(String zoomMode, int index) {
        TgLogger.debugLegacy("zoomMode = " + zoomMode);
        if (TextUtils.isEmpty(zoomMode)) {
            return;
        }
        if (zoomMode.contains("unknown")) {
            return;
        }
        // Requires the "times:" token and no leading "["; the prefix is removed, the rest
        // uppercased and split on commas, so "times:s2,5,10" becomes ["S2","5","10"].
        if (zoomMode.contains("times:") && !zoomMode.startsWith("[")) {
            String[] split = zoomMode.replace("times:", "").toUpperCase().split(",");

            // An all-comma remainder splits into an empty array, which this check skips.
            if (split.length > 0) {
                ZoomFeature zoomFeature = new ZoomFeature();
                // A leading "S", checked after uppercasing, marks the start segment as analog
                // zoom.
                zoomFeature.startAnalogZoom = split[0].startsWith("S");
                float startFactor = Float.parseFloat(StringUtils.normalizeNumber(split[0]));
                // In the "F" form the number after F becomes the start factor, and analogMultiple
                // = (factor - 1) / (normalized number - 1); if the normalized number is 3 and the
                // factor 2, analogMultiple is 0.5 and the start factor becomes 2.
                if (split[0].contains("F")) {
                    String[] factorParts = split[0].split("F");
                    if (factorParts.length == 2) {
                        float factor = Float.parseFloat(factorParts[1]);
                        zoomFeature.startFactor = factor;
                        zoomFeature.analogMultiple = (factor - 1) / (startFactor - 1);
                        startFactor = factor;
                    }
                }
                // Three parts mean start factor, multiplier and step count. For start 2 and
                // multiplier 5, maxFactor = 10 and zoomDivider = 1/9 rounded half-down to six
                // places, 0.111111. A non-numeric step part makes Integer.parseInt throw
                // NumberFormatException out of this method.
                if (split.length == 3) {
                    zoomFeature.endAnalogZoom = split[1].startsWith("S");
                    float maxFactor = Float.parseFloat(StringUtils.normalizeNumber(split[1]))
                        * startFactor;
                    zoomFeature.startFactor = startFactor;
                    zoomFeature.maxFactor = maxFactor;
                    zoomFeature.zoomDivider =
                        BigDecimal.valueOf((startFactor - 1) / (maxFactor - 1)).setScale(6,
                            BigDecimal.ROUND_HALF_DOWN).floatValue();
                    zoomFeature.steps = Integer.parseInt(split[2]);
                } else {
                    zoomFeature.startFactor = startFactor;
                    zoomFeature.maxFactor = zoomFeature.startFactor;
                    zoomFeature.steps = (int) zoomFeature.maxFactor;
                    zoomFeature.endAnalogZoom = zoomFeature.startAnalogZoom;
                }
                // index tells callers which lens the object describes: 0 for the first, 1 for the
                // second.
                zoomFeature.index = index;
                if (index == 0) {
                    this.zoomFeature = zoomFeature;
                } else {
                    this.zoomFeature2 = zoomFeature;
                }
            }
        }
    }

    /**
     * Describes one lens's zoom range: a position below zoomDivider lies in the start segment and
     * one at or past it in the end segment, each marked analog or not.
     */
    public static class ZoomFeature {
        private static final String TAG = "ZoomFeature";
        public boolean startAnalogZoom;//起始段是否为模拟变焦
        public boolean endAnalogZoom;
        public float zoomDivider;   //切换数字变焦位置 == (startFactor -1) / (maxFactor -1)
        public float analogMultiple = 1;  //startAnalogZoom 向endAnalogZoom转变时的倍率
        public float startFactor;//起始倍率
        public float maxFactor; //最大倍率
        public int steps; // 变焦步骤
        public int index = 0; // 默认0  1的话代表上副摄像头的变焦数据

        /**
         * True when the range has no span (max equals start) and the start segment is analog.
         */
        public boolean isSingleZoom() {
            return maxFactor == startFactor && startAnalogZoom;
        }


        /**
         * The end-area test runs first, so a scale equal to the divider within 1e-6 counts as the
         * end segment; with divider 0.111111, scale 0.05 returns startAnalogZoom and 0.5 returns
         * endAnalogZoom.
         */
        public boolean isAnalogZoom(float scale) {
            TgLogger.debug(TAG, "scale " + scale + " zoomDivider: " + zoomDivider);
            if (isInEndArea(scale)) {
                return endAnalogZoom;
            }
            if (scale < zoomDivider) {
                return startAnalogZoom;
            }
            return false;
        }

        /**
         * Also true for every scale when maxFactor equals startFactor; the tolerance scales the
         * gap by one million, so scale 0.1111112 against 0.111111 gives 0.2, below 1, and counts
         * as the end area.
         */
        public boolean isInEndArea(float scale) {
            return scale > zoomDivider || maxFactor == startFactor ||
                Math.abs((zoomDivider - scale) * 1000000) < 1;
        }
    }
}
