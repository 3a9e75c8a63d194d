/*
 * Describes a device's alarm-tone audio capabilities: sample rate, channels, bit depth, chosen
 * codec and file format, and the supported codec count. The uuid constructor loads these from
 * preferences keyed by each ALARM_* prefix plus the uuid. receiveIOCtrlData overwrites them from a
 * device response, and save writes them back under the same keys. Only the six ints and
 * getDataSuccess are written to a Parcel.
 */
package com.tg.data.http.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.brirolin.base.toolkit.AppContext;
import com.brirolin.base.toolkit.PreferenceUtils;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.appcommon.android.WavHeader;

public class AlarmToneCapBean implements Parcelable {
    /**
     * Defaults used when nothing is loaded or parsed; the uuid constructor and receiveIOCtrlData
     * replace them.
     */
    public int mSamplePerSecs = 8000;    // 帧/每秒
    public int mChannels = 1;           // 通道数
    public int mBitsPerSample = 16;      //每帧大小
    public int audioCodecs = 2;  // 音频编解码格式
    public int fileFormats = 0;  // 指定 音频文件格式
    /**
     * When true, audioCodecs is forced to 52 after parsing and defaults to 52 when loading.
     */
    private boolean mFromLamp = false;

    //当前设备支持的音频编解码格式数量
    public int nSupportedAudioCodecs = 2;

    /**
     * Suffix of every preference key; null after the no-arg or Parcel constructors, in which case
     * the keys end in "null".
     */
    private String uuid;

    public static final String ALARM_SAMPLE = "device_samplePerSecs";
    public static final String ALARM_CHANNEL = "device_mChannels";
    public static final String ALARM_BITPERSAMPLE = "device_mBitsPerSample";
    public static final String ALARM_AUDIOCODECS = "device_audioCodecs";
    public static final String ALARM_FILEFORMAT = "device_fileFormats";
    public static final String ALARM_SUPPORT_AUDIO = "device_nSupportedAudioCodecs";

    /**
     * Set once a response of at least 28 bytes has been parsed.
     */
    public boolean getDataSuccess = false;

    public StringBuilder strFormats;
    public StringBuilder strCodecs;

    /**
     * Uses the same prefix-plus-uuid keys the uuid constructor reads, so a later bean built with
     * the same uuid starts from these values.
     */
    public void save() {
        PreferenceUtils.putIntAsync(AppContext.getApplication(), ALARM_SAMPLE + uuid, mSamplePerSecs);
        PreferenceUtils.putIntAsync(AppContext.getApplication(), ALARM_CHANNEL + uuid, mChannels);
        PreferenceUtils.putIntAsync(AppContext.getApplication(), ALARM_BITPERSAMPLE + uuid, mBitsPerSample);
        PreferenceUtils.putIntAsync(AppContext.getApplication(), ALARM_AUDIOCODECS + uuid, audioCodecs);
        PreferenceUtils.putIntAsync(AppContext.getApplication(), ALARM_FILEFORMAT + uuid, fileFormats);
        PreferenceUtils.putIntAsync(AppContext.getApplication(), ALARM_SUPPORT_AUDIO + uuid, nSupportedAudioCodecs);
    }

    public void receiveIOCtrlData(@NonNull byte[] bytes) {
        TgLogger.debugLegacy("TCI_CMD_GET_ALARMTONE_CAP_RESP");

        // The response is laid out as bytes 0-1 sample rate, 2 bit depth, 3 channels, 4-7
        // file-format count, 8-15 format codes, 16-19 codec count and 20-27 codec codes. Shorter
        // input leaves every field unchanged.
        if (bytes.length < 28) {
            TgLogger.debugLegacy("TCI_CMD_GET_ALARMTONE_CAP_RESP length " + bytes.length);
            return;
        }

        getDataSuccess = true;
        mSamplePerSecs = ByteUtils.bytesToShort(bytes, 0);
        // Masking with 0xFF reads the byte unsigned, so 0xFF gives 255, not -1.
        mBitsPerSample= bytes[2] & 0xFF;
        mChannels = bytes[3] & 0xFF;
        int nExpectedFileFormats = ByteUtils.bytesToIntLEAt(bytes, 4);
        byte[] expectedFileFormats = new byte[8];
        System.arraycopy(bytes, 8, expectedFileFormats, 0, 8);
        fileFormats = expectedFileFormats[0] & 0xFF;
        strFormats = new StringBuilder();
        // The count is capped at the eight bytes available; a zero or negative count leaves
        // strFormats empty while fileFormats still takes the first byte.
        int formatCount = Math.min(nExpectedFileFormats, expectedFileFormats.length);
        for (int i = 0; i < formatCount; i++) {
            String formats = WavHeader.getFormatExtension(expectedFileFormats[i]);
            if (TextUtils.isEmpty(formats) == false) {
                if (i > 0) {
                    strFormats.append(";");
                }
                strFormats.append(formats);
            }
        }


        nSupportedAudioCodecs = ByteUtils.bytesToIntLEAt(bytes, 16);
        byte[] supportedAudioCodecs = new byte[8];
        System.arraycopy(bytes, 20, supportedAudioCodecs, 0, 8);
        // The first codec is the starting choice. The loop below switches to code 2 if it appears
        // among the counted entries, and the lamp override after that wins over both. Example:
        // codes {7, 2, ...} with a count of 2 give audioCodecs 2.
        audioCodecs = supportedAudioCodecs[0] & 0xFF;
        strCodecs = new StringBuilder();
        int codecCount = Math.min(nSupportedAudioCodecs, supportedAudioCodecs.length);
        for (int i = 0; i < codecCount; i++) {
            byte temp = supportedAudioCodecs[i];
            String codecs = WavHeader.getCodecName(temp);
            if (temp == 2){
                audioCodecs = temp & 0xFF;
            }
            if (TextUtils.isEmpty(codecs) == false) {
                if (i > 0) {
                    strCodecs.append(";");
                }
                strCodecs.append(codecs);
            }
        }


        if (mFromLamp == true) {
            audioCodecs = 52;
        }

        TgLogger.debugLegacy("nSamplePerSecs " + mSamplePerSecs
                + " mBitsPerSample " + mBitsPerSample
                + " nChannels " + mChannels
                + " expectedFileFormats: " + strFormats
                + "  nExpectedFileFormats "+ nExpectedFileFormats
                + " nSupportedAudioCodecs "+ nSupportedAudioCodecs
                + " supportedAudioCodecs："+ strCodecs);

        save();
    }

    public AlarmToneCapBean() {

    }
    /**
     * Each field falls back to the same default as its initializer, except audioCodecs, which
     * defaults to 52 for lamps.
     */
    public AlarmToneCapBean(String uuid, boolean isFromLamp) {
        this.uuid = uuid;
        this.mFromLamp = isFromLamp;

        mSamplePerSecs = PreferenceUtils.getInt(AppContext.getApplication(), ALARM_SAMPLE + uuid, 8000);
        mChannels = PreferenceUtils.getInt(AppContext.getApplication(), ALARM_CHANNEL + uuid, 1);
        mBitsPerSample = PreferenceUtils.getInt(AppContext.getApplication(), ALARM_BITPERSAMPLE + uuid, 16);
        audioCodecs = PreferenceUtils.getInt(AppContext.getApplication(), ALARM_AUDIOCODECS + uuid, mFromLamp ? 52 : 2);
        fileFormats = PreferenceUtils.getInt(AppContext.getApplication(), ALARM_FILEFORMAT + uuid, 0);
        nSupportedAudioCodecs = PreferenceUtils.getInt(AppContext.getApplication(), ALARM_SUPPORT_AUDIO + uuid, 2);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.mSamplePerSecs);
        dest.writeInt(this.mChannels);
        dest.writeInt(this.mBitsPerSample);
        dest.writeInt(this.audioCodecs);
        dest.writeInt(this.fileFormats);
        dest.writeInt(this.nSupportedAudioCodecs);
        dest.writeByte(this.getDataSuccess ? (byte) 1 : (byte) 0);
    }

    protected AlarmToneCapBean(Parcel in) {
        this.mSamplePerSecs = in.readInt();
        this.mChannels = in.readInt();
        this.mBitsPerSample = in.readInt();
        this.audioCodecs = in.readInt();
        this.fileFormats = in.readInt();
        this.nSupportedAudioCodecs = in.readInt();
        this.getDataSuccess = in.readByte() != 0;
    }

    public static final Creator<AlarmToneCapBean> CREATOR = new Creator<AlarmToneCapBean>() {
        @Override
        public AlarmToneCapBean createFromParcel(Parcel source) {
            return new AlarmToneCapBean(source);
        }

        @Override
        public AlarmToneCapBean[] newArray(int size) {
            return new AlarmToneCapBean[size];
        }
    };

}
