/*
 * Reads audio and video frames from an MP4 file through the native Mp4Writer calls, on one
 * HandlerThread, and passes them to a listener. start posts a task that opens the file, applies
 * any pending seek and runs the read loop, which closes the handle when it ends. Each start bumps
 * a session counter so an older loop exits, and because both run on the same thread, a new open
 * waits until the old handle is closed. init must run before start or onDestroy, which use its
 * handler.
 */
package com.tg.data.media.mp4;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.melvania.mp4.Mp4Writer;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;

public class Mp4FileReader {

  private Handler handler;
  private Mp4FileReaderThread readerRunnable;
  private HandlerThread thread;
  private OnMp4FileReaderListener listener;
  private String fileName;
  private long handleID; // 文件句柄
  private volatile boolean isStart;
  /**
   * Incremented by every start; a posted open task or a read loop whose number no longer matches
   * gives up.
   */
  private volatile int session;
  private int activeSession;

  /**
   * Pending seek in milliseconds, applied only when the next start opens the file and then reset
   * to 0; a value of 0 or less reads from the beginning.
   */
  private volatile int positionMs = 0;

  private void initThread() {
    this.readerRunnable = new Mp4FileReaderThread();
    thread =
        new HandlerThread("mp4_file_read_thread");
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  private void readEnd() {
    // Handles of 0 or below mean no file is open; resetting to 0 afterwards makes a repeated call
    // do nothing.
    if (handleID <= 0) {
      return;
    }
    Mp4Writer.readEnd(handleID);
    handleID = 0;
  }

  public void init() {
    initThread();
    isStart = false;
  }

  public void onDestroy() {
    stop();
    handler.removeCallbacksAndMessages(null);
    if (thread != null) {
      thread.quitSafely();
      thread = null;
    }

  }

  public synchronized void start() {
    if (TextUtils.isEmpty(fileName)) {
      return;
    }
    final String name = fileName;
    final int id = ++session;
    isStart = true;
    // Opened on the reader thread, after any earlier loop has closed its handle.
    handler.post(new Runnable() {
      @Override
      public void run() {
        // Gives up if stop ran, or another start came after this one, before the task got its turn
        // on the thread.
        if (id != session || !isStart) {
          return;
        }
        handleID = Mp4Writer.readBegin(name);
        if (handleID <= 0) {
          return;
        }
        activeSession = id;
        if (positionMs > 0){
          Mp4Writer.seekKeyFrame(handleID,positionMs);
          positionMs = 0;
        }
        readerRunnable.run();
      }
    });
  }

  public void seek(int positionMs) {
    this.positionMs = positionMs;
  }

  public void setDataSource(String fileName) {
    this.fileName = fileName;
  }

  public void setListener(OnMp4FileReaderListener listener) {
    this.listener = listener;
  }

  public synchronized void stop() {
    isStart = false;
  }

  public class Mp4FileReaderThread implements
      Runnable {

    @Override
    public void run() {
      // Runs until isStart is cleared by stop(), a later start() takes over, or an end result,
      // then closes the handle, so stop() never closes it directly.
      while (isStart && activeSession == session) {
        if (handleID <= 0) {
          break;
        }
        // Each pass allocates a buffer of about 10 MB plus single-element arrays that readData
        // fills with the media type, frame length, timestamp and flag.
        int size = 10240000;
        int[] len = new int[]{size};
        byte[] data = new byte[size];
        int[] type = new int[]{0};
        int[] stamp = new int[]{0};
        int[] flag = new int[]{0};



        long result = Mp4Writer.readData(handleID, type, data, len, stamp, flag);
        TgLogger.debugLegacy(String.format(
            "Mp4FileReaderThread ret:%d mediaType:%d  data_len:%d,len:%d ", result, type[0], size,
            len[0]));
        int bufSize = len[0];
        // On -1104 the frame is read again into a buffer sized to the length readData reported in
        // len; on -1105 the loop ends and the handle is closed.
        if (result == -1104L) {
          data = new byte[bufSize];
          Mp4Writer.readData(handleID, type, data, len, stamp, flag);
        } else if (result == -1105L) {
          break;
        }
        // Copies only the reported length, so listeners get an array exactly as long as the frame.
        byte[] dataBuf = new byte[bufSize];
        System.arraycopy(data, 0, dataBuf, 0, bufSize);
        int mediaType = type[0];
        TgLogger.debugLegacy(String.format(
            "Mp4FileReaderThread mediaType:%d , timestamp:%d,len:%d ", mediaType, stamp[0], bufSize));
        AVFrames frames = new AVFrames(flag[0], dataBuf, stamp[0]);
        frames.setMediaCodec(mediaType);
        // Types 2 and 59 go to onAudioData with their own type as codec; types 1, 13 and 12 become
        // codecs 78, 80 and 79 and go to onVideoData; any other type is dropped.
        if (mediaType == 2 || mediaType == 59) {
          if (listener != null) {
            listener.onAudioData(frames);
          }
          continue;
        }
        if (mediaType == 1) {
          frames.setMediaCodec(78);
        } else if (mediaType == 13) {
          frames.setMediaCodec(80);
        } else if (mediaType == 12) {
          frames.setMediaCodec(79);
        } else {
          // 非视频数据
          continue;
        }
        if (listener != null) {
          listener.onVideoData(frames);
        }

      }
      readEnd();
    }
  }

  public interface OnMp4FileReaderListener {

    void onVideoData(AVFrames frames);

    void onAudioData(AVFrames frames);
  }


}
