/*
 * Draws a step gauge over the coin board base class and forwards the base's clicks to a
 * StepViewListener. The two setters clamp progress to at least 0 and the goal to at least 1, then
 * redraw. onDraw derives the filled share from those two fields, capped at the full 270°. The base
 * draws first, so the gauge and texts lie over it.
 */
package com.seltalia.gnews.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Walk board: a 270° gauge of today's steps against the goal, coin bubbles and the claim button.
 * The button reports clickWater(0, text), bubble n reports clickWater(n, text).
 */
public class StepView extends CoinBoardView {

    public interface StepViewListener {
        void clickWater(int clickStatus, String waterCoin);
    }

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint smallPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private StepViewListener listener;
    /**
     * Starts at 1 and is never set below 1, so the share division in onDraw never divides by zero.
     */
    private int maxProgress = 1;
    private int progress;

    public StepView(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(dp(12));
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setColor(Color.parseColor("#FFE0D6"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(dp(12));
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#FF7043"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 30, getResources().getDisplayMetrics()));
        smallPaint.setTextAlign(Paint.Align.CENTER);
        smallPaint.setColor(Color.parseColor("#999999"));
        smallPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics()));
    }

    public void setStepViewListener(StepViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBoardClick(int position, String text) {
        if (listener != null) {
            listener.clickWater(position, text);
        }
    }

    public void setWaterMaxProgress(int max) {
        maxProgress = Math.max(1, max);
        invalidate();
    }

    public void setWaterProgress(int progress, int max) {
        // A step count above the goal is shown in full as text, while the arc stays at its full
        // sweep.
        this.progress = Math.max(0, progress);
        maxProgress = Math.max(1, max);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float areaBottom = drawAreaBottom();
        // The gauge takes 60% of the width unless the drawing area, less 16dp, is shorter, and is
        // centred 8dp below the middle of that area.
        float size = Math.min(getWidth() * 0.6f, areaBottom - dp(16));
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = areaBottom / 2f + dp(8);
        oval.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        // 135° is the lower left, and a 270° clockwise sweep ends at the lower right, leaving a
        // 90° gap at the bottom.
        canvas.drawArc(oval, 135, 270, false, trackPaint);
        // For example, 3000 steps against a goal of 6000 gives 0.5, a 135° sweep that ends at the
        // top of the gauge.
        float share = Math.min(1f, progress / (float) maxProgress);
        // Skipped at zero, so an empty gauge shows only the track.
        if (share > 0) {
            canvas.drawArc(oval, 135, 270 * share, false, arcPaint);
        }
        canvas.drawText("今日步数", cx, cy - dp(28), smallPaint);
        canvas.drawText(String.valueOf(progress), cx, cy + dp(10), textPaint);
        canvas.drawText("目标 " + maxProgress + " 步", cx, cy + dp(36), smallPaint);
    }
}
