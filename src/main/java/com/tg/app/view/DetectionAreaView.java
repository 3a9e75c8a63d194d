/*
 * An Android view that lets the user draw and edit polygonal detection areas and export them as
 * bytes. All areas sit in one flat list, where a point whose x and y are both -1 ends an area.
 * Only the run after the last separator can be edited, and getLastList hands back those same point
 * objects, so moving them moves the stored points. Taps add vertices: they are appended until
 * there are three, then placed on the edge that findInsertPosition picks. Drags move one vertex
 * or, when the touch starts inside the area, the whole area, and touch edits invalidate the view
 * and notify the change listener. setPoints and getPolygonsData convert between view pixels and
 * coordinates scaled to coordScale over the view's width and height.
 */
package com.tg.app.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GestureDetectorCompat;

import com.brirolin.base.toolkit.DensityUtil;
import com.tg.app.R;
import com.tg.appcommon.android.ByteUtils;
import com.tg.appcommon.android.TgLogger;
import com.tg.data.http.entity.DetectionPoint;

import java.math.BigDecimal;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DetectionAreaView extends View {
    private static final String TAG = "DetectionAreaView";
    /**
     * Hit half-size in pixels for grabbing a vertex, radius of the drawn handles, and the margin
     * isNearEdge keeps from the view borders.
     */
    private static final int POINT_RADIUS = 30;
    /**
     * Flat list of all areas in order, split by separator points. Each point keeps int x/y for hit
     * tests and drawing, and float dx/dy for the exported position.
     */
    List<DetectionPoint> points = new ArrayList<>();
    /**
     * 绘制检测区域的边
     */
    private Paint strokePaint;
    /**
     * 虚线
     */
    private Paint dashPaint;
    /**
     * 手势处理
     */
    private GestureDetectorCompat gestureDetector;

    /**
     * 检测区域颜色
     */
    int areaColor = Color.parseColor("#FB5D43");
    /**
     * True while a vertex grabbed in onDown is being dragged. It is cleared on finger up, when a
     * second pointer arrives, or when the dragged vertex is dropped outside the view.
     */
    boolean drawing = true;
    /**
     * Set in onDown when the touch lands inside the editable area without hitting a vertex;
     * onScroll then moves the whole area.
     */
    boolean insideArea = false;
    /**
     * Full-scale value for exported coordinates: a pixel position is multiplied by this and
     * divided by the view size, so width and height each map onto 0..10000.
     */
    float coordScale = 10000.0f;
    /**
     * View size filled by updateSize, with a fallback before layout; only isNearEdge reads it.
     */
    private int cachedWidth = 0;
    private int cachedHeight = 0;
    /**
     * 多边形面积改变监听器
     */
    private DetectionAreaChangeListener changeListener;

    public DetectionAreaView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public DetectionAreaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetectionAreaView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Walks back from the end until a separator, then reverses, so the editable area comes back in
     * stored order. The list is new but holds the stored point objects. Example: [A,B,S,C,D] gives
     * [C,D]; with no separator the whole list comes back.
     */
    private List<DetectionPoint> getLastList() {
        List<DetectionPoint> list = new ArrayList<>();
        for (int i = points.size() - 1; i > -1; i--) {
            DetectionPoint point = points.get(i);
            if (point.x == -1 && point.y == -1) {
                break;
            }
            list.add(point);
        }
        List<DetectionPoint> result = new ArrayList<>();
        for (int i = list.size() - 1; i > -1; i--) {
            result.add(list.get(i));
        }
        return result;
    }

    /**
     * Draws points[start, size) as one area: solid edges between consecutive points, a dashed edge
     * from the last point back to the first, then the path filled at alpha 76 of 255. An empty
     * range draws nothing, and one point only adds a moveTo. The path is reset at the end so
     * drawAreas can reuse it for the next area.
     */
    private void drawArea(@NonNull Canvas canvas, Path path, List<DetectionPoint> points, int start, int size) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(areaColor);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAlpha(76);
        if (size > start) {
            for (int i = start; size > i; i++) {
                DetectionPoint point = points.get(i);
                if (i == start) {
                    path.moveTo(point.x, point.y);
                } else {
                    path.lineTo(point.x, point.y);
                }
                if (i > start) {
                    DetectionPoint lastPoint = points.get(i - 1);
                    // 绘制边
                    canvas.drawLine(lastPoint.x, lastPoint.y, point.x, point.y, strokePaint);

                    // 虚线
                    if (i == size - 1) {
                        DetectionPoint startPoint = points.get(start);
                        canvas.drawLine(point.x, point.y, startPoint.x, startPoint.y, dashPaint);
                    }
                }
            }
            canvas.drawPath(path, paint);
            path.close();
            path.reset();
        }
    }

    /**
     * 初始化控件
     *
     * @param context [Context]
     */
    private void init(Context context) {
        // Both paints use the area colour and a 10px width; the dash pattern is 5px on and 5px
        // off.
        gestureDetector = new GestureDetectorCompat(context, new TouchGestureListener());
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(areaColor);
        strokePaint.setStrokeWidth(10);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        dashPaint = new Paint();
        dashPaint.setColor(areaColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(10);
        dashPaint.setPathEffect(new DashPathEffect(new float[]{5, 5}, 1));
    }

    /**
     * 片段区域类
     */
    static class Segment {
        DetectionPoint start;
        DetectionPoint end;

        public Segment(DetectionPoint start, DetectionPoint end) {
            this.start = start;
            this.end = end;
        }
    }

    /**
     * Reports a crossing only when each segment's endpoints fall on opposite sides of the other's
     * line. Segments sharing an endpoint never count, so neighbouring polygon edges are not
     * crossings. Example: (0,0)-(10,10) against (0,10)-(10,0) gives -100 and 100 in the first test
     * and 100 and -100 in the second, so both differ and they intersect.
     */
    private boolean segmentsIntersect(Segment s1, Segment s2) {
        // 检查两条线段的端点是否相同，以避免共线情况
        if (isSamePoint(s1.start, s2.start) || isSamePoint(s1.start, s2.end) || isSamePoint(s1.end, s2.start) || isSamePoint(s1.end, s2.end)) {
            return false;
        }

        boolean d1 = crossSign(s1.start, s2.start, s2.end) != crossSign(s1.end, s2.start, s2.end);
        boolean d2 = crossSign(s1.start, s1.end, s2.start) != crossSign(s1.start, s1.end, s2.end);
        return d1 && d2;
    }

    /**
     * 计算两个向量叉积的符号。判断点和平面关系
     */
    private boolean crossSign(DetectionPoint a, DetectionPoint b, DetectionPoint c) {
        // Cross product of (a - c) and (b - c). Only a strictly positive value returns true, so a
        // collinear point (zero) is grouped with the negative side.
        int cross = (a.x - c.x) * (b.y - c.y) - (b.x - c.x) * (a.y - c.y);
        return cross > 0;
    }

    private boolean isSamePoint(DetectionPoint a, DetectionPoint b) {
        return a.x == b.x && a.y == b.y;
    }

    /**
     * Draws a handle at each non-separator point. All handles share one gradient shader that spans
     * 60px diagonally and mirrors beyond that.
     */
    private void drawCircles(Canvas canvas, List<DetectionPoint> points) {
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 60, 60, Color.WHITE, Color.parseColor("#F5F8FF"), Shader.TileMode.MIRROR));
        //noinspection ForLoopReplaceableByForEach
        for (Iterator<DetectionPoint> iterator = points.iterator(); iterator.hasNext(); ) {
            DetectionPoint point = iterator.next();
            if (point.x == -1 && point.y == -1) {
                continue;
            }
            canvas.drawCircle(point.x, point.y, POINT_RADIUS, paint);
        }
    }

    /**
     * 寻找最近点，按两种策略
     */
    private int findInsertPosition(DetectionPoint newPoint, List<DetectionPoint> polygon) {
        // Returns the index in polygon of the vertex before which the new point goes, or -1 to
        // append it after the last vertex, which puts it on the closing edge from last back to
        // first.
        int bestIndex = -1;
        double minDistance = Double.MAX_VALUE;
        // 识别是不是边
        int onEdgeIndx = findOnEdge(newPoint, polygon);
        if (onEdgeIndx != -1) {
            return onEdgeIndx;
        }
        // 策略 1: 检查任意边、是最佳插入位置
        minDistance = Math.sqrt(Math.pow(newPoint.x - polygon.get(0).x, 2) + Math.pow(newPoint.y - polygon.get(0).y, 2)) +
                Math.sqrt(Math.pow(newPoint.x - polygon.get(polygon.size() - 1).x, 2) + Math.pow(newPoint.y - polygon.get(polygon.size() - 1).y, 2));
        // Each edge is scored by the sum of the new point's distances to its two ends. The
        // starting score is the closing edge's, so bestIndex stays -1 when no open edge beats it.
        for (int i = 0; i < polygon.size() - 1; i++) {
            double distance = Math.sqrt(Math.pow(newPoint.x - polygon.get(i).x, 2) + Math.pow(newPoint.y - polygon.get(i).y, 2)) +
                    Math.sqrt(Math.pow(newPoint.x - polygon.get(i + 1).x, 2) + Math.pow(newPoint.y - polygon.get(i + 1).y, 2));
            if (distance < minDistance) {
                minDistance = distance;
                bestIndex = i;
            }
        }
        // When the closing edge wins, the point is appended unless its two new segments cross
        // another edge. In that case the lower-scoring of edge 0-1 and edge (size-2)-(size-1) is
        // tried, with the other as fallback if it crosses too. Returning 1 inserts between
        // vertices 0 and 1; returning size-1 inserts between size-2 and size-1.
        if (bestIndex == -1) {
            if (crossesPolygon(newPoint, polygon, polygon.size() - 1)) {
                double secondDistance = Math.sqrt(Math.pow(newPoint.x - polygon.get(0).x, 2) + Math.pow(newPoint.y - polygon.get(0).y, 2)) +
                        Math.sqrt(Math.pow(newPoint.x - polygon.get(1).x, 2) + Math.pow(newPoint.y - polygon.get(1).y, 2));
                double endDistance = Math.sqrt(Math.pow(newPoint.x - polygon.get(polygon.size() - 2).x, 2) + Math.pow(newPoint.y - polygon.get(polygon.size() - 2).y, 2)) +
                        Math.sqrt(Math.pow(newPoint.x - polygon.get(polygon.size() - 1).x, 2) + Math.pow(newPoint.y - polygon.get(polygon.size() - 1).y, 2));

                if (secondDistance < endDistance) {
                    if (crossesPolygon(newPoint, polygon, 0)) {
                        return polygon.size() - 1;
                    }
                    return 1;
                }

                if (crossesPolygon(newPoint, polygon, polygon.size() - 2)) {
                    return 1;
                }
                return polygon.size() - 1;
            }
            return -1;
        }

        // The best edge, bestIndex to bestIndex+1, has no crossing, so insert before bestIndex+1.
        if (!crossesPolygon(newPoint, polygon, bestIndex)) {
            return bestIndex + 1;
        } else {
            // 策略 2: 优先选择顶点，只有在处理自交且策略 1 插入点无效的情况下使用
            int nextIndex = bestIndex + 1;
            // Otherwise the following edge (bestIndex+1 to bestIndex+2, wrapping) is compared with
            // the preceding edge (compareIndex to bestIndex) using the same distance score.
            int bestIndexOne = nextIndex % polygon.size();
            int afterNextIndex = bestIndex + 2;
            int bestIndexTwo = afterNextIndex % polygon.size();
            double minDistance2 = Math.sqrt(Math.pow(newPoint.x - polygon.get(bestIndexOne).x, 2) + Math.pow(newPoint.y - polygon.get(bestIndexOne).y, 2)) +
                    Math.sqrt(Math.pow(newPoint.x - polygon.get(bestIndexTwo).x, 2) + Math.pow(newPoint.y - polygon.get(bestIndexTwo).y, 2));
            int compareIndex = (bestIndex - 1 + polygon.size()) % polygon.size();
            if (minDistance2 < Math.sqrt(Math.pow(newPoint.x - polygon.get(bestIndex).x, 2) + Math.pow(newPoint.y - polygon.get(bestIndex).y, 2)) +
                    Math.sqrt(Math.pow(newPoint.x - polygon.get(compareIndex).x, 2) + Math.pow(newPoint.y - polygon.get(compareIndex).y, 2))) {
                // The following edge is used if splitting it crosses nothing. The index wraps, so
                // 0 means insert before the first vertex.
                if (!crossesPolygon(newPoint, polygon, nextIndex)) {
                    return afterNextIndex % polygon.size();
                }
            } else {
                // If the preceding edge crosses as well, the point is appended.
                if (crossesPolygon(newPoint, polygon, compareIndex)) {
                    return -1;
                }
            }
        }
        // Every remaining case inserts before bestIndex, on the preceding edge.
        return bestIndex;
    }

    /**
     * 判断是否在边上
     */
    private boolean isOnSegment(DetectionPoint start, DetectionPoint end, DetectionPoint point) {
        // Exact integer test: x and y must each lie between the endpoints, and the cross product
        // must be zero. Example: (5,5) on (0,0)-(10,10) gives 5+5=10 twice and 50 == 50. A tap one
        // pixel off a sloped edge fails.
        if (Math.abs(point.x - start.x) + Math.abs(point.x - end.x) != Math.abs(start.x - end.x)) {
            return false;
        }
        if (Math.abs(point.y - start.y) + Math.abs(point.y - end.y) != Math.abs(start.y - end.y)) {
            return false;
        }
        return (start.x - end.x) * (point.y - end.y) == (point.x - end.x) * (start.y - end.y);
    }

    private int findOnEdge(DetectionPoint newPoint, List<DetectionPoint> polygon) {
        // Edge i to i+1 returns i+1, so the caller inserts between those vertices. The closing
        // edge returns 0, which inserts before the first vertex, between last and first in the
        // ring.
        for (int i = 0; i < polygon.size() - 1; i++) {
            if (isOnSegment(polygon.get(i), polygon.get(i + 1), newPoint)) {
                return i + 1;
            }
        }
        if (isOnSegment(polygon.get(polygon.size() - 1), polygon.get(0), newPoint)) {
            return 0;
        }
        return -1;
    }


    private void drawAreas(@NonNull Canvas canvas, Path path, List<DetectionPoint> list) {
        // Splits the flat list at separators and draws each run. Example: [A,B,C,S,D,E,F] draws
        // indices 0..2 when the separator at 3 is reached, then at the last index draws 4..6,
        // including that last point.
        int start = 0;
        int size = list.size();
        for (int i = 0; size > i; i++) {
            if (i == size - 1) {
                drawArea(canvas, path, list, start, size);
                break;
            }
            DetectionPoint point = list.get(i);
            if (point.x == -1 && point.y == -1) {
                drawArea(canvas, path, list, start, i);
                start = i + 1;
            }
        }
    }


    /**
     * 检查一个点与多边形任一边是否有交叉
     *
     * @param newPoint [DetectionPoint]
     * @param polygon  [List<DetectionPoint>]
     * @param index    [Int]
     * @return [Boolean]
     */
    private boolean crossesPolygon(DetectionPoint newPoint, List<DetectionPoint> polygon, int index) {
        // Tests the two segments that would replace edge index to index+1 (vertex index to the new
        // point, and the new point to vertex index+1) against the other edges of the ring.
        int size = polygon.size();
        Segment newSegmentOne = new Segment(
                polygon.get(index % size), newPoint);
        Segment newSegmentTwo = new Segment(
                newPoint, polygon.get((index + 1) % size));
        // i starts at index+1. The ++i in the body steps to each edge's end, and the update wraps
        // it, so only the edge being split is skipped. Example: size 4 and index 3 check edges
        // 0-1, 1-2 and 2-3.
        for (int i = index + 1; i != index; i = i % (size)) {
            Segment edge = new Segment(polygon.get(i % size), polygon.get(++i % size));
            if (segmentsIntersect(newSegmentOne, edge) || segmentsIntersect(newSegmentTwo, edge)) {
                return true; // 如果一边有交叉，返回 true
            }
        }
        return false; // 所有边都不交叉
    }


    /**
     * 四舍五入计算为整数
     *
     * @param num 要四舍五入的数字
     * @return 返回int类型的数字
     */
    private int roundToInt(float num) {
        // BigDecimal takes the float's exact value and rounds half up, i.e. away from zero on
        // ties: 2.5 gives 3 and -2.5 gives -3.
        return new BigDecimal(num).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
    }

    // 设置检测区域偏移坐标
    private void addOffsetPoint(int x, int y) {
        // Appends a point offset by (x, y) pixels from the view centre, using integer halves of
        // the size. Before layout the width falls back to screen width minus 20dp and the height
        // to the detection_area_height dimension. dx/dy are set equal to x/y.
        DetectionPoint point = new DetectionPoint();
        int width = getWidth();
        int height = getHeight();
        // 如果视图布局还没有加载完成
        if (width == 0) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            width = metrics.widthPixels - DensityUtil.dpToPx(getContext(), 20.0F);
        }

        if (height == 0) {
            height = (int) getContext().getResources().getDimension(R.dimen.detection_area_height);
        }

        point.x = (width / 2) + x;
        point.y = (height / 2) + y;
        point.dx = point.x;
        point.dy = point.y;
        points.add(point);
    }

    private boolean hasSelfIntersection(List<DetectionPoint> list) {
        // Checks every pair of edges of the closed ring, including last back to first. Adjacent
        // pairs share a vertex and are rejected by segmentsIntersect, so only non-neighbouring
        // edges can report a crossing.
        int size = list.size();
        for (int i = 0; i < size; i++) {
            for (int j = i + 1; j < size; j++) {
                DetectionPoint start1 = list.get(i);
                DetectionPoint end1 = list.get((i + 1) % size); // 循环线段的最后一个点连接回第一个点
                DetectionPoint start2 = list.get(j);
                DetectionPoint end2 = list.get((j + 1) % size); // 循环线段的最后一个点连接回第一个点

                Segment seg1 = new Segment(start1, end1);
                Segment seg2 = new Segment(start2, end2);

                if (segmentsIntersect(seg1, seg2)) {
                    return true; // 如果任意两条线段相交，返回 true
                }
            }
        }
        return false; // 没有任何两条线段相交
    }

    /**
     * 获取数量
     *
     * @return [Int]
     */
    public int getAreaCount() {
        // Areas are one more than the separators, and an empty list gives 0. Example:
        // [A,B,C,S,D,E,F] gives 2.
        if (points.size() == 0) {
            return 0;
        }
        int areaCount = 1;
        for (int i = 0; i < points.size(); i++) {
            DetectionPoint point = points.get(i);
            if (point.x == -1 && point.y == -1) {
                areaCount++;
            }
        }
        return areaCount;
    }

    /**
     * 返回当前检测区域的数据，单位字节
     *
     * @return [byte[]]
     */
    @NonNull
    public byte[] getPolygonsData() {
        int areaCount = getAreaCount();
        // Layout: the area count, then for each area its point count followed by each point's x
        // and y. The buffer allows 2 bytes for the count, 4 per area header and 8 per point, not
        // counting separators. Example: [A,B,C,S,D,E,F] gives 2 + 8 + 6*8 = 58 bytes.
        int len = 2 + (areaCount * 4) + ((points.size() - Math.max(areaCount - 1, 0)) * 8);
        ByteBuffer byteBuffer = ByteBuffer.allocate(len);
        byteBuffer.put(ByteUtils.shortToBytesLE((short) areaCount));
        // Length of the current run. At a separator, the run's points are the point_num entries
        // just before it.
        int point_num = 0;
        for (int i = 0; i < points.size(); i++) {

            DetectionPoint point = points.get(i);
            if (point.x == -1 || point.y == -1) {
                byteBuffer.put(ByteUtils.intToBytesLE(point_num));
                for (int j = (i - point_num); j < i; j++) {
                    DetectionPoint temPoint = points.get(j);
                    // Exported values come from dx/dy scaled by coordScale over the view size: on
                    // a 1000px-wide view, dx 250 becomes 2500.
                    int pdx = roundToInt((temPoint.dx * coordScale) / getWidth());
                    int pdy = roundToInt((temPoint.dy * coordScale) / getHeight());
                    byte[] pointx = ByteUtils.intToBytesLE(pdx);
                    byte[] pointy = ByteUtils.intToBytesLE(pdy);
                    TgLogger.debug(TAG, "=》 getWidth(): " + getWidth() + " x: " + temPoint.x + " y:" + temPoint.y + " dx: " + pdx + " dy: " + pdy);
                    byteBuffer.put(pointx);
                    byteBuffer.put(pointy);
                }
                point_num = 0;
            } else {
                point_num++;
            }
        }
        // The last area has no separator after it, so its run is written after the loop.
        if (point_num > 0) {
            byteBuffer.put(ByteUtils.intToBytesLE(point_num));
            for (int i = (points.size() - point_num); i < points.size(); i++) {
                DetectionPoint temPoint = points.get(i);
                int pdx = roundToInt((temPoint.dx * coordScale) / getWidth());
                int pdy = roundToInt((temPoint.dy * coordScale) / getHeight());
                byte[] pointx = ByteUtils.intToBytesLE(pdx);
                byte[] pointy = ByteUtils.intToBytesLE(pdy);
                TgLogger.debug(TAG, "=》 getWidth(): " + getWidth() + " x: " + temPoint.x + " y:" + temPoint.y + " dx: " + pdx + " dy: " + pdy);
                byteBuffer.put(pointx);
                byteBuffer.put(pointy);
            }
        }
        return byteBuffer.array();
    }

    @Override
    protected void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Every area is filled and outlined, but handles are drawn only for the points after the
        // last separator, which is the area that can be edited.
        Path path = new Path();
        drawAreas(canvas, path, points);
        int endIndx = -1;
        for (int i = points.size() - 1; i > -1; i--) {
            DetectionPoint point = points.get(i);
            if (point.x == -1 && point.y == -1) {
                endIndx = i;
                break;
            }
        }
        if (endIndx == -1) {
            drawCircles(canvas, points);
            return;
        }
        List<DetectionPoint> list = new ArrayList<>();
        for (int i = endIndx + 1; points.size() > i; i++) {
            list.add(points.get(i));
        }
        drawCircles(canvas, list);
    }

    @SuppressLint({"LogConditional", "ClickableViewAccessibility"})
    @Override
    public boolean onTouchEvent(@SuppressLint("UnknownNullness") MotionEvent event) {
        // 检查是否是单点触控或手势
        if (event.getPointerCount() == 1) {
            // Lifting the finger ends any drag.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                drawing = false;
            }
            // Single-pointer events go to the gesture detector. Returning true keeps the rest of
            // the gesture coming to this view.
            gestureDetector.onTouchEvent(event);
            return true;
        } else {
            // A second pointer cancels a drag, and the event is not consumed.
            drawing = false;
            return false;
        }
    }

    /**
     * 触摸监听器
     */
    class TouchGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Vertex picked in onDown for dragging; it is only used while drawing is true.
         */
        private DetectionPoint draggedPoint;

        /**
         * True when shifting the editable area by the scroll distances would bring any vertex
         * within POINT_RADIUS of a view border. The distances are subtracted, matching how
         * onScroll moves the points.
         */
        private boolean isNearEdge(float distanceX, float distanceY) {
            List<DetectionPoint> lastList = getLastList();
            updateSize();
            for (int i = 0; i < lastList.size(); i++) {
                DetectionPoint point = lastList.get(i);
                if (point.x - distanceX < POINT_RADIUS ||
                        point.y - distanceY < POINT_RADIUS ||
                        point.x - distanceX > cachedWidth - POINT_RADIUS ||
                        point.y - distanceY > cachedHeight - POINT_RADIUS) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // 获取手势触摸的当前点
            float x = e.getX();
            float y = e.getY();
            // Only vertices of the editable area can be grabbed.
            List<DetectionPoint> lastList = getLastList();
            this.draggedPoint = findPointAt(lastList, x, y);
            // 如果拖拽的点存在，则将其设置为拖拽状态
            drawing = this.draggedPoint != null;
            if (!drawing) {
                DetectionPoint point = new DetectionPoint();
                point.dx = x;
                point.dy = y;
                point.x = (int) x;
                point.y = (int) y;
                boolean inside = isPointInPolygon(point, lastList);
                insideArea = inside;
                TgLogger.debug(TAG, "inside = " + inside + ", point.x = " + point.x + ", point.y = " + point.y);
            }
            return super.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // While dragging, the vertex follows the finger, keeping float dx/dy and truncated
            // x/y.
            if (drawing) {
                draggedPoint.dx = e2.getX();
                draggedPoint.dy = e2.getY();
                draggedPoint.x = (int) e2.getX();
                draggedPoint.y = (int) e2.getY();
                // Leaving the view bounds deletes the vertex and stops the drag. If that leaves a
                // separator at the end, it is removed too, so the previous area becomes editable
                // again.
                if (draggedPoint.x < 0 || draggedPoint.y < 0 || draggedPoint.x > getWidth() || draggedPoint.y > getHeight()) {
                    // 删除点
                    points.remove(draggedPoint);
                    if (points.size() > 0 && points.get(points.size() - 1).x == -1 && points.get(points.size() - 1).y == -1) {
                        points.remove(points.size() - 1);
                    }
                    drawing = false;
                }
                notifyAreaChanged();
                invalidate();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            // Moving the whole area: each of its points shifts by the scroll distance. If that
            // would bring any point near a border, the area stays put for this event. x/y are
            // truncated after each step, while dx/dy keep the fraction.
            if (insideArea) {
                if (!isNearEdge(distanceX, distanceY)) {
                    List<DetectionPoint> lastList = getLastList();
                    for (int i = 0; i < lastList.size(); i++) {
                        DetectionPoint point = lastList.get(i);
                        point.dx -= distanceX;
                        point.dy -= distanceY;
                        point.x = (int) (point.x - distanceX);
                        point.y = (int) (point.y - distanceY);
                    }
                }
                notifyAreaChanged();
                invalidate();
                return super.onScroll(e1, e2, distanceX, distanceY);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }


        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            List<DetectionPoint> lastList = getLastList();
            // An editable area holds at most 6 points; a further tap only reports onAreaFull.
            if (lastList.size() >= 6) {
                if (changeListener != null) {
                    changeListener.onAreaFull();
                }
                return super.onSingleTapConfirmed(e);
            }
            DetectionPoint lastPoint = new DetectionPoint();
            lastPoint.x = (int) e.getX();
            lastPoint.y = (int) e.getY();
            lastPoint.dx = e.getX();
            lastPoint.dy = e.getY();
            for (int i = 0; i < lastList.size(); i++) {
                // A tap exactly on an existing vertex is ignored.
                if (isSamePoint(lastPoint, (lastList.get(i)))) {
                    return super.onSingleTapConfirmed(e);
                }
            }
            // Until there are three vertices, taps are appended in order; after that they go onto
            // an edge.
            if (lastList.size() < 3) {
                points.add(lastPoint);
            } else {
                int indx = findInsertPosition(lastPoint, lastList);
                if (indx != -1) {
                    DetectionPoint point = lastList.get(indx);
                    // The polygon index is mapped back into points by searching from the end for
                    // the first point with the same coordinates. That point lies in the editable
                    // area at the end of the list, and the new point is inserted before it.
                    for (int i = points.size() - 1; i > -1; i--) {
                        if (point.x == points.get(i).x && point.y == points.get(i).y) {
                            points.add(i, lastPoint);
                            // 找到节点
                            break;
                        }
                    }
                } else {
                    // -1 means append, which puts the point between the last and first vertices.
                    points.add(lastPoint);
                }
            }
            notifyAreaChanged();
            invalidate();
            return super.onSingleTapConfirmed(e);
        }
    }

    /**
     * 寻找点
     *
     * @param points [List<DetectionPoint>]
     * @param x      [Float]
     * @param y      [Float]
     * @return [DetectionPoint]
     */
    private DetectionPoint findPointAt(List<DetectionPoint> points, float x, float y) {
        // Returns the first point inside an open square reaching POINT_RADIUS to each side of (x,
        // y), not a circle, or null when none is found.
        Iterator<DetectionPoint> iterator = points.iterator();
        while (iterator.hasNext()) {
            DetectionPoint point = iterator.next();
            boolean found = point.x > (x - POINT_RADIUS) && point.x < (x + POINT_RADIUS) &&
                    point.y > (y - POINT_RADIUS) && point.y < (y + POINT_RADIUS);
            if (found) {
                return point;
            }
        }
        return null;
    }

    /**
     * 设置检测区域
     *
     * @param list [List<DetectionPoint>]
     */
    public void setPoints(@NonNull List<DetectionPoint> list) {
        // list uses coordScale units and may contain separators. When it does not start with a
        // separator, the current area is ended first, so the incoming points form a new area.
        if (!list.isEmpty() && (list.get(0).x != -1 || list.get(0).y != -1)) {
            endAreaWithSeparator();
        }
        // The same objects are added and then converted in place, so the stored points end up in
        // pixels. Separators are left as -1. Example: on a 1000px-wide view x 2500 becomes dx
        // 250.0 and x 250. The size is read now; before layout it is 0, so every coordinate
        // becomes 0.
        points.addAll(list);
        Iterator<DetectionPoint> iterator = list.iterator();
        while (iterator.hasNext()) {
            DetectionPoint point = iterator.next();
            int x = point.x;
            int y = point.y;
            if (x != -1 && y != -1) {
                point.dx = getWidth() * x / coordScale;
                point.dy = getHeight() * y / coordScale;
                point.x = roundToInt(point.dx);
                point.y = roundToInt(point.dy);
                TgLogger.debug(TAG, "=》 " + getWidth() + "  " + (getWidth() * x) + " x: " + point.x + " y:" + point.y + " dx: " + x + " dy: " + y);

            }

        }
        invalidate();
    }


    public void updateSize() {
        // Same fallback as addOffsetPoint when the view has no size yet.
        cachedWidth = getWidth();
        cachedHeight = getHeight();
        // 如果视图布局还没有加载完成
        if (cachedWidth == 0) {
            DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
            cachedWidth = metrics.widthPixels - DensityUtil.dpToPx(getContext(), 20.0F);

        }

        if (cachedHeight == 0) {
            cachedHeight = (int) getContext().getResources().getDimension(R.dimen.detection_area_height);
        }
    }

    /**
     * 判断一个点是否在多边形内部
     */
    public boolean isPointInPolygon(DetectionPoint point, List<DetectionPoint> polygon) {

        // Builds a path through the vertices and fills a Region clipped to the path's bounds; the
        // fill closes the path implicitly. Only the point's int x/y are tested.
        Path path = new Path();
        for (int i = 0; i < polygon.size(); i++) {
            DetectionPoint detectionPoint = polygon.get(i);
            if (i == 0) {
                path.moveTo(detectionPoint.x, detectionPoint.y);
            } else {
                path.lineTo(detectionPoint.x, detectionPoint.y);
            }
        }

        RectF rectF = new RectF();
        path.computeBounds(rectF, true);
        Region region = new Region();
        region.setPath(path, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));

        return region.contains(point.x, point.y);

    }

    /**
     * 检测是否存在顶点数大于6的区域
     *
     * @return [Boolean]
     */
    public boolean hasLongStroke() {
        // Counts points per area, resetting at each separator. It returns true as soon as any
        // area, including the last, has more than 6.
        int maxCount = 0;
        int index = 0;
        while (true) {
            if (points.size() <= index) {
                break;
            }
            DetectionPoint point = points.get(index);
            if (point.x == -1 || point.y == -1) {
                if (maxCount > 6) {
                    return true;
                }
                maxCount = 0;
            } else {
                ++maxCount;
            }
            ++index;
        }
        return maxCount > 6;
    }

    /**
     * 添加默认的检测区域
     */
    public void addDefaultArea() {
        // Starts a new area after the current one and adds a 60dp square centred in the view, with
        // corners in the order top-left, top-right, bottom-right, bottom-left.
        endAreaWithSeparator();
        addOffsetPoint(-DensityUtil.dpToPx(getContext(), 30.0F), -DensityUtil.dpToPx(getContext(), 30.0F));
        addOffsetPoint(DensityUtil.dpToPx(getContext(), 30.0F), -DensityUtil.dpToPx(getContext(), 30.0F));
        addOffsetPoint(DensityUtil.dpToPx(getContext(), 30.0F), DensityUtil.dpToPx(getContext(), 30.0F));
        addOffsetPoint(-DensityUtil.dpToPx(getContext(), 30.0F), DensityUtil.dpToPx(getContext(), 30.0F));
        notifyAreaChanged();
        invalidate();
    }

    /**
     * A separator is added only when points is non-empty and does not already end with one, so
     * the next area starts on its own without a doubled separator.
     */
    private void endAreaWithSeparator() {
        if (points.size() > 0 && points.get(points.size() - 1).x != -1 && points.get(points.size() - 1).y != -1) {
            // All four fields are -1, so both the && and the || separator checks used in this
            // class recognize it.
            DetectionPoint point = new DetectionPoint();
            point.x = -1;
            point.y = -1;
            point.dx = -1;
            point.dy = -1;
            points.add(point);
        }
    }

    /**
     * 清空
     */
    public void clearPoints() {
        // Unlike reset, this does not notify the listener.
        points.clear();
        invalidate();
    }

    /**
     * 检测区域数目类型
     *
     * @return [Boolean]
     */
    public boolean hasEnoughAreas() {
        // Starts at 1 and adds one per separator, so an empty list counts as 1. It returns true
        // once the count exceeds 5, e.g. with five separators.
        int maxCount = 1;
        int index = 0;
        while (true) {
            if (points.size() <= index) {
                break;
            }
            DetectionPoint point = points.get(index);
            if (point.x == -1 && point.y == -1) {
                ++maxCount;
            }
            ++index;
        }
        return maxCount > 5;
    }

    /**
     * 判断是否相交叉区域
     *
     * @return [Boolean]
     */
    public boolean hasIntersectingArea() {
        int size = points.size();
        // Fewer than 4 points cannot cross, since a triangle's edges all share vertices. Runs of 3
        // or fewer are skipped for the same reason; each longer run is checked at its separator,
        // and the last run after the loop.
        if (size < 4) {
            return false;
        }
        boolean hasIntersect = false;
        List<DetectionPoint> area = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            DetectionPoint point = points.get(i);
            if (point.x == -1 && point.y == -1) {
                if (area.size() > 3) {
                    hasIntersect = hasSelfIntersection(area);
                    if (hasIntersect) {
                        return hasIntersect;
                    }
                    area.clear();
                } else {
                    area.clear();
                }
            } else {
                area.add(point);
            }
        }
        if (area.size() > 0) {
            hasIntersect = hasSelfIntersection(area);
        }
        return hasIntersect;
    }

    /**
     * 还原到原始状态
     */
    public void reset() {
        // Replaces all areas with the single default square. No separator is needed because the
        // list was just emptied.
        points.clear();
        addOffsetPoint(-DensityUtil.dpToPx(getContext(), 30.0F), -DensityUtil.dpToPx(getContext(), 30.0F));
        addOffsetPoint(DensityUtil.dpToPx(getContext(), 30.0F), -DensityUtil.dpToPx(getContext(), 30.0F));
        addOffsetPoint(DensityUtil.dpToPx(getContext(), 30.0F), DensityUtil.dpToPx(getContext(), 30.0F));
        addOffsetPoint(-DensityUtil.dpToPx(getContext(), 30.0F), DensityUtil.dpToPx(getContext(), 30.0F));
        notifyAreaChanged();
        invalidate();
    }

    /**
     * 判断是否存在点数不足3个的区域
     *
     * @return [Boolean] 点总数少于3或某个区域点数为1~2时返回 true
     */
    public boolean isValidArea() {
        int count = 0;
        // Example: [A,B,S,C,D,E] has a run of 2 at the separator and returns true, while
        // [A,B,C,S,D,E,F] returns false.
        if (this.points.size() < 3) {
            return true;
        } else {
            for (int i = 0; this.points.size() > i; ++i) {
                DetectionPoint point = this.points.get(i);
                if (point.x == -1 || point.y == -1) {
                    if (count < 3 && count > 0) {
                        return true;
                    }

                    count = 0;
                } else {
                    ++count;
                }
            }

            return count < 3 && count > 0;
        }
    }

    public void setDetectionAreaChangeListener(DetectionAreaChangeListener listener) {
        changeListener = listener;
    }

    /**
     * Called after touch edits and after addDefaultArea and reset; setPoints and clearPoints do
     * not call it.
     */
    private void notifyAreaChanged() {
        if (changeListener != null) {
            changeListener.onAreaChanged();
        }
    }

    public int getPointCount() {
        return points.size();
    }

    /**
     * onAreaFull fires when a tap is refused because the editable area already has 6 points.
     * onAreaChanged fires after points are added, moved or removed by touch, and after
     * addDefaultArea or reset.
     */
    public interface DetectionAreaChangeListener {
        void onAreaFull();

        void onAreaChanged();
    }
}
