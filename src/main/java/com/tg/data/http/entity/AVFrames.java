/*
 * Holds one audio or video frame as it moves through playback: its payload, a flags value, a
 * timestamp, a sort number, a codec id and a sub-channel type. The flags value is read two ways,
 * as a key-frame marker for video and as an audio format code that picks the sample rate. The
 * codec id decides whether the frame counts as video or as AAC audio.
 */
package com.tg.data.http.entity;

import com.tg.appcommon.android.TgLogger;

public class AVFrames {

	public static final short MEDIA_CODEC_VIDEO_IJPG = 0x000a;
	public static final short MEDIA_CODEC_VIDEO_H264 = 0x004e;
	public static final short MEDIA_CODEC_VIDEO_MJPEG = 0x004f;
	public static final short MEDIA_CODEC_VIDEO_HEVC = 0x0050;


	/**
	 * Index codes for rates, not rates in Hz; getAudioSample does not use them.
	 */
	public static final int AUDIO_SAMPLE_8K = 0;
	public static final int AUDIO_SAMPLE_11K = 1;
	public static final int AUDIO_SAMPLE_16K = 2;
	public static final int AUDIO_SAMPLE_22K = 3;
	public static final int AUDIO_SAMPLE_24K = 4;
	public static final int AUDIO_SAMPLE_32K = 5;
	public static final int AUDIO_SAMPLE_44K = 6;
	public static final int AUDIO_SAMPLE_48K = 7;
	public static final int AUDIO_DATABITS_16 = 1;
    public static final int AUDIO_CHANNEL_MONO = 0;
	public static final int AUDIO_CHANNEL_STERO = 1;

    /**
     * Combined format codes that getAudioSample compares against flags.
     */
    public static final int AUDIO_8K_16BITS_NONO = 2;//8K 16bits 单声道
    public static final int AUDIO_16K_16BITS_NONO = 10;// 16K 16bits 单声道
    public static final int AUDIO_16K_16BITS_STERO = 11;

	private byte[] data;
	private int flags;
	private long timestamp;
	private int sortNo;
	private int mediaCodec;
	private byte recordEnable = 0;
	private boolean isPlayback;

	//多屏参数
	private int subType;

	public AVFrames() {
		super();
	}

	/**
	 * Leaves mediaCodec, sortNo and subType at 0, so the frame counts as main channel and is
	 * neither video nor AAC until they are set.
	 */
	public AVFrames(int flags, byte[] data, long timestamp) {
		super();
		this.flags = flags;
		this.data = data;
		this.timestamp = timestamp;

	}
	public byte[] getData() {
		return data;
	}
	public int getFlags() {
		return flags;
	}

	public int getMediaCodec() {
		return mediaCodec;
	}

	public byte getRecordEnable() {
		return recordEnable;
	}
	public int getSortNo() {
		return sortNo;
	}

	public int getSubType() {
		return subType;
	}
	/**
	 * Alias of getTimestamp; setTimes likewise forwards to setTimestamp.
	 */
	public long getTimes() {
		return getTimestamp();
	}

	public long getTimestamp() {
		return timestamp;
	}
	public int getAudioSample() {
		TgLogger.debugLegacy("getAudioSample " + flags);
		// Flags 10 and 11 give 16000. Every other value gives 8000.
		return (flags == AUDIO_16K_16BITS_NONO || flags == AUDIO_16K_16BITS_STERO) ? 16000 : 8000;
	}
	/**
	 * Only codec ids 59 and 134 count as AAC.
	 */
	public boolean isAudioAac() {
		return (mediaCodec == 59) || (mediaCodec == 134);
	}

	public boolean isCloudPlayUpdateFromCloudData() {
		return true;
	}

	public boolean isKeyFrame() {
		// 视频关键帧为0X01
		return this.flags == 1;
	}

	/**
	 * subType defaults to 0, so a frame is main channel unless setSubType gives another value.
	 */
	public boolean isMainChannel() {
		return subType == 0 ;
	}

	public boolean isPlayback() {
		return this.isPlayback;
	}

	public boolean isPlayerReset() {
		return true;
	}

	public boolean isUpdatedIfNoKeyFrame() {
		return false;
	}

	public boolean isVideoMediaFormat() {
		// True only for the four MEDIA_CODEC_VIDEO_* values; any other codec, including the unset
		// 0, is not video.
		return mediaCodec == MEDIA_CODEC_VIDEO_H264 || mediaCodec == MEDIA_CODEC_VIDEO_HEVC || mediaCodec == MEDIA_CODEC_VIDEO_MJPEG || mediaCodec == MEDIA_CODEC_VIDEO_IJPG;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public void setFlags(int flags) {
		this.flags = flags;
	}

	public void setMediaCodec(int mediaCodec) {
		this.mediaCodec = mediaCodec;
	}
	public void setPlayback(boolean isPlayback) {
		this.isPlayback = isPlayback;
	}
	public void setRecordEnable(byte recordEnable) {
		this.recordEnable = recordEnable;
	}
	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
	public void setSubType(int subType) {
		this.subType = subType;
	}

	public void setTimes(long timestamp) {
		setTimestamp(timestamp);
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
