/*
 * Plays MJPEG video without MediaCodec: each frame is decoded to a Bitmap and painted onto a
 * Surface that wraps a TextureView's SurfaceTexture. initMediaSync creates that Surface, stores
 * the even display size and starts playback through the base class. videoSync decodes each frame,
 * scales it into the rectangle destRect computes for displayMode, draws it and records it. The
 * first decoded frame fixes the reported video size and the recorder's size.
 */
package com.tg.data.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.Surface;
import android.view.TextureView;

import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.AVFrames;

public class MjpegVideoDecoder extends VideoDecoder {
    // Scaling modes
    /**
     * Stretches the picture over the whole display area.
     */
    public static final int SIZE_STANDARD = 1;
    /**
     * Ensure the entire picture is displayed even if that results in some of
     * the Surface space not being used for the rendering.
     */
    public static final int SIZE_BEST_FIT = 4;
    /**
     * Use the entire Surface space even if that results in non-proportional
     * scaling of the picture.
     */
    public static final int SIZE_FULLSCREEN = 8;
    public static final int POSITION_UPPER_LEFT = 9;
    public static final int POSITION_UPPER_RIGHT = 3;
    public static final int POSITION_LOWER_LEFT = 12;
    public static final int POSITION_LOWER_RIGHT = 6;

    private Surface mSurface;

    private int displayMode = SIZE_STANDARD;

    private int videoWidth = 0;
    private int videoHeight = 0;

    public int IMG_WIDTH = 640;
    public int IMG_HEIGHT = 480;

    private PorterDuffXfermode mode = new PorterDuffXfermode(
            PorterDuff.Mode.DST_OVER);

    private Bitmap bmp = null;

    //Display area width and height
    private int dispWidth;
    private int dispHeight;


    /**
     * Only SIZE_BEST_FIT keeps the aspect ratio. For example, a 800x400 bitmap on 1000x1000 gives
     * Rect(0,250,1000,750), and on 1000x300 gives Rect(200,0,800,300). Any mode other than the
     * three constants gives null.
     */
    private Rect destRect(int bmpw, int bmph) {
        if (displayMode == SIZE_STANDARD) {
            return new Rect(0, 0, dispWidth, dispHeight);
        }

        if (displayMode == SIZE_BEST_FIT) {
            float bmpr = (float) bmpw / bmph;
            int drawablePartOfSurfaceHeight = (int) (dispWidth / bmpr);
            int drawablePartOfSurfaceWidth;
            if (drawablePartOfSurfaceHeight > dispHeight) {
                drawablePartOfSurfaceWidth = (int) (dispHeight * bmpr);
                drawablePartOfSurfaceHeight = dispHeight;
            } else {
                drawablePartOfSurfaceWidth = dispWidth;
            }

            // Center the scaled picture in the display area
            int tempx = dispWidth / 2 - drawablePartOfSurfaceWidth / 2;
            int tempy = dispHeight / 2 - drawablePartOfSurfaceHeight / 2;
            return new Rect(tempx, tempy, tempx + drawablePartOfSurfaceWidth, tempy + drawablePartOfSurfaceHeight);
        }
        if (displayMode == SIZE_FULLSCREEN) {
            return new Rect(0, 0, dispWidth, dispHeight);
        }
        return null;
    }

    /**
     * nCodecId is not used; MJPEG needs no codec selection.
     */
    private void initSurface(Surface s, int w, int h, int nCodecId) {
        mSurface = s;
        dispWidth = toEvenNumber(w);
        dispHeight = toEvenNumber(h);

        initThread();

        isInit = true;
        isStart = true;

        startVideo();
    }

    @Override
    public synchronized void initMediaSync(TextureView surface, int nCodecId) {
        super.initMediaSync(surface, nCodecId);
        TgLogger.infoWithProcess(getTag(),"nCodeId "+nCodecId);
        initSurface(new Surface(surface.getSurfaceTexture()),surface.getWidth()
                ,surface.getHeight(),nCodecId);
    }

    /**
     * Also releases the Surface initMediaSync made, after a frame being drawn on it; playback then
     * waits for the next initMediaSync.
     */
    @Override
    public void stop() {
        super.stop();
        isInit = false;
        // Locks on the base class's videoSyncThread before the release.
        synchronized (videoSyncThread) {
            if (mSurface != null) {
                mSurface.release();
            }
        }
    }

    @Override
    public void setDispWidth(int dispWidth) {
        this.dispWidth = toEvenNumber(dispWidth);
    }

    @Override
    public void setDispHeight(int dispHeight) {
        this.dispHeight = toEvenNumber(dispHeight);
    }

    @Override
    protected void videoSync(AVFrames frame) {
        Canvas c = null;
        Paint paint = new Paint();

        try {
            // decodeByteArray returns null for undecodable data, and such frames are skipped
            // without drawing or recording.
            Bitmap src = decodeByteArray(frame);
            if (src != null) {

                Rect dest = destRect(src.getWidth(), src.getHeight());
                // Only the first decoded frame sets the size and fires the format listener; later
                // size changes are not reported.
                if (videoWidth == 0) {
                    videoWidth = src.getWidth();
                    videoHeight = src.getHeight();
                    if (formatChangedListener != null) {
                        formatChangedListener.onMediaFormatChanged();
                    }
                }
                // Likewise set once, and pushed to the file recorder so recordings use the
                // stream's frame size.
                if (alignHight==0){
                    alignHight = src.getHeight();
                    alignWidth = src.getWidth();
                    VideoFileRecorder.getInstance().setWitdh(alignWidth);
                    VideoFileRecorder.getInstance().setHeight(alignHight);
                }
                // Only the destination rectangle is locked, so pixels outside it keep their
                // previous content.
                c = mSurface.lockCanvas(dest);

                synchronized (mSurface) {
                    c.drawBitmap(src, null, dest, paint);
                }
                recordFile(frame);
            }
        } finally {
            // The canvas is posted even when drawing throws, so the Surface is not left locked.
            if (c != null) {
                mSurface.unlockCanvasAndPost(c);
            }
        }
    }

    /**
     * Protected so that a subclass can replace the JPEG decoding.
     */
    protected Bitmap decodeByteArray(AVFrames frame) {
        return BitmapFactory.decodeByteArray(frame.getData(), 0, frame.getData().length);
    }

    @Override
    protected String getTag() {
        return "MjpegMedia";
    }

    @Override
    protected boolean isIFrame(AVFrames frames) {
        // Each JPEG frame decodes on its own, so every frame counts as a key frame.
        return true;
    }

    @Override
    public int getVideoWidth() {
        return videoWidth;
    }

    @Override
    public int getVideoHeight() {
        return videoHeight;
    }

}
