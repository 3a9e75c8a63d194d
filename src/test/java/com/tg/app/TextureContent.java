package com.tg.app;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowNativeSurface;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

/**
 * What a device's window and compositor do for a TextureView, which Robolectric leaves out (it
 * gives a TextureView no surface and draws none of its content): a shown TextureView gets a
 * SurfaceTexture of its own size (give), a Surface made on it draws into that picture through
 * lockCanvas/unlockCanvasAndPost, and TextureView.getBitmap copies the picture. Use with
 * {@code @GraphicsMode(NATIVE) @Config(shadows = {TextureContent.SurfaceShadow.class, TextureContent.TextureViewShadow.class})}.
 * Every test that plays a camera's sound (AudioAI's native library BrirolinAi) or records
 * (mp4core) runs with exactly this configuration: a native library binds to one class loader, and
 * Robolectric gives each configuration its own, so these tests must share one.
 */
public final class TextureContent {
    private static final Map<SurfaceTexture, Buffer> BUFFERS = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<Long, Buffer> SURFACES = new ConcurrentHashMap<>();
    private static final AtomicLong IDS = new AtomicLong();

    private TextureContent() {
    }

    private static final class Buffer {
        final Bitmap bitmap;
        final ReentrantLock lock = new ReentrantLock();
        final WeakReference<TextureView> view;
        final WeakReference<SurfaceTexture> texture;

        Buffer(TextureView view, SurfaceTexture texture) {
            bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            this.view = new WeakReference<>(view);
            this.texture = new WeakReference<>(texture);
        }

        /**
         * A frame was posted: the view tells its listener when it next draws, on the main thread.
         */
        void posted() {
            new Handler(Looper.getMainLooper()).post(() -> {
                TextureView v = view.get();
                SurfaceTexture t = texture.get();
                if (v != null && t != null && v.getSurfaceTexture() == t && v.getSurfaceTextureListener() != null) {
                    v.getSurfaceTextureListener().onSurfaceTextureUpdated(t);
                }
            });
        }
    }

    /**
     * Gives each shown TextureView under view that has a listener and a size its SurfaceTexture
     * and tells the listener, as the window does when it first draws the view. True when any
     * TextureView has one.
     */
    public static boolean give(View view) {
        if (view instanceof TextureView) {
            TextureView texture = (TextureView) view;
            if (texture.isShown() && texture.getSurfaceTexture() == null && texture.getSurfaceTextureListener() != null
                    && texture.getWidth() > 0 && texture.getHeight() > 0) {
                SurfaceTexture surface = new SurfaceTexture(0);
                surface.setDefaultBufferSize(texture.getWidth(), texture.getHeight());
                BUFFERS.put(surface, new Buffer(texture, surface));
                texture.setSurfaceTexture(surface);
                texture.getSurfaceTextureListener().onSurfaceTextureAvailable(surface, texture.getWidth(), texture.getHeight());
            }
            return texture.getSurfaceTexture() != null;
        }
        boolean any = false;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                any |= give(((ViewGroup) view).getChildAt(i));
            }
        }
        return any;
    }

    /**
     * Draws what each shown TextureView under view holds into picture, at its place in the window
     * (the software drawing of the window leaves TextureViews out).
     */
    public static void drawInto(View view, Bitmap picture) {
        if (view instanceof TextureView && view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
            Bitmap content = ((TextureView) view).getBitmap();
            if (content != null) {
                int[] at = new int[2];
                view.getLocationInWindow(at);
                new Canvas(picture).drawBitmap(content, at[0], at[1], null);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                drawInto(((ViewGroup) view).getChildAt(i), picture);
            }
        }
    }

    /**
     * A Surface made on a SurfaceTexture that give() sized draws into that texture's picture.
     */
    @Implements(Surface.class)
    public static class SurfaceShadow extends ShadowNativeSurface {
        @RealObject
        private Surface surface;

        @Implementation
        protected static long nativeCreateFromSurfaceTexture(SurfaceTexture texture) {
            Buffer buffer = BUFFERS.get(texture);
            if (buffer == null) {
                return 0;
            }
            long id = -IDS.incrementAndGet();
            SURFACES.put(id, buffer);
            return id;
        }

        @Implementation
        protected static long nativeLockCanvas(long ptr, Canvas canvas, Rect dirty) {
            Buffer buffer = SURFACES.get(ptr);
            if (buffer == null) {
                return ShadowNativeSurface.nativeLockCanvas(ptr, canvas, dirty);
            }
            buffer.lock.lock();
            canvas.setBitmap(buffer.bitmap);
            return ptr;
        }

        @Implementation
        protected static void nativeRelease(long ptr) {
            if (ptr >= 0) {
                ShadowNativeSurface.nativeRelease(ptr);
            }
        }

        @Implementation
        protected static boolean nativeIsValid(long ptr) {
            return ptr < 0 ? SURFACES.containsKey(ptr) : ShadowNativeSurface.nativeIsValid(ptr);
        }

        @Override
        @Implementation
        protected void unlockCanvasAndPost(Canvas canvas) {
            long locked = ReflectionHelpers.getField(surface, "mLockedObject");
            Buffer buffer = SURFACES.get(locked);
            if (buffer == null) {
                super.unlockCanvasAndPost(canvas);
                return;
            }
            canvas.setBitmap(null);
            ReflectionHelpers.setField(surface, "mLockedObject", 0L);
            buffer.lock.unlock();
            buffer.posted();
        }

        @Override
        @Implementation
        protected void release() {
            long ptr = ReflectionHelpers.getField(surface, "mNativeObject");
            if (ptr < 0) {
                SURFACES.remove(ptr);
            }
            super.release();
        }
    }

    /**
     * TextureView.getBitmap copies the picture last posted to its SurfaceTexture.
     */
    @Implements(TextureView.class)
    public static class TextureViewShadow extends ShadowTextureView {
        @RealObject
        private TextureView view;

        @Implementation
        protected Bitmap getBitmap(Bitmap bitmap) {
            Buffer buffer = view.getSurfaceTexture() == null ? null : BUFFERS.get(view.getSurfaceTexture());
            if (bitmap != null && buffer != null) {
                buffer.lock.lock();
                try {
                    new Canvas(bitmap).drawBitmap(buffer.bitmap, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
                } finally {
                    buffer.lock.unlock();
                }
            }
            return bitmap;
        }
    }
}
