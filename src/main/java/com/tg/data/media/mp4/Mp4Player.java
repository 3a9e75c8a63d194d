/*
 * Plays a local MP4 by pairing an Mp4FileReader, which pushes frames from its own thread, with a
 * video decoder and an AudioDecoder. The constructor registers this object as the reader's
 * listener, so audio frames go to the audio decoder and video frames also make the TextureView
 * visible. init picks the MJPEG or default video decoder and must run before play or the surface
 * callbacks, which use the decoders unchecked. Duration comes from MediaExtractor metadata, and
 * position from decoder updates or the last seek.
 */
package com.tg.data.media.mp4;

import android.graphics.SurfaceTexture;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.brirolin.base.toolkit.ThreadUtils;
import com.tg.data.http.entity.AVFrames;
import com.tg.data.media.AudioDecoder;
import com.tg.data.media.DefaultVideoDecoder;
import com.tg.data.media.MjpegVideoDecoder;
import com.tg.data.media.OnMediaPlayListener;
import com.tg.data.media.VideoDecoder;

public class Mp4Player implements Mp4FileReader.OnMp4FileReaderListener,
    Mp4PlayerListener {

  private static final String TAG = "Mp4PlayerView";

  private AudioDecoder audioDecoder;

  private Mp4FileReader mp4FileReader;

  private int mCodec;
  private long mCurrentPosition;
  private long mDuration = 0;

  private TextureView mTextureView;

  private VideoDecoder videoDecoder;

  private OnMjpegPlayerListener onMjpegPlayerListener;

  public Mp4Player() {
    mp4FileReader = new Mp4FileReader();
    mp4FileReader.init();
    mp4FileReader.setListener(this);
  }

  /**
   * Returns milliseconds from the first video track, or the first audio track when there is no
   * video; for example durationUs 12,500,000 gives 12500. No track, a missing key or any exception
   * gives 0, and the extractor is released in every case.
   */
  private long getDuration(String url) {
    MediaExtractor extractor = new MediaExtractor();
    try {
      extractor.setDataSource(url);
      int index = selectVideoTrack(extractor);
      if (index == -1) {
        index = selectAudioTrack(extractor);
        if (index == -1) {
          return 0;
        }
      }
      MediaFormat format = extractor.getTrackFormat(index);
      long duration = 0;
      if (format.containsKey("durationUs")) {
        duration = format.getLong("durationUs") / 1000;
      }
      return duration;
    } catch (Exception e) {
      return 0;
    } finally {
      extractor.release();
    }
  }

  /**
   * 选择我们想要获取哪部分媒体数据，我们通过提取器来选择这些数据通道
   */
  private int selectAudioTrack(MediaExtractor extractor) {

    // 通道的个数
    int numTracks = extractor.getTrackCount();

    // Returns the index of the first track whose MIME type starts with audio/, or -1 when none
    // does.
    for (int i = 0; i < numTracks; i++) {
      // 或者对应序号的MediaFormat
      MediaFormat format = extractor.getTrackFormat(i);
      // 获得MIME
      String mime = format.getString(MediaFormat.KEY_MIME);
      if (mime.startsWith("audio/")) {
        Log.d(TAG, "Extractor selected track format: " + mime);
        return i;
      }
    }
    return -1;
  }

  /**
   * 选择我们想要获取哪部分媒体数据，我们通过提取器来选择这些数据通道
   */
  private int selectVideoTrack(MediaExtractor extractor) {
    // 通道的个数
    int numTracks = extractor.getTrackCount();

    // Same scan as selectAudioTrack, but for the first video/ track.
    for (int i = 0; i < numTracks; i++) {
      // 或者对应序号的MediaFormat
      MediaFormat format = extractor.getTrackFormat(i);
      // 获得MIME
      String mime = format.getString(MediaFormat.KEY_MIME);
      if (mime.startsWith("video/")) {
        Log.d(TAG, "Extractor selected video track format: " + mime);
        return i;
      }
    }
    return -1;
  }

  public void init(boolean isUseMjpeg) {

    if (isUseMjpeg) {
      videoDecoder = new MjpegVideoDecoder();
    } else {
      videoDecoder = new DefaultVideoDecoder();
    }

    audioDecoder = new AudioDecoder();

    // Listener calls are posted to the UI thread, with the end-of-play notice delayed by 1000 ms;
    // positions reported here are what getCurrentPosition returns.
    videoDecoder.setPlayListener(
        new OnMediaPlayListener() {
          @Override
          public void onMediaCloudPlayUpdated(long l) {

          }

          @Override
          public void onMediaPlayChanged(boolean isPlaying) {
            if (onMjpegPlayerListener == null) {
              return;
            }
            if (isPlaying){
              ThreadUtils.runOnUiThread(()-> onMjpegPlayerListener.onPlaying());
            }else {
              ThreadUtils.runOnUiThreadDelayed(()-> onMjpegPlayerListener.onPlayEnd(),1000);
            }
          }

          @Override
          public void onMediaPlayFirstTimestamp(long i) {

          }

          @Override
          public void onMediaPlayUpdated(long i) {
            mCurrentPosition = i;

          }
        });
  }

  @Override
  public void onAudioData(AVFrames frames) {
    if (audioDecoder != null) {
      audioDecoder.addAudio(frames);
    }
  }

  @Override
  public void onVideoData(AVFrames frames) {
    // Runs on the reader's thread, so the visibility change is posted to the UI thread while the
    // frame still goes straight to the decoder.
    if (mTextureView.getVisibility() != View.VISIBLE) {
      ThreadUtils.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          mTextureView.setVisibility(View.VISIBLE);
        }
      });
    }
    if (videoDecoder != null) {
      videoDecoder.addVideo(frames);
    }
  }

  @Override
  public void pause() {
    if (videoDecoder != null) {
      videoDecoder.pause();
    }
    if (audioDecoder != null) {
      audioDecoder.pause();
    }
  }

  @Override
  public void play() {
    // A paused decoder is resumed together with the audio decoder without starting a new read
    // session.
    if (videoDecoder != null && videoDecoder.isVideoPause()) {
      videoDecoder.resume();
      audioDecoder.resume();
      return;
    }

    // Starting the reader begins a new session, which ends any earlier read loop and reopens the
    // file at the pending seek position.
    if (mp4FileReader != null) {
      mp4FileReader.start();
    }
    // If the view is still hidden, the decoder is not started here; the first video frame makes
    // the view visible.
    if (mTextureView.getVisibility() == View.VISIBLE) {
      videoDecoder.start();
    }
  }

  @Override
  public void release() {

  }

  @Override
  public void seekTo(int positionMs) {
    // Only the target is stored and the decoders' queued frames are cleared; the reader applies
    // the position when play next starts it.
    if (mp4FileReader != null) {
      mp4FileReader.seek(positionMs);
      mCurrentPosition = positionMs;
    }
    if (videoDecoder != null) {
      videoDecoder.clear();
    }
    if (audioDecoder != null) {
      audioDecoder.clear();
    }
  }

  public void setCodec(int codec) {
    mCodec = codec;
  }

  public void setDataSource(String path) {
    if (TextUtils.isEmpty(path)) {
      return;
    }

    mp4FileReader.setDataSource(path);
    // The duration is read once, here; an empty path leaves the previous source and duration in
    // place.
    mDuration = getDuration(path);
  }

  public void setOnMjpegPlayerListener(OnMjpegPlayerListener mjpegPlayerListener) {
    this.onMjpegPlayerListener = mjpegPlayerListener;
  }

  public void setTextureView(TextureView textureView) {
    this.mTextureView = textureView;
    // The decoders are bound to the view when its surface becomes available and stopped when it is
    // destroyed; returning false leaves releasing the SurfaceTexture to the caller.
    this.mTextureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
      @Override
      public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        videoDecoder.initMediaSync(mTextureView, mCodec);
        audioDecoder.start();
      }

      @Override
      public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

      }

      @Override
      public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        videoDecoder.stop();
        audioDecoder.stop();
        return false;
      }

      @Override
      public void onSurfaceTextureUpdated(SurfaceTexture surface) {

      }
    });
  }

  @Override
  public long getDuration() {
    return mDuration;
  }

  @Override
  public long getCurrentPosition() {
    return mCurrentPosition;
  }

  public interface OnMjpegPlayerListener {

    void onPlaying();

    void onPlayEnd();
  }
}
