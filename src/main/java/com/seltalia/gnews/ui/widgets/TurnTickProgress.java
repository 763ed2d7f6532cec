/*
 * Draws an eight-marker progress bar for a seven-day turntable task: a white rounded track, a pink
 * fill whose width is animated, a dot per marker with day labels under it, and a ring with a check
 * mark on the current day. setTurnProgress turns step counts and the day index into a fraction
 * from 0 to 1. setProgress clamps that fraction and runs a ValueAnimator that writes
 * mAnimatorValue and mProgressWidth on each frame and invalidates the view. onDraw then paints the
 * track, the fill and the markers from those fields and from the size cached in onSizeChanged.
 */
package com.seltalia.gnews.ui.widgets;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.bytedance.msdk.adapter.util.UIUtils;
import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils;
import com.seltalia.gnews.utils.ScreenMetrics;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * 转盘任务天数进度条
 *
 */
@SuppressLint("DrawAllocation")
public class TurnTickProgress extends View {

    /**
     * Milliseconds of animation per whole tenth of progress; setProgress multiplies it by that
     * count, so progress 0.45 runs for 4 × 200 = 800 ms.
     */
    private static final long DURATION = 200;

    // 画笔
    private final Paint mBgPaint;
    private final Paint mProgressPaint;
    /**
     * Shared by every marker circle; drawDot and drawCircle change its colour and style between
     * draws, so each circle depends on what the previous step left on it.
     */
    private final Paint mMarkTickPaint;
    /**
     * Strokes the two lines of the check mark inside the current-day ring.
     */
    private final Paint mCheckPaint;
    private final Paint mTextPaint;//标注进度的文字

    // 尺寸
    private final int mHeight;
    /**
     * Inset from the left and top edges; every x position uses width minus 2 × mMargin as the
     * usable span, starting at mMargin.
     */
    private final int mMargin;
    /**
     * Plain marker dots use half this radius, and the current-day ring uses the full radius.
     */
    private final int mRadius;


    //实际进度宽度
    private float mProgressWidth;
    /**
     * Latest fraction produced by the animator in setProgress, in the range 0 to 1.
     */
    private float mAnimatorValue;

    public TurnTickProgress(Context context) {
        this(context, null);
    }

    public TurnTickProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TurnTickProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Height, margin and radius are fixed dp values, so layout attributes do not change them.
        mHeight = UIUtils.dp2px(getContext(), 24);
        mMargin = UIUtils.dp2px(getContext(), 10);
        mRadius = UIUtils.dp2px(getContext(), 8);

        mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBgPaint.setStyle(Paint.Style.FILL);
        mBgPaint.setStrokeWidth(mHeight);
        mBgPaint.setColor(Color.parseColor("#ffffff"));

        mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgressPaint.setStrokeWidth(mHeight);
        mProgressPaint.setColor(Color.parseColor("#FF7C9A"));
        mProgressPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStrokeWidth(BubbleUtils.dp2px(2));
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(BubbleUtils.sp2px(12));

        mMarkTickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mMarkTickPaint.setStyle(Paint.Style.STROKE);
        mMarkTickPaint.setStrokeWidth(BubbleUtils.dp2px(3));
        mMarkTickPaint.setColor(Color.BLACK);
        mMarkTickPaint.setAntiAlias(true);

        mCheckPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mCheckPaint.setStyle(Paint.Style.STROKE);
        mCheckPaint.setStrokeWidth(BubbleUtils.dp2px(2));
        mCheckPaint.setColor(Color.parseColor("#FF7C9A"));
        mCheckPaint.setAntiAlias(true);

        // The fill is drawn with SRC_IN inside this hardware layer, so it keeps only the pixels
        // where the white track is already present and takes on the track's rounded ends.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private int mViewWidth;
    private int mViewHeight;

    /**
     * Day index stored by setTurnProgress; drawDot puts the checked ring on the reached marker
     * whose index equals this value rounded.
     */
    private float mCompleteDay;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制进度条背景
        RectF backRectF = new RectF(mMargin, mMargin, mViewWidth - mMargin, mHeight - mMargin);
        // Corner radius is half the bar height, so the ends of the track are rounded.
        canvas.drawRoundRect(backRectF, mHeight / 2f, mHeight / 2f, mBgPaint);

        // 绘制进度
        RectF frontRectF = new RectF(mMargin, mMargin, mProgressWidth + mMargin, mViewHeight - mMargin);
        Path path = new Path();
        Path desPath = new Path();
        PathMeasure measure = new PathMeasure();
        path.moveTo(0, 0);
        path.lineTo(mViewWidth, 0);
        measure.setPath(path, false);
        measure.getSegment(0, measure.getLength() * mAnimatorValue, desPath, true);
        // Both gradient stops are the same pink, so the shader paints a flat colour across the
        // filled rect.
        LinearGradient shader = new LinearGradient(
                mMargin,
                mMargin,
                mProgressWidth + mMargin,
                mHeight - mMargin,
                Color.parseColor("#FF7C9A"),
                Color.parseColor("#FF7C9A"), Shader.TileMode.REPEAT);
        // The transfer mode is cleared right after the fill, so later draws with this paint
        // composite normally.
        mProgressPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        mProgressPaint.setShader(shader);
        canvas.drawRect(frontRectF, mProgressPaint);
        mProgressPaint.setXfermode(null);
        //绘制小圆圈及文字
        drawDot(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Cached for onDraw and for the animator, which recomputes the fill width from mViewWidth
        // on every frame.
        mViewHeight = h;
        mViewWidth = w;
    }

    /**
     * 设置进度
     *
     * @param progress 进度比例 0 - 1
     */
    public void setProgress(float progress) {
        // Clamps input to the range 0 to 1 before it sets the duration and the animation target.
        if (progress < 0) {
            progress = 0;
        } else if (progress > 1) {
            progress = 1;
        }
        // Whole tenths of progress, at least one, set the duration: 0.45 gives 4 (800 ms), 0.05
        // gives 0 and is raised to 1 (200 ms), and 1.0 gives 10 (2000 ms).
        int time = (int) (progress / 0.1);
        if (time == 0){
            time = 1;
        }
        mProgressWidth = (int) progress * (mViewWidth - mMargin * 2);
        // Each call animates from 0, so the fill grows again from empty up to the new value.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, progress).setDuration(time * DURATION);
        valueAnimator.addUpdateListener(animation -> {
            mAnimatorValue = (float) animation.getAnimatedValue();
            // The width is truncated to whole pixels; fraction 0.5 on a 320 px view with 10 px
            // margins gives (int)(0.5 × 300) = 150.
            mProgressWidth = (int) (mAnimatorValue * (mViewWidth - mMargin * 2));
            invalidate();
        });
        valueAnimator.start();
    }

    /**
     * Divides a by b and rounds the result through a US-locale formatter to at most two decimals,
     * so 3/7 becomes 0.43; the US locale keeps a decimal point that Float.parseFloat accepts.
     */
    private float format(float a, float b) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        return Float.parseFloat(formatter.format((a / b)));
    }

    /**
     * Same rounding applied to a product: 0.43 × 0.142 = 0.06106 becomes 0.06.
     */
    private float formatX(float a, float b) {
        NumberFormat formatter = NumberFormat.getInstance(Locale.US);
        formatter.setMaximumFractionDigits(2);
        return Float.parseFloat(formatter.format((a * b)));
    }

    private void drawDot(Canvas canvas) {
        // Marker positions as fractions of the usable width, about one seventh apart; they match
        // the running sums of the segment widths in setTurnProgress.
        float[] ratio = new float[]{0, 0.142f, 0.285f, 0.427f, 0.569f, 0.711f, 0.853f, 1.0f};
        for (int i = 0; i < 8; i++) {
            //进度已到达该点
            if (mProgressWidth >= (int) (ratio[i] * (mViewWidth - mMargin * 2))) {
                mMarkTickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mMarkTickPaint.setColor(Color.parseColor("#FF7C9A"));
                canvas.drawCircle(ratio[i] * (mViewWidth - mMargin * 2) + mMargin, mHeight / 2f, mRadius / 2f, mMarkTickPaint);
                // Only a reached marker can get the ring and check, so a day index ahead of the
                // fill shows no check.
                if (Math.round(mCompleteDay) == i) {
                    drawCircle(canvas, ratio, i);
                }
            } else {
                mMarkTickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
                mMarkTickPaint.setColor(Color.WHITE);
                canvas.drawCircle(ratio[i] * (mViewWidth - mMargin * 2) + mMargin, mHeight / 2f, mRadius / 2f, mMarkTickPaint);
                mMarkTickPaint.setColor(Color.WHITE);
                canvas.drawCircle(ratio[i] * (mViewWidth - mMargin * 2) + mMargin, mHeight / 2f, mRadius / 4f, mMarkTickPaint);
                mMarkTickPaint.setColor(Color.parseColor("#FF7C9A"));
            }
            if (i != 0) {
                // Labels days 1 to 7; the text begins at the marker's x offset, without the
                // margin, and its baseline sits 1.5 × bar height from the top.
                canvas.drawText(i + "天", ratio[i] * (mViewWidth - mMargin * 2), (float) (mHeight * 1.5), mTextPaint);
            }
        }
    }

    /**
     * The outer ring uses whatever colour and style the caller left on mMarkTickPaint. The white 6
     * dp disc then leaves a pink rim.
     */
    private void drawCircle(Canvas canvas, float[] ratio, int i) {
        canvas.drawCircle(ratio[i] * (mViewWidth - mMargin * 2) + mMargin, mHeight / 2f, mRadius, mMarkTickPaint);
        mMarkTickPaint.setColor(Color.WHITE);
        mMarkTickPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawCircle(ratio[i] * (mViewWidth - mMargin * 2) + mMargin, mHeight / 2f, BubbleUtils.dp2px(6), mMarkTickPaint);
        mMarkTickPaint.setStyle(Paint.Style.STROKE);
        mMarkTickPaint.setColor(Color.parseColor("#FF7C9A"));

        // 绘制对勾
        float x = ratio[i] * (mViewWidth - mMargin * 2) + mMargin - mMargin / 2f;
        float y = mHeight / 2f;
        canvas.drawLine(x + ScreenMetrics.getInstance(getContext()).dp(2),
                y, x + UIUtils.dp2px(getContext(), 5), y + UIUtils.dp2px(getContext(), 4), mCheckPaint);
        canvas.drawLine(x + ScreenMetrics.getInstance(getContext()).dp(4),
                y + UIUtils.dp2px(getContext(), 4), x + UIUtils.dp2px(getContext(), 8), y - UIUtils.dp2px(getContext(), 4), mCheckPaint);
    }

    /**
     * @param currentStep 当前步数
     * @param targetStep  目标步数
     * @param currentDay  当前第几天
     */
    public void setTurnProgress(int currentStep, int targetStep, int currentDay) {
        // Kept for drawDot, which picks the marker for the check ring from it.
        mCompleteDay = currentDay;
        // Reaching the target counts as zero steps, so the bar stops on the day boundary and adds
        // no partial segment.
        if (currentStep >= targetStep) {
            currentStep = 0;
        }
        // Width of each day's segment; index 0 is zero and the rest add up to 1.0 (five of 0.142,
        // plus 0.143 and 0.147).
        float[] ratio = new float[]{0, 0.142f, 0.143f, 0.142f, 0.142f, 0.142f, 0.142f, 0.147f};
        float progress = 0.0f;
        if (currentStep == 0) {
            // 累加到当前天数为止的各段比例
            for (int i = 0; i < ratio.length; i++) {
                progress += ratio[i];
                if (currentDay == i) {
                    break;
                }
            }
        } else {
            // Adds the finished days' segments plus the next segment scaled by steps over target:
            // day 2 with 3 of 7 steps gives 0.142 + 0.143 + formatX(0.43, 0.142) = 0.285 + 0.06 =
            // 0.345.
            switch (currentDay) {
                case 0:
                    progress += formatX(format(currentStep, targetStep), ratio[currentDay + 1]);
                    break;
                case 1:
                    progress += (ratio[1] + formatX(format(currentStep, targetStep), ratio[currentDay + 1]));
                    break;
                case 2:
                    progress += (ratio[1] + ratio[2] + formatX(format(currentStep, targetStep), ratio[currentDay + 1]));
                    break;
                case 3:
                    progress += (ratio[1] + ratio[2] + ratio[3] + formatX(format(currentStep, targetStep), ratio[currentDay + 1]));
                    break;
                case 4:
                    progress += (ratio[1] + ratio[2] + ratio[3] + ratio[4] + formatX(format(currentStep, targetStep), ratio[currentDay + 1]));
                    break;
                case 5:
                    progress += (ratio[1] + ratio[2] + ratio[3] + ratio[4] + ratio[5] + formatX(format(currentStep, targetStep), ratio[currentDay + 1]));
                    break;
                case 6:
                    progress += (ratio[1] + ratio[2] + ratio[3] + ratio[4] + ratio[5] + ratio[6] + formatX(format(currentStep, targetStep), ratio[currentDay + 1]));
                    break;
                case 7:
                    progress = 1.0f;
                    break;
            }
        }
        // setProgress clamps the sum and animates the fill from empty to it.
        setProgress(progress);
    }
}
