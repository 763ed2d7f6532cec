/*
 * Draws a horizontal fill bar behind the button's text to show progress between a minimum and a
 * maximum, or a looping fill while cycling. Styled attributes, read once at construction, set up
 * three gradient drawables: the button face, the bar's track and the fill. setProgress swaps the
 * background to the track and requests a redraw, and onDraw works out the fill width from the
 * current progress and paints it under the text. When progress equals the maximum, the button face
 * comes back. In cycle mode each draw advances progress by one and schedules another draw 10 ms
 * later, so the fill keeps looping until pauseCycle.
 */
package com.seltalia.gnews.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import com.seltalia.gnews.R;

public class ProgressButton extends AppCompatTextView {
    /**
     * Four (x, y) radius pairs in GradientDrawable order: top-left, top-right, bottom-right,
     * bottom-left. initialize rounds only the left corners, giving the fill a square right edge
     * while it is short of the end.
     */
    private final float[] mCornerRadii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
    private GradientDrawable mDrawableButton, mDrawableProgress, mDrawableProgressBackground;
    /**
     * Pixels; used when the cornerRadius attribute is absent, because getDimension returns pixels.
     */
    private float mCornerRadius = 15;
    private int mProgress;
    private boolean mFinish;
    private float mProgressMargin = 0;
    private int mMaxProgress = 100;
    private int mMinProgress = 0;

    private boolean isCycle = false;

    public ProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ProgressButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs);
    }

    private void initialize(Context context, AttributeSet attrs) {
        mDrawableProgressBackground = new GradientDrawable();
        mDrawableProgress = new GradientDrawable();
        mDrawableButton = new GradientDrawable();
        int defaultColor = ContextCompat.getColor(context, R.color.color_38A8F5);
        int defaultPrimaryColor = ContextCompat.getColor(context, R.color.color_10000000);
        int defaultBackgroundColor = ContextCompat.getColor(context, R.color.color_468df8);
        // Recycled in the finally block, so the array is released even if reading an attribute
        // throws.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressButton);
        try {
            mProgressMargin = a.getDimension(R.styleable.ProgressButton_progressMargin, mProgressMargin);
            mCornerRadius = a.getDimension(R.styleable.ProgressButton_cornerRadius, mCornerRadius);
            int makeColor = a.getColor(R.styleable.ProgressButton_buttonColor, defaultColor);
            int progressBG = a.getColor(R.styleable.ProgressButton_progressBackgroundColor, defaultBackgroundColor);
            int primaryDark = a.getColor(R.styleable.ProgressButton_progressColor, defaultPrimaryColor);
            int startColor = a.getColor(R.styleable.ProgressButton_buttonStartColor, makeColor);
            int endColor = a.getColor(R.styleable.ProgressButton_buttonEndColor, makeColor);
            int startColorProgress = a.getColor(R.styleable.ProgressButton_progressStartColor, primaryDark);
            int endColorProgress = a.getColor(R.styleable.ProgressButton_progressEndColor, primaryDark);
            int[] colorsDefault = new int[]{startColor, endColor};
            int[] colorsFinish = new int[]{startColorProgress, endColorProgress};
            mDrawableProgress.setColors(colorsFinish);
            mDrawableButton.setColors(colorsDefault);
            mDrawableProgressBackground.setColor(progressBG);
            mProgress = a.getInteger(R.styleable.ProgressButton_progress, mProgress);
            mMinProgress = a.getInteger(R.styleable.ProgressButton_minProgress, mMinProgress);
            mMaxProgress = a.getInteger(R.styleable.ProgressButton_maxProgress, mMaxProgress);
            mCornerRadii[0] = mCornerRadius;
            mCornerRadii[1] = mCornerRadius;
            mCornerRadii[2] = 0;
            mCornerRadii[3] = 0;
            mCornerRadii[4] = 0;
            mCornerRadii[5] = 0;
            mCornerRadii[6] = mCornerRadius;
            mCornerRadii[7] = mCornerRadius;
        } finally {
            a.recycle();
        }
        mDrawableButton.setCornerRadius(mCornerRadius);
        mDrawableProgressBackground.setCornerRadius(mCornerRadius);
        // The fill sits inset by the margin, so its radius shrinks by the same amount to follow
        // the track's curve: a radius of 15 with a margin of 3 gives 12.
        mDrawableProgress.setCornerRadius(mCornerRadius - mProgressMargin);
        setBackgroundDrawable(mDrawableButton);
        mFinish = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (isCycle) {
            // Wraps at a fixed 100 rather than at mMaxProgress.
            if (mProgress >= 100) {
                mProgress = 0;
            }
            mProgress++;
            this.postInvalidateDelayed(10);
        }

        // The fill is drawn only when progress is strictly above the minimum and no more than the
        // maximum; at the minimum nothing is painted.
        if (mProgress > mMinProgress && mProgress <= mMaxProgress) {
            // Fraction of the range times the measured width: with width 300, range 0 to 100 and
            // progress 40, the fill ends at 120.
            float rightWidth = getMeasuredWidth() * ((float) (mProgress - mMinProgress) / (mMaxProgress - mMinProgress));
            // Keeps the fill at least one corner radius wide, so the rounded left corners always
            // have room.
            if (rightWidth < mCornerRadius) {
                rightWidth = mCornerRadius;
            }
            // With width 300, radius 15 and margin 3: a fill ending at 280 gives 277 < 285, so the
            // right edge stays square; one ending at 290 gives 287, so all corners round to match
            // the track's end.
            if (rightWidth - mProgressMargin < getMeasuredWidth() - mCornerRadius) {
                mDrawableProgress.setCornerRadii(mCornerRadii);
            } else {
                mDrawableProgress.setCornerRadius(mCornerRadius);
            }
            mDrawableProgress.setBounds((int) mProgressMargin, (int) mProgressMargin, (int) (rightWidth - mProgressMargin), getMeasuredHeight() - (int) mProgressMargin);
            mDrawableProgress.draw(canvas);
            // The fill is still drawn on this frame, but the track background is replaced, so
            // later draws show the plain button face.
            if (mProgress == mMaxProgress) {
                setBackgroundDrawable(mDrawableButton);
            }
        }
        // Called last, so the text paints over the fill.
        super.onDraw(canvas);
    }

    public void pauseCycle() {
        isCycle = false;
        mProgress = 0;
        invalidate();
    }

    /**
     * Does not request a redraw, so the change appears only on the next draw.
     */
    public void reset() {
        mFinish = false;
        mProgress = mMinProgress;
    }

    public void setMaxProgress(int maxProgress) {
        mMaxProgress = maxProgress;
    }

    public void setMinProgress(int minProgress) {
        mMinProgress = minProgress;
    }

    public void setProgress(int progress) {
        // Calls are ignored while mFinish is set; reset clears it.
        if (!mFinish) {
            mProgress = progress;
            setBackgroundDrawable(mDrawableProgressBackground);
            invalidate();
        }
    }

    public void startCycle() {
        isCycle = true;
        mProgress = 0;
        invalidate();
    }
}
