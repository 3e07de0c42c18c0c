/*
 * Geometry helpers for custom drawing. One gives the pixel height of a string under a Paint;
 * another gives the point on a circle from its centre, radius and an angle in degrees. The rotated
 * variant adds an offset angle and wraps the sum before delegating.
 */
package com.pelvorix.vbox.main.vpn;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;

public class DrawUtils {

    /**
     * 计算文本的高
     */
    public static int getTextHeight(String content, Paint p) {
        // Uses the tight bounds of the glyphs actually drawn, so the height depends on the text
        // and not only on the font size.
        Rect rect = new Rect();
        //计算出文本的rect
        p.getTextBounds(content, 0, content.length(), rect);
        return rect.height();
    }

    /**
     * 计算圆心、半径、给定角度确定圆上一点
     *
     * @param c0    圆心X
     * @param c1    圆心Y
     * @param r     半径
     * @param angle 角度
     */
    public static PointF pointOnCircle(float c0, float c1, float r, float angle) {
        float x = c0;
        float y = c1;

        // Angles grow clockwise on screen because y points down, so 90 lies below the centre. Each
        // branch works out x = c0 + r cos, y = c1 + r sin from its quadrant. For example, centre
        // (100, 100), r 50 and angle 120 use 60 degrees, giving x = 75 and y ≈ 143.3.
        if (angle < 90) {
            float angle2 = (float) (angle * Math.PI / 180);
            x += (r * (float) Math.cos(angle2));
            y += (r * (float) Math.sin(angle2));

        } else if (angle == 90) {
            y += r;
        }
        else if ((angle > 90) && (angle < 180)) {
            float angle2 = (float) ((180 - angle) * Math.PI / 180);

            x -= (r * (float) Math.cos(angle2));
            y += (r * (float) Math.sin(angle2));
        }
        else if (angle == 180) {
            x -= r;
        }

        else if ((angle > 180) && (angle < 270)) {
            float angle2 = (float) ((angle - 180) * Math.PI / 180);

            x -= (r * (float) Math.cos(angle2));
            y -= (r * (float) Math.sin(angle2));
        }
        else if (angle == 270) {
            y -= r;
        }
        else {
            float angle2 = (float) ((360 - angle) * Math.PI / 180);

            x += (r * (float) Math.cos(angle2));
            y -= (r * (float) Math.sin(angle2));
        }
        PointF point = new PointF(x, y);
        return point;
    }
    /**
     *  angle   degree
     *  angleRpsition 旋转位置 degree
     *  返回圆上角度旋转之后的位置
     * */
    public static PointF pointOnCircleRotated(float r0, float r1, float r, float angle, float angleRpsition) {
        // Java's % keeps the sign of the sum, so 300 + 90 gives 30. A negative sum stays negative
        // and falls into the first branch, which still yields the matching point.
        return pointOnCircle(r0,r1,r,(angle+angleRpsition)%360);
    }

}
