/*
 * Measures itself as tall as a dot plus padding, then draws the track, the fill up to
 * mAnimatorValue and the five dots. mAnimatorValue changes only through a ValueAnimator started by
 * setProgress. Each setProgress call replaces the running animator and plays again from 0 up to
 * the new value. Detaching from the window cancels the animator.
 */
package com.seltalia.gnews.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils;

/**
 * Progress bar under the five invite boxes of {@link ProgressLayout}: a rounded track, an animated
 * fill and one dot per box. The dots sit where ProgressLayout's mapping puts the box thresholds
 * (10, 50, 100, 500 and 1000 invites give 0.1, 0.2, 0.3, 0.6 and 1.0); a dot the fill has reached
 * is drawn in the fill colour.
 */
public class TickProgress extends View {

    /**
     * Animation time per tenth of progress, at least one step.
     */
    private static final long DURATION = 200;

    private static final float[] TICKS = new float[]{0.1f, 0.2f, 0.3f, 0.6f, 1.0f};

    private final Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();

    private final int mBarHeight;
    private final int mDotRadius;

    /**
     * The share currently drawn, 0..1; written only by the animator's update listener.
     */
    private float mAnimatorValue;
    private ValueAnimator mAnimator;

    public TickProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBarHeight = BubbleUtils.dp2px(8);
        mDotRadius = BubbleUtils.dp2px(6);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setColor(Color.parseColor("#FFE3D6"));
        mProgressPaint.setStyle(Paint.Style.FILL);
        mProgressPaint.setColor(Color.parseColor("#FF7C9A"));
        mDotPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Dot diameter plus vertical padding. resolveSize uses this as is when the height is
        // unspecified, caps it at the given size under AT_MOST and replaces it under EXACTLY.
        int wanted = mDotRadius * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by one dot radius on each side so the dots at 0 and 1.0 stay whole inside the
        // padding.
        float left = getPaddingLeft() + mDotRadius;
        float right = getWidth() - getPaddingRight() - mDotRadius;
        // Clamped at 0 so that fill length and dot positions never run backwards from left.
        float track = Math.max(0, right - left);
        float cy = getHeight() / 2f;

        mRect.set(left, cy - mBarHeight / 2f, right, cy + mBarHeight / 2f);
        canvas.drawRoundRect(mRect, mBarHeight / 2f, mBarHeight / 2f, mBgPaint);

        float fill = track * mAnimatorValue;
        if (fill > 0) {
            mRect.set(left, cy - mBarHeight / 2f, left + fill, cy + mBarHeight / 2f);
            canvas.drawRoundRect(mRect, mBarHeight / 2f, mBarHeight / 2f, mProgressPaint);
        }

        for (float tick : TICKS) {
            // A tick of 1.0 lands on the right end of the track.
            float cx = left + track * tick;
            // A dot counts as reached once the animation passes its threshold; at 0.3 the first
            // three dots take the fill colour.
            boolean reached = mAnimatorValue >= tick;
            mDotPaint.setColor(reached ? Color.parseColor("#FF7C9A") : Color.WHITE);
            canvas.drawCircle(cx, cy, mDotRadius, mDotPaint);
            // An unreached dot is a white disc with a half-radius centre in the track colour, so
            // it looks like a ring.
            if (!reached) {
                mDotPaint.setColor(Color.parseColor("#FFE3D6"));
                canvas.drawCircle(cx, cy, mDotRadius / 2f, mDotPaint);
            }
        }
    }

    /**
     * @param progress share of the bar, 0..1 (clamped)
     */
    public void setProgress(float progress) {
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        // For example, 0.35 gives 3 steps (600 ms), and 0.05 gives 0, raised to 1 (200 ms).
        int steps = Math.max(1, (int) (progress / 0.1f));
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Always starts from 0, so calling again with the same value replays the whole fill.
        // ValueAnimator's default interpolator eases in and out.
        mAnimator = ValueAnimator.ofFloat(0, progress).setDuration(steps * DURATION);
        mAnimator.addUpdateListener(animation -> {
            mAnimatorValue = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mAnimator != null) {
            // Stops further frames from invalidating the detached view.
            mAnimator.cancel();
        }
        super.onDetachedFromWindow();
    }
}
