/*
 * Custom view drawn entirely in onDraw: a white ring, a red needle rotated by the heading, and a
 * filled centre dot when both locked and lockIsShow are true. Each setter stores its value and
 * invalidates, so the next frame shows the change.
 */
package com.dravetix.dwxt.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dial with a needle that points north as the heading turns; a lock mark shows while locked.
 */
public class CompassView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mDegree;
    private boolean locked;
    private boolean lockIsShow;

    public CompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setmDegree(float degree) {
        mDegree = degree;
        invalidate();
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLock(boolean locked) {
        this.locked = locked;
        invalidate();
    }

    public void setLockIsShow(boolean lockIsShow) {
        this.lockIsShow = lockIsShow;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // A 400 by 300 view gives a centre at (200, 150), a radius of 135 and a needle 108 long.
        float radius = Math.min(cx, cy) * 0.9f;
        // The shared paint is reset to a white stroke on every frame, because the previous frame
        // left it red and possibly filled.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(6);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.save();
        // Rotating by the negative heading turns the needle against it: at heading 90 it points
        // left, towards north; save and restore keep the rotation to the needle.
        canvas.rotate(-mDegree, cx, cy);
        paint.setColor(Color.RED);
        canvas.drawLine(cx, cy, cx, cy - radius * 0.8f, paint);
        canvas.restore();
        if (lockIsShow && locked) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawCircle(cx, cy, radius * 0.1f, paint);
        }
    }
}
