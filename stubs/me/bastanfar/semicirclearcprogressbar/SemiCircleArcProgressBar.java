package me.bastanfar.semicirclearcprogressbar;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** Stand-in for the SemiCircleArcProgressBar library (not served here): a half-circle arc for a percent. */
public class SemiCircleArcProgressBar extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float percent;

    /**
     * Layout attributes are ignored: the colors and the 24-pixel stroke are fixed here.
     */
    public SemiCircleArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(24);
    }

    public void setPercentWithAnimation(int target) {
        ValueAnimator animator = ValueAnimator.ofFloat(percent, target);
        animator.addUpdateListener(a -> {
            percent = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = Math.min(getWidth() / 2f, getHeight()) - 12;
        RectF oval = new RectF(getWidth() / 2f - r, getHeight() - r, getWidth() / 2f + r, getHeight() + r);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 180, 180, false, paint);
        paint.setColor(Color.rgb(67, 160, 71));
        canvas.drawArc(oval, 180, 180 * percent / 100, false, paint);
    }
}
