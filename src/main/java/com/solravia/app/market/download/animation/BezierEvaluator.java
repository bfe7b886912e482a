/*
 * Moves a point along a cubic Bezier curve between two points, for use as an Android
 * property-animation evaluator. evaluate casts the animator's start and end values to PointF and
 * calls evaluatePoint. evaluatePoint computes the curve point through bezierPoint, then shifts it
 * by half of the width and height given to the constructor.
 */
package com.solravia.app.market.download.animation;

import android.animation.TypeEvaluator;
import android.annotation.TargetApi;
import android.graphics.PointF;

@TargetApi(11)
public class BezierEvaluator implements TypeEvaluator {

    private int width = 0;
    private int height = 0;

    @Override
    public Object evaluate(float t, Object p0, Object p1) {
        // Both values must be PointF; any other type makes the cast throw ClassCastException.
        return evaluatePoint(t, (PointF) p0, (PointF) p1);
    }
    public BezierEvaluator(int w, int h) {
        this.width = w;
        this.height = h;
    }

    /**
     * Subtracting half the size turns a point on the curve into the top-left of a width-by-height
     * box centred on that point; with width 100 and height 60, the curve point (200, 300) becomes
     * (150, 270).
     */
    public PointF evaluatePoint(float t, PointF p1, PointF p2) {
        float r_x = width / 2f;
        float r_y = height / 2f;
        PointF result = bezierPoint(t, p1, p2);

        float x = result.x - r_x, y = result.y - r_y;
        return new PointF(x, y);
    }

    // cubic bezier from p1 to p2, control points taken from the corners between them
    private PointF bezierPoint(float t, PointF p1, PointF p2) {
        // The four Bernstein weights always sum to 1, so t = 0 yields p1 and t = 1 yields p2; at t
        // = 0.5 they are 1/8, 3/8, 3/8, 1/8.
        float one_minus_t = 1 - t;
        float t_square = t * t;
        float one_minus_t_square = one_minus_t * one_minus_t;
        float one_minus_t_cube = one_minus_t_square * one_minus_t;
        float t_cube = t_square * t;
        float t_one_minus_t_const_square = one_minus_t_square * 3 * t;
        float t_square_one_minus_t_const = one_minus_t * 3 * t_square;

        // Example: p1 = (0, 0) and p2 = (100, 200) give p3 = (0, 100) and p4 = (50, 200), so at t
        // = 0.5 the curve point is (31.25, 137.5).
        PointF p3 = new PointF(p1.x, (p1.y + p2.y) / 2);
        PointF p4 = new PointF((p1.x + p2.x) / 2, p2.y);
        float x = one_minus_t_cube * p1.x + p3.x * t_one_minus_t_const_square
                + p4.x * t_square_one_minus_t_const + t_cube * p2.x;
        float y = one_minus_t_cube * p1.y + p3.y * t_one_minus_t_const_square
                + p4.y * t_square_one_minus_t_const + t_cube * p2.y;

        return new PointF(x, y);
    }

}
