/*
 * Shows video on a TextureView and maps touch gestures to pinch zoom, panning, dragging the whole
 * view, or pan-tilt direction commands. setVideoSize fits the video's aspect ratio into the view
 * and stores the fitted content size and per-axis fit ratios. updateTransform combines those with
 * the current zoom and pan into the texture matrix, and clampPan keeps the pan inside the limits
 * from getMaxPan. A separate animated zoom path (animateZoom, applyScale) writes a plain centred
 * scale matrix and tracks its own targetZoom apart from the pinch zoom. onTouchEvent feeds each
 * event first to the gesture detector and then, only if that did not consume it, to the scale
 * detector.
 */
package com.tg.app.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.GestureDetectorCompat;

import com.alibaba.fastjson.JSON;
import com.zaldefen.view.PtzView;
import com.tg.appcommon.android.TgLogger;

import zoom.ZoomListener;

public class ZoomPanTextureView extends TextureView {
    public static final String TAG = "getEventDirection";
    /**
     * Per-axis ratio of the fitted content size to the view size, set by setVideoSize; it starts
     * at 1 on both axes until a video size is known.
     */
    private PointF fitZoom = new PointF(1.0f, 1.0f);
    /**
     * Content offset in pixels, kept within plus or minus getMaxPan() by clampPan after every
     * change.
     */
    private PointF pan = new PointF(0.0f, 0.0f);
    /**
     * Pinch zoom factor, clamped to [minZoom, maxZoom] by the scale listener; animateZoom never
     * changes it.
     */
    private float zoom = 1.0f;
    /**
     * Width of the video once fitted into the view, computed in setVideoSize; zero until that
     * runs.
     */
    private int contentWidth;

    private ScaleGestureDetector scaleDetector;
    private GestureDetectorCompat gestureDetector;
    private boolean isScaling;

    private int parentWidth;
    private int parentHeight;
    private float minZoom = 1f;
    private float maxZoom = 4f;
    private ZoomListener zoomListener;
    private boolean sendPtzCmd;
    private PtzView.PtzControlListener ptzListener;
    /**
     * Direction code of the current pan-tilt swipe, or -1 while no swipe direction has been sent.
     */
    private int ptzDirection = -1;
    private boolean dragEnabled = false;
    private int contentHeight;
    /**
     * Screen (raw) coordinates are kept because the view itself moves when dragged, so view-local
     * coordinates would shift under the finger.
     */
    private float lastRawX;
    private float lastRawY;
    private final float angleThreshold = 45;
    private ValueAnimator zoomAnimator;
    private float targetZoom = 1f;

    /**
     * Allowed pan is half of how far the zoomed content overflows the view on each axis, never
     * below 0; for example content 1000 wide at zoom 2 in a 1000-wide view gives (2000 - 1000) / 2
     * = 500.
     */
    private PointF getMaxPan() {
        int contentWidth = this.getWidth();
        int contentHeight = this.getHeight();
        float zoomedContentWidth = this.contentWidth * zoom;
        float zoomedContentHeight = this.contentHeight * zoom;
        int minx = Math.max(Math.round((zoomedContentWidth - contentWidth) / 2), 0);
        int miny = Math.max(Math.round((zoomedContentHeight - contentHeight) / 2), 0);
        return new PointF(minx, miny);
    }

    public void setPan(PointF pan) {
        this.pan = pan;
        this.clampPan();
        this.updateTransform();
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
        this.clampPan();
        this.updateTransform();
    }

    /**
     * Animates only the separate targetZoom path: each frame goes to applyScale, which replaces
     * the matrix with a centred scale and no pan. Without autoZoom the end scale is applied at
     * once.
     */
    public void animateZoom(float start, float end, int duration, boolean autoZoom){
        TgLogger.debug(TAG, "analogZoom endZoom:" + end+" " + JSON.toJSONString(autoZoom));
        // A request for the zoom already targeted does nothing, so repeated calls do not restart
        // the animation.
        if (targetZoom == end) return;
        if (autoZoom) {
            // A running animation is stopped before a new one starts, so two animators never write
            // the matrix at the same time.
            if (zoomAnimator != null && zoomAnimator.isRunning()){
                zoomAnimator.pause();
                zoomAnimator.cancel();
            }
            zoomAnimator = ValueAnimator.ofFloat(start, end);
            zoomAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationEnd(@NonNull Animator animation) {
                    // When zooming back to 1, the full fit-and-pan transform is rebuilt, because
                    // applyScale left only a bare scale matrix.
                    if (targetZoom == 1.0f) {
                        updateTransform();
                    }
                }

                @Override
                public void onAnimationCancel(@NonNull Animator animation) {

                }

                @Override
                public void onAnimationRepeat(@NonNull Animator animation) {

                }
            });
            zoomAnimator.addUpdateListener(this::onZoomAnimationUpdate);
            zoomAnimator.setDuration(duration);
            zoomAnimator.start();
        }else {
            applyScale(end);
        }
        // targetZoom is recorded after the animation starts, so the early-return check above
        // compares against the previous target.
        targetZoom = end;
    }

    /**
     * Starts from the last target rather than the scale on screen, so a new call during an
     * animation jumps to that target first.
     */
    public void zoomTo(float zoom, int duration, boolean isAutoZoom) {
        if (targetZoom == zoom) return;
        this.animateZoom(targetZoom, zoom, duration, isAutoZoom);
    }


    public void setZoomRange(float minZoom, float maxZoom) {
        this.minZoom = minZoom;
        this.maxZoom = maxZoom;
    }

    public void setZoomAndPan(float zoom, PointF pan) {
        this.zoom = zoom;
        this.pan = pan;
        this.clampPan();
        this.updateTransform();
    }


    public void panTo(float xpan, float ypan) {
        this.setPan(new PointF(xpan, ypan));
    }


    public void setZoomWithPan(float zoom, float xPan, float yPan) {
        PointF newPan = new PointF(xPan, yPan);
        this.setZoomAndPan(zoom, newPan);
    }

    /**
     * Moves the whole view through its translation, not its content; each axis delta is set to 0
     * when it would push further past a limit.
     */
    public void dragBy(float dx, float dy) {
        float left = getLeft() + getTranslationX();
        float top = getTop() + getTranslationY();
        float bottom = getBottom() + getTranslationY();

        // Stops leftward moves once the left edge is already off the left side.
        if (left < 0 && dx < 0) dx = 0;
        // Stops rightward moves once the view has been shifted right of its laid-out position.
        if (getTranslationX() > 0 && dx > 0) dx = 0;

        if (top < 0 && dy < 0) dy = 0;
        if (getParent() instanceof View) {
            View parent = (View) getParent();
            // Stops downward moves once the bottom edge is below the parent's height; there is no
            // such check when the parent is not a View.
            if (parent.getHeight() < bottom && dy > 0) {
                dy = 0;
            }
        }
        setTranslationX(getTranslationX() + dx);
        setTranslationY(getTranslationY() + dy);
        invalidate();
    }


    /**
     * Fits the video inside the view while keeping its aspect ratio; for example 1920x1080 in a
     * 1080x1920 view gives a factor of 0.5625, a fitHeight of 607, content 1080x607 and fitZoom of
     * (1, about 0.316).
     */
    public void setVideoSize(int videoWidth, int videoHeight) {
        // Ignored during a pinch so that the content size and fit ratios stay fixed while the
        // gesture uses them.
        if (isScaling) return;
        float factor = videoHeight / (float) videoWidth;
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        int fitHeight = (int) (viewWidth * factor);
        // If the full-width fit leaves room vertically, the width is kept and the height shrinks;
        // otherwise the height fills the view and the width is derived from it.
        if (viewHeight > fitHeight) {
            contentWidth = viewWidth;
            contentHeight = fitHeight;
        } else {
            contentWidth = (int) (viewHeight / factor);
            contentHeight = viewHeight;
        }
        TgLogger.debug(TAG, "Zoom fitHeight " + contentHeight+" videoWidth:"+videoWidth+" videoHeight: "+videoHeight);
        TgLogger.debug(TAG, "Zoom fitHeight " + contentHeight+" viewWidth:"+viewWidth+" viewHeight: "+viewHeight);
        fitZoom.x = contentWidth / (float) viewWidth;
        fitZoom.y = contentHeight / (float) viewHeight;
        updateParentSize();
        // Each new video size resets the zoom to 1 and the pan to 0.
        setZoomWithPan(1.0f, 0, 0);
    }


    public ZoomPanTextureView(Context context) {
        super(context);
        initDetectors(context);
    }

    public ZoomPanTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDetectors(context);
    }

    public ZoomPanTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDetectors(context);
    }

    /**
     * Builds the texture matrix from fitZoom times zoom on each axis, scaled about the view
     * centre; a non-zero pan also resizes the layout to the zoomed size before translating.
     */
    private void updateTransform() {
        int width = getWidth();
        int height = getHeight();
        Matrix matrix = new Matrix();
        float x = fitZoom.x * zoom;
        float y = fitZoom.y * zoom;
        TgLogger.infoWithProcess(TAG, "Zoom width zoom: " + zoom
                + " fitZoom.x: " + fitZoom.x + " fitZoom.y:" + fitZoom.y + " zoom.x: " + x + " zoom.y: " + y);
        int zoomedInWidth = (int) (contentWidth * x);
        int zoomedInHeight = (int) (contentHeight * y);
        float panX = pan.x;
        float panY = pan.y;
        // Axes whose content size equals the cached parent size keep the raw scale; otherwise
        // zoomed content that still fits the parent is drawn unscaled and unpanned on that axis.
        if (contentWidth != parentWidth) {
            if (zoomedInWidth <= parentWidth) {
                panX = 0;
                x = 1;
            } else {
                // Zoomed content larger than the parent is scaled relative to the view's own size,
                // e.g. zoomedInWidth 2000 over a width of 1000 gives 2.
                x = zoomedInWidth * 1.0f / (width);
            }
        }
        if (contentHeight != parentHeight) {
            if (zoomedInHeight <= parentHeight) {
                panY = 0;
                y = 1;
            }else {
                y = zoomedInHeight * 1.0f / (height);
            }
        }

        // A target above 1 left by animateZoom is folded into this matrix so that a rebuild does
        // not drop the animated scale.
        if (targetZoom > 1.0f){
            x *= targetZoom;
            y *= targetZoom;
        }

        matrix.postScale(x, y, width / 2, height / 2);
        // The layout is resized only when the stored pan is non-zero, so at pan (0,0) the view
        // keeps its current size.
        if (pan.x != 0 || pan.y != 0) {
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = zoomedInHeight;
            layoutParams.width = zoomedInWidth;
            setLayoutParams(layoutParams);
            matrix.postTranslate(panX, panY);
        }
        setTransform(matrix);
        invalidate();
    }


    /**
     * Parent size is cached because updateTransform compares content against it; it keeps its old
     * values while the view has no parent.
     */
    private void updateParentSize() {
        View parent = (ViewGroup) getParent();
        if (parent != null) {
            parentWidth = parent.getWidth();
            parentHeight = parent.getHeight();
        }
    }

    /**
     * Clamps each axis independently into [-max, max]; an axis with no overflow is forced to 0.
     */
    private void clampPan() {
        PointF maxPan = getMaxPan();
        if (maxPan.x == 0) {
            pan.x = 0;
        } else {
            if (pan.x < -maxPan.x) {
                pan.x = -maxPan.x;
            } else if (pan.x > maxPan.x) {
                pan.x = maxPan.x;
            }
        }
        if (maxPan.y == 0) {
            pan.y = 0;
        } else {
            if (pan.y < -maxPan.y) {
                pan.y = -maxPan.y;
            } else if (pan.y > maxPan.y) {
                pan.y = maxPan.y;
            }
        }
    }

    private void initDetectors(Context context) {
        gestureDetector = new GestureDetectorCompat(context, new GestureListener());
        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    private void onZoomAnimationUpdate(ValueAnimator va) {
        float update = (float) va.getAnimatedValue();
        applyScale(update);
    }

    /**
     * Replaces the whole matrix with a uniform scale about the view centre, dropping any fit ratio
     * or pan.
     */
    private void applyScale(float update) {
        int width = getWidth();
        int height = getHeight();
        Matrix matrix = new Matrix();
        matrix.postScale(update, update, width / 2, height / 2);
        setTransform(matrix);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent size is refreshed on each measure so it follows layout changes before the
        // next transform.
        updateParentSize();
    }

    /**
     * Uses the view centre as the focus origin so that pan and focus share the same centred
     * coordinates.
     */
    private class ScaleListener implements ScaleGestureDetector.OnScaleGestureListener {

        private float startScale = 1.0f;
        private PointF focusStart = new PointF();

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // startScale is fixed when the gesture begins, so the detector's factor is applied to
            // the zoom from the gesture start, then clamped to the allowed range.
            float tempScale = (startScale * detector.getScaleFactor());
            tempScale = Math.max(minZoom, Math.min(tempScale, maxZoom));
            // When clamping leaves the zoom unchanged, no pan is recomputed and the listener is
            // not called.
            if (tempScale == zoom) {
                return false;
            } // we made no progress

            PointF tempFocus = new PointF(detector.getFocusX() - focusStart.x,detector.getFocusY() - focusStart.y);
            // Converts the finger focus into unzoomed content coordinates under the current pan
            // and zoom.
            PointF prevContentFocus = new PointF(
                    (tempFocus.x - pan.x) / zoom,
                    (tempFocus.y - pan.y) / zoom
            );

            // Picks a pan that keeps the same content point under the fingers: at zoom 1, pan 0
            // and a focus offset of 100, a new scale of 2 gives 100 - 100 * 2 = -100, before
            // clamping.
            final float newPanX = tempFocus.x - (prevContentFocus.x * tempScale);
            final float newPanY = tempFocus.y - (prevContentFocus.y * tempScale);
            setZoomWithPan(tempScale, newPanX, newPanY);
            if (zoomListener != null) {
                zoomListener.onZoomChanged(tempScale);
            }

            // Returning false tells ScaleGestureDetector to keep accumulating its factor from the
            // last accepted event, which fits the start-relative scale used above.
            return false;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // Set so that setVideoSize ignores size changes mid-gesture; it is cleared in
            // onScaleEnd.
            isScaling = true;
            startScale = zoom;
            focusStart.x = getWidth() / 2;
            focusStart.y = getHeight() / 2;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            isScaling = false;
        }
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (zoomListener != null) zoomListener.onZoomStateChanged(false);
            return super.onSingleTapConfirmed(e);
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown is what lets the detector go on to report scrolls and
            // taps for this gesture.
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only single-finger scrolls are handled; multi-finger moves are left to the scale
            // detector.
            if (e2.getPointerCount() == 1) {
                if (zoom > 1.0f) {
                    // The distance arguments are the previous position minus the current one, so
                    // they are subtracted to make the content follow the finger.
                    panTo(pan.x - distanceX, pan.y - distanceY);
                    return true;
                }
                else if (zoom == 1.0f && ptzListener!=null){
                    int direction = getSwipeDirection(e1, e2);
                    // The first resolved direction starts a move; a later different direction
                    // sends stop and then the new move, and the same direction sends nothing more.
                    if (ptzDirection == -1) {
                        ptzDirection = direction;
                        ptzListener.onPtzMove(ptzDirection);
                    } else if (direction != ptzDirection) {
                        ptzDirection = direction;
                        ptzListener.onPtzStop();
                        ptzListener.onPtzMove(ptzDirection);
                    }
                }
            }
            return false;
        }
    }

    public void setDrag(boolean enable) {
        dragEnabled = enable;
    }


    public void setOnPtzControlTouchListener(PtzView.PtzControlListener listener) {
        this.ptzListener = listener;
    }


    public void setOnZoomViewListener(ZoomListener listener) {
        this.zoomListener = listener;
    }

    /**
     * At zoom 1 it tracks raw positions to finish pan-tilt swipes and to drag the view; it always
     * returns true so the whole gesture keeps arriving here.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (zoom == 1f) {
            float currentRawX = event.getRawX();
            float currentRawY = event.getRawY();
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (ptzListener != null) {
                    // On release, if commands were enabled through setSendPTZCmd the move is
                    // stopped; otherwise the gathered direction is passed to onPtzStart. Both
                    // paths clear the state.
                    if (sendPtzCmd)  ptzListener.onPtzStop();
                    else ptzListener.onPtzStart(ptzDirection);
                    sendPtzCmd = false;
                    ptzDirection = -1;
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (ptzListener != null) {
                    // On cancel a stop is sent only if a direction was reported, and nothing is
                    // started.
                    if (ptzDirection != -1) ptzListener.onPtzStop();
                    sendPtzCmd = false;
                    ptzDirection = -1;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                float deltaX = currentRawX - lastRawX;
                float deltaY = currentRawY - lastRawY;
                // Dragging the view is used only when no pan-tilt listener is set and dragging has
                // been enabled.
                if (ptzListener == null && dragEnabled) {
                    dragBy(deltaX, deltaY);
                }
            }
            lastRawX = currentRawX;
            lastRawY = currentRawY;
        }
        // Because of short-circuit evaluation the scale detector sees an event only when the
        // gesture detector did not consume it.
        if (!gestureDetector.onTouchEvent(event) && !scaleDetector.onTouchEvent(event)) {
            super.onTouchEvent(event);
        }

        return true;
    }

    public void setSendPTZCmd(boolean enable) {
        sendPtzCmd = enable;
    }

    /**
     * @param e1 touch down
     * @param e2 touch move
     * @return The direction of e1 pointing to e2
     */
    private int getSwipeDirection(MotionEvent e1, MotionEvent e2) {
        // The angle is atan of dx over dy in degrees, moved into [0, 180); moves under 15 px on
        // both axes give -1. For example dx 10, dy 20 gives about 26.6 and returns 1; dx 20, dy 10
        // gives about 63.4 and returns 3; dx 20, dy -20 gives -45 then 135 and returns 2.
        float x1 = e1.getX();
        float y1 = e1.getY();
        float x2 = e2.getX();
        float y2 = e2.getY();
        // 计算角度
        double angle = Math.toDegrees(Math.atan((x2 - x1) / (y2 - y1)));
        // A dy of 0 makes the float division infinite, so atan gives plus or minus 90 and this
        // adjustment yields 90.
        if (angle < 0) {
            angle += 180;
        }
        // 小于15个像素移动无效
        if (Math.abs(x2 - x1) < 15 && Math.abs(y2 - y1) < 15)
            return -1;

        // 判断方向
        if (x2 > x1) { //向右
            if (angle < angleThreshold) { // 向下
                return 1;
            } else if (angle >= angleThreshold && angle < 135) { // 向右
                return 3;
            } else if (angle >= 135 && angle < 225) { // 向上
                return 2;
            } else {
                return -1;
            }
        } else if (x2 < x1) { // 向左
            if (angle < angleThreshold) { // 向上
                return 2;
            } else if (angle >= angleThreshold && angle < 135) { // 向左
                return 6;
            } else if (angle >= 135 && angle < 225) { // 向下
                return 1;
            } else {
                return -1;
            }
        } else { // x2 == x1
            if (y2 > y1) { // 向下
                return 1;
            } else if (y2 < y1) { // 向上
                return 2;
            } else {
                return -1;
            }
        }
    }
}
