/*
 * Draws a ring fitted to the shorter side, whose coloured arc and percentage follow the progress
 * field, and drives that field with one ValueAnimator. startOneAnim and setCompleteNoAnim both
 * cancel the current animator first, because an animator left running would keep overwriting
 * progress on each frame. Detaching from the window cancels it as well.
 */
package com.seltalia.gnews.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Round progress ring of the splash screen: a grey track with a coloured arc growing clockwise
 * from the top and the percentage in the middle.
 */
public class CycleProgress extends View {

    /**
     * Time of one full pass of {@link #startOneAnim()}.
     */
    private static final long ONE_ANIM_DURATION = 3000;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float strokeWidth;

    /** 0..100 */
    private float progress;
    private ValueAnimator animator;

    public CycleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources().getDisplayMetrics());
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#33000000"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#FF5A54"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#FF5A54"));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * Runs the ring once from empty to full.
     */
    public void startOneAnim() {
        cancelAnim();
        // Runs linearly from 0 to 100 over the duration, so the percentage rises about one point
        // every 30 ms.
        animator = ValueAnimator.ofFloat(0, 100).setDuration(ONE_ANIM_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            // Each frame stores the value and redraws. The text later truncates it, so 99.7 reads
            // "99%".
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    /**
     * Stops any running pass and shows the ring full at once.
     */
    public void setCompleteNoAnim() {
        cancelAnim();
        // Set after cancelling; otherwise a running animator would replace 100 on its next frame.
        progress = 100;
        invalidate();
    }

    private void cancelAnim() {
        if (animator != null) {
            animator.cancel();
            // Cleared so that a second cancel does nothing.
            animator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelAnim();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The ring fits the shorter side and is centred along the longer one.
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The oval is inset by half the stroke so that the stroke, drawn centred on the oval,
        // stays inside the view. For example, a 100 x 80 px view with a 6 px stroke gives an oval
        // from (13, 3) to (87, 77), whose stroke spans x 10..90 and y 0..80.
        float half = strokeWidth / 2f;
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        oval.set(left, top, left + size - strokeWidth, top + size - strokeWidth);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        // Starts at -90°, the top, and sweeps clockwise; progress 25 sweeps 90° to the right-hand
        // side.
        canvas.drawArc(oval, -90, 360 * progress / 100f, false, arcPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Subtracting half of ascent plus descent centres the glyphs vertically on the view
        // centre.
        float baseline = getHeight() / 2f - (fm.ascent + fm.descent) / 2f;
        canvas.drawText((int) progress + "%", getWidth() / 2f, baseline, textPaint);
    }
}
