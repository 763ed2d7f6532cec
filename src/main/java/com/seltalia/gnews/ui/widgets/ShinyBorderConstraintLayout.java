/*
 * Draws a rounded stroked border with a white rounded fill inside it behind a ConstraintLayout's
 * children, and can flash the border colour. initAttr reads the radius, border width and colours
 * (defaults 10 dp and 2 dp) and builds a stroke paint for the border and a fill paint for the
 * inner area. onDraw paints both before the children. startShinyBorder animates the border paint
 * between white and the shiny colour, then restores the border colour when the animation ends.
 */
package com.seltalia.gnews.ui.widgets;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.seltalia.gnews.R;

public class ShinyBorderConstraintLayout extends ConstraintLayout {


    /**
     * Replaced by the border width in initAttr; it insets the border rectangle from the view's
     * edges.
     */
    private int offset = 10;

    private int mBorderWidth;
    private int mBgColor;
    private int mRadius;
    private Paint mPaint;
    private int mShinyColor;
    private Paint mBgPaint;
    private ObjectAnimator mObjectAnimator;

    public ShinyBorderConstraintLayout(Context context) {
        this(context, null);
    }

    public ShinyBorderConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttr(context, attrs);
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive values to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // which becomes 28.
        return (int) (dpValue * scale + 0.5f);
    }

    private void initAttr(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ShinyBorderFrameLayout);
        mRadius = (int) typedArray.getDimension(R.styleable.ShinyBorderFrameLayout_borderRadius, dip2px(context, 10));
        mBorderWidth = (int) typedArray.getDimension(R.styleable.ShinyBorderFrameLayout_borderWidth, dip2px(context, 2));
        mBgColor = typedArray.getColor(R.styleable.ShinyBorderFrameLayout_borderColor, ContextCompat.getColor(context, R.color.color_FF9837));
        mShinyColor = typedArray.getColor(R.styleable.ShinyBorderFrameLayout_shinyColor, ContextCompat.getColor(context, R.color.color_FF9837));
        typedArray.recycle();

        mPaint = new Paint();
        mPaint.setColor(Color.WHITE);
        //去齿，使得有弧度的地方顺滑
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);

        mBgPaint = new Paint();
        mBgPaint.setColor(mBgColor);
        mBgPaint.setAntiAlias(true);
        mBgPaint.setStyle(Paint.Style.STROKE);
        mBgPaint.setStrokeWidth(mBorderWidth);

        // A stroke straddles its outline, so with a border width of 6 the stroke covers 3 to 9 px
        // from each edge and the white fill starts at 12.
        offset = mBorderWidth;
        // A non-null background, even a transparent one, makes the view group run onDraw, which it
        // would otherwise skip.
        setBackgroundColor(Color.TRANSPARENT);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Border first, then the inner fill, and super.onDraw after both, so the children draw on
        // top.
        canvas.drawRoundRect(offset, offset, width - offset, height - offset, mRadius, mRadius, mBgPaint);
        canvas.drawRoundRect(mBorderWidth + offset, mBorderWidth + offset, width - mBorderWidth - offset, height - mBorderWidth - offset, mRadius, mRadius, mPaint);
        super.onDraw(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setRadius(int radius) {
        mRadius = radius;
        invalidateOutline();
        invalidate();
    }

    public void startShinyBorder() {
        // With no target, only values are animated, and the update listener applies them to the
        // border paint. ArgbEvaluator blends from white to the flash colour. Six reversing
        // repeats of 300 ms give seven passes (2.1 s).
        mObjectAnimator = ObjectAnimator.ofInt(null, "backgroundColor", Color.WHITE, mShinyColor);
        mObjectAnimator.setDuration(300);
        mObjectAnimator.setEvaluator(new ArgbEvaluator());
        mObjectAnimator.setRepeatCount(6);
        mObjectAnimator.setRepeatMode(ObjectAnimator.REVERSE);

        mObjectAnimator.start();
        mObjectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an ARGB int, applied straight to the border paint.
                mBgPaint.setColor((int) animation.getAnimatedValue());
                invalidate();
            }
        });
        mObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A cancelled animator also reports its end, so the border colour is restored
                // either way.
                mBgPaint.setColor(mBgColor);
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
