package com.tg.data.http.entity;

/**
 * One corner of a detection area: x, y in whole view pixels, dx, dy the exact touch position.
 * A point at (-1, -1) separates one area from the next in a list of points.
 */
public class DetectionPoint {
    public int x;
    public int y;
    public float dx;
    public float dy;
}
