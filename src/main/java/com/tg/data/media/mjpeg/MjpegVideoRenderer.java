/*
 * Plays MJPEG video inside ExoPlayer by extending its decoder-based video renderer. createDecoder
 * builds an MjpegDecoder and keeps it so that output-mode changes can be forwarded to it. Each
 * output buffer is drawn by decoding the JPEG bytes it carries in supplementalData into a Bitmap
 * and painting that onto the Surface.
 */
package com.tg.data.media.mjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Surface;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.decoder.DecoderException;
import com.google.android.exoplayer2.drm.ExoMediaCrypto;
import com.google.android.exoplayer2.video.DecoderVideoRenderer;
import com.google.android.exoplayer2.video.VideoDecoderInputBuffer;
import com.google.android.exoplayer2.video.VideoDecoderOutputBuffer;
import com.google.android.exoplayer2.video.VideoRendererEventListener;
import com.brirolin.base.toolkit.FileUtils;
import com.tg.appcommon.android.TgLogger;

import java.nio.ByteBuffer;

public class MjpegVideoRenderer extends DecoderVideoRenderer {

  private static final String TAG = "MjpegVideoRenderer";

  /**
   * Lengths of the input and output buffer arrays given to each new MjpegDecoder; the arrays start
   * with null elements.
   */
  private final int numInputBuffers = 4;
  private final int numOutputBuffers = 4;

  /**
   * Set by createDecoder and null until then, so setDecoderOutputMode has nothing to forward to
   * before the first decoder exists.
   */
  private MjpegDecoder decoder;

  protected MjpegVideoRenderer(long allowedJoiningTimeMs, @Nullable Handler eventHandler,
      @Nullable VideoRendererEventListener eventListener,
      int maxDroppedFramesCount) {
    super(allowedJoiningTimeMs, eventHandler, eventListener, maxDroppedFramesCount);
  }

  @Override
  protected void renderOutputBufferToSurface(VideoDecoderOutputBuffer outputBuffer,
      Surface surface) throws DecoderException {
    TgLogger.debugLegacy("MjpegVideoRenderer renderOutputBufferToSurface ");
    // The image bytes arrive in supplementalData; when it is null, nothing is drawn for this
    // frame.
    ByteBuffer byteBuffer = outputBuffer.supplementalData;
    if (byteBuffer != null) {
      int length = byteBuffer.capacity();
      byte[] bytes = new byte[length];
      byteBuffer.position(0);
      byteBuffer.get(bytes);
      final Paint paint = new Paint();
      FileUtils.appendBytesToExternal("map.mp3",bytes);
      // The buffer's full capacity is decoded as one image; decodeByteArray returns null for bytes
      // it cannot decode, and the frame is then skipped.
      Bitmap bmp = BitmapFactory.decodeByteArray(bytes, 0, length);
      if (bmp != null) {
        // The dirty rectangle and the destination rectangle both start at the origin and match the
        // bitmap size, so a 640x480 frame is drawn unscaled into the surface's top-left 640x480
        // area; a null source rect draws the whole bitmap.
        Rect mSrcRect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
        Canvas canvas = surface.lockCanvas(mSrcRect);
        synchronized (surface) {
          canvas.drawBitmap(bmp, null, mSrcRect, paint);
          surface.unlockCanvasAndPost(canvas);
        }

      }
    }
  }

  @Override
  protected void setDecoderOutputMode(int outputMode) {
    if (decoder != null) {
      decoder.setOutputMode(outputMode);
    }
  }

  @Override
  public int supportsFormat(Format format) throws ExoPlaybackException {
    // Only a MIME type containing audio is rejected, so other renderers take audio tracks; any
    // other format, including one with no MIME type, is reported as handled.
    if (format != null && !TextUtils.isEmpty(format.sampleMimeType)) {
      if (format.sampleMimeType.contains("audio")) {
        return FORMAT_UNSUPPORTED_TYPE;
      }
    }
    TgLogger.debugLegacy("MjpegVideoRenderer supportsFormat " + format.toString());
    return RendererCapabilities.create(FORMAT_HANDLED);
  }

  @Override
  protected MjpegDecoder createDecoder(Format format,
      @Nullable ExoMediaCrypto mediaCrypto)
      throws DecoderException {
    TgLogger.debugLegacy("MjpegVideoRenderer createDecoder");
    decoder = new MjpegDecoder(new VideoDecoderInputBuffer[numInputBuffers],
        new VideoDecoderOutputBuffer[numOutputBuffers]);
    return decoder;
  }

  @Override
  public String getName() {
    TgLogger.debugLegacy("MjpegVideoRenderer getName");
    return TAG;
  }

  @Override
  public void setPlaybackSpeed(float currentPlaybackSpeed, float targetPlaybackSpeed)
      throws ExoPlaybackException {
    super.setPlaybackSpeed(currentPlaybackSpeed, targetPlaybackSpeed);
  }
}
