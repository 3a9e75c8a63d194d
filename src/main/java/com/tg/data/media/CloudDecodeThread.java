/*
 * Parses queued chunks of cloud-stored media into audio and video frames and hands them to a
 * listener, running as a Runnable on the caller's thread. Producers call addData, and run takes
 * each chunk, walks a sequence of 16-byte headers each followed by a payload, decrypts payloads
 * marked with encode type 1 using the DES key, and routes frames by media type to the video or
 * audio callback. pause and resume gate parsing through isPause; stop clears the running flag and
 * queues an empty chunk so the blocked take returns. Fields are protected and several methods
 * public, so subclasses can adjust timing and frame creation.
 */
package com.tg.data.media;

import com.appbase.custom.base.InfoHelper;
import com.brirolin.base.toolkit.DesCipher;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.concurrent.LinkedBlockingQueue;

public  class  CloudDecodeThread implements Runnable {
    private static final String TAG = "CloudDecodeThreadTAG";

    /**
     * Unbounded queue, so offer always succeeds and each element is one whole chunk to be parsed
     * independently.
     */
    protected final LinkedBlockingQueue<byte[]> dataQueue = new LinkedBlockingQueue<>();
    protected volatile boolean isPlayThreadRunning = true;

    private boolean isWifiDevice = false;
    /**
     * Reset for each chunk and then set from the first header whose timestamp is non-zero.
     */
    protected int firstAVFramesTimeStamp = 0;
    protected OnCloudDecodeListener listener;
    protected OnCloudDecodeEmptyListener emptyListener;
    /**
     * Read once when run starts to build the cipher, so a key set after that is not used by the
     * running loop.
     */
    protected String desKey;
    //媒体类型：视频
    protected static final int MEDIATYPE_VIDEO_H264 = 1;
    protected static final int MEDIATYPE_VIDEO_H265 = 13;

    protected static final int TCMEDIA_VIDEO_IJPG = 10;

    //媒体类型：音频
    protected static final int MEDIATYPE_AUDIO_G711A = 2;
    //视频时间戳
    protected static final int MEDIATYPE_VIDEO_TIMESTAMP = 0;

    protected boolean isPause = false;

    /**
     * The frame's timestamp and its times value are both set from timestamp.
     */
    public AVFrames createAVFrames(int keyFrame, byte[] data, long timeStamp, long beginTime) {
        AVFrames avFrames = new AVFrames(keyFrame, data, timeStamp);
        avFrames.setTimes(timeStamp);
        return avFrames;
    }

    @Override
    public void run() {

        DesCipher desCipher = new DesCipher(desKey);
        while (isPlayThreadRunning) {
            try {
                TgLogger.debug(TAG, "GetCloudFileThread CloudDecodeThread  start");
                // The empty callback fires each time the queue is found empty just before the
                // blocking take, once per chunk cycle.
                if (dataQueue.size() == 0 && emptyListener != null) {
                    emptyListener.onCloudDecodeEmpty();
                }

                byte[] data = dataQueue.take();
                // stop queues an empty array so this check can end the loop instead of parsing it.
                if (!isPlayThreadRunning) {
                    break;
                }

                //帧数据的起始索引
                int index = 0;

                firstAVFramesTimeStamp = 0;
                long beginTime = getFirstFramesBeginTime();
                TgLogger.debug(TAG, "timestamp beginTime = " + beginTime);
                int totalLength = data.length;
                boolean flag = true;
                InfoHelper.McFrameHeader headerCache = new InfoHelper.McFrameHeader();
                // 帧头长度为16字节
                while (index < totalLength && index + 16 <= totalLength) {
                    byte[] headerByteS = new byte[16];

                    // fill McFrameHeader ==> headerBytes
                    System.arraycopy(data, index, headerByteS, 0, 16);

                    flag = true;
                    // A header of sixteen zero bytes marks padding, and the rest of the chunk is
                    // skipped.
                    for (byte b : headerByteS) {
                        if (b != 0) {
                            flag = false;
                            break;
                        }
                    }

                    if (flag) {
                        TgLogger.error(TAG, "run: 帧头数据为全0，表示是填充字节，退出解析");
                        break;
                    }

                    // Header layout: byte 1 is media type, byte 3 the watermark flag, the short at
                    // offset 2 the key-frame value and the high byte of the short at offset 0 the
                    // sub type, then ints at offsets 4, 8 and 12 for payload length, timestamp and
                    // encode type.
                    headerCache.mediaType = headerByteS[1] & 0xff;
                    headerCache.keyFrame = ByteUtils.bytesToShortAt(headerByteS, 2);
                    int watermarkFlag = headerByteS[3] & 0xff;
                    int subType = ByteUtils.bytesToShortAt(headerByteS, 0) >> 8;

                    headerCache.length = ByteUtils.bytesToIntPadded(headerByteS, 4);
                    headerCache.timestamp = ByteUtils.bytesToIntPadded(headerByteS, 8);
                    headerCache.encodeType = ByteUtils.bytesToIntPadded(headerByteS, 12);

                    index += 16;
                    TgLogger.debug(TAG, "timestamp = " + headerCache.timestamp);
                    if (firstAVFramesTimeStamp == 0) {
                        firstAVFramesTimeStamp = headerCache.timestamp;
                    }

                    // The formatted key is built only for the log line below and affects no frame.
                    String pattern = "yyyy/MM/dd/HH/mm-ss";
                    SimpleDateFormat sdf = new SimpleDateFormat(pattern);

                    String formattedTime = sdf.format(headerCache.timestamp);
                    String objectKey = String.format("%s.data", formattedTime);

                    TgLogger.debug(TAG, "objectKey = " + objectKey);

                    // While paused, each chunk taken is dropped after its first header, and the
                    // file-start callback below is skipped.
                    if (isPause) {
                        //暂停时停止解析
                        break;
                    }

                    // A non-positive length cannot be advanced past, so the file is reported as
                    // broken and this chunk is abandoned.
                    if (headerCache.length <= 0) {
                        if (listener != null) {
                            listener.onCloudDecodeFileError();
                        }
                        break;
                    }

                    // A payload longer than the remaining bytes is treated as truncated and ends
                    // the chunk; for example, length 30 with 24 bytes left breaks out.
                    if (headerCache.length <= totalLength - index) {
                        byte[] frameData = new byte[headerCache.length];
                        System.arraycopy(data, index, frameData, 0, headerCache.length);

                        // A decryption failure drops the rest of the chunk, not just this frame.
                        if (headerCache.encodeType == 1) {
                            try {
                                frameData = desCipher.decryptBytes(frameData);
                            } catch (Exception e) {
                                TgLogger.errorFormat(TAG, "解密失败  %s ", e.toString());
                                break;
                            }
                        }

                        if (frameData != null && listener != null) {
                            TgLogger.debug(TAG, String.format("CloudDecodeThread GetCloudFileThread mediaType:%d ,keyFrame:%d length:%d timestamp:%d ,encodeType:%d subType:%d", headerCache.mediaType, headerCache.keyFrame, headerCache.length, headerCache.timestamp, headerCache.encodeType, subType));
                            AVFrames avFrames = createAVFrames(headerCache.keyFrame, frameData, headerCache.timestamp, beginTime);
                            avFrames.setPlayback(true);
                            avFrames.setSubType(subType);
                            // Types 1, 13 and 0 go to the video callback with codec values 78, 80
                            // and 0; types 12 and 10 reuse their own value as the codec, and any
                            // other type is dropped while index still moves past its payload.
                            if (headerCache.mediaType == MEDIATYPE_VIDEO_H264 || headerCache.mediaType == MEDIATYPE_VIDEO_H265 || headerCache.mediaType == MEDIATYPE_VIDEO_TIMESTAMP) {
                                if (headerCache.mediaType == MEDIATYPE_VIDEO_H264) {
                                    avFrames.setMediaCodec(78);
                                } else if (headerCache.mediaType == MEDIATYPE_VIDEO_H265) {
                                    avFrames.setMediaCodec(80);
                                } else if (headerCache.mediaType == MEDIATYPE_VIDEO_TIMESTAMP) {
                                    avFrames.setMediaCodec(0);
                                }
                                if (listener != null) {
                                    listener.onCloudDecodeVideoData(avFrames);
                                }
                            } else if (headerCache.mediaType == MEDIATYPE_AUDIO_G711A) {
                                // Only audio frames carry the watermark flag from header byte 3.
                                avFrames.setFlags(watermarkFlag);

                                if (listener != null) {
                                    listener.onCloudDecodeAudioData(avFrames);
                                }
                            } else if (headerCache.mediaType == 12) {
                                avFrames.setMediaCodec(12);
                                if (listener != null) {
                                    listener.onCloudDecodeVideoData(avFrames);
                                }
                            } else if (headerCache.mediaType == TCMEDIA_VIDEO_IJPG) {
                                avFrames.setMediaCodec(TCMEDIA_VIDEO_IJPG);
                                if (listener != null) {
                                    listener.onCloudDecodeVideoData(avFrames);
                                }
                            }
                        }
                    } else {
                        break;
                    }
                    index += headerCache.length;
                }

                // Fired after each chunk that was not cut off by pause, including chunks that
                // ended early on an error or truncation.
                if (!isPause && listener != null) {
                    listener.onCloudDecodeFileStart();
                }
                TgLogger.debug(TAG, "GetCloudFileThread CloudDecodeThread  end");
            } catch (InterruptedException e) {
                // An interrupt is only logged, and the loop keeps running while the flag is true.
                e.printStackTrace();
            }
        }

    }


    public void setListener(OnCloudDecodeListener listener) {
        WeakReference<OnCloudDecodeListener> weakReference = new WeakReference<>(listener);

        this.listener = weakReference.get();
    }

    public void addData(byte[] data) {
        dataQueue.offer(data);
    }

    public void clearData() {
        dataQueue.clear();
    }

    public void start() {
    }

    public void stop() {
        isPlayThreadRunning = false;
        // The empty array wakes a take blocked on an empty queue; since the flag is already false,
        // the loop exits without parsing it.
        dataQueue.offer(new byte[0]);
    }


    /**
     * Returns 0 here; an override supplies the beginTime passed to createAVFrames for every frame
     * of a chunk.
     */
    public long getFirstFramesBeginTime() {
        return 0;
    }

    public void pause() {
        // Checked after each header is parsed, so a chunk already in progress stops at its next
        // frame.
        this.isPause = true;
    }

    public void resume() {
        this.isPause = false;
    }

    public void setDesKey(String desKey) {
        this.desKey = desKey;
    }

    public void setEmptyListener(OnCloudDecodeEmptyListener emptyListener) {
        this.emptyListener = emptyListener;
    }

    public void setWifiDevice(boolean wifiDevice) {
        isWifiDevice = wifiDevice;
    }

}
