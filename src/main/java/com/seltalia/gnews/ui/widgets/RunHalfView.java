/*
 * Paints a rotating multi-colour sweep gradient clipped to a rounded rectangle. init starts an
 * endless two-second animator whose ticks store an angle and invalidate the view. Attaching
 * restarts the animator if it was cancelled, and detaching cancels it. onLayout records the size;
 * the first draw builds the clip path and the gradient from it. Every draw then rotates the canvas
 * by the current angle around the padded centre and fills a large circle with the gradient.
 */
package com.seltalia.gnews.ui.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import androidx.annotation.Nullable;

public class RunHalfView extends View {

    /**
     * Float copies of the laid-out size, read only when the clip path is first built.
     */
    float width;
    float height;
    /**
     * Int copies of the size, used for the gradient centre and the circle's radius.
     */
    private int maxHeight = 0;
    private int maxWidth = 0;
    private int cornerSize = 20;//矩形圆角

    private Path path;
    /**
     * Both angles receive the same animated value; onDraw reads only startAngle.
     */
    private int startAngle = 0;//开始角度
    private int endAngle = 0;//结束角度
    /**
     * Zero means "not yet computed"; onDraw fills these in on the first draw and keeps them
     * afterwards.
     */
    int cx = 0;
    int cy = 0;
    private Paint paint;
    private int animatedValue;
    private int[] colors = new int[]{
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.argb(255, 244, 79, 49),
            Color.argb(255, 244, 79, 49),
            Color.argb(255, 244, 79, 49),
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.argb(255, 244, 79, 49),
            Color.argb(255, 244, 79, 49),
            Color.argb(255, 244, 79, 49),
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.TRANSPARENT,
            Color.TRANSPARENT,
    };

    private SweepGradient backGradient;
    private ValueAnimator valueAnimator;

    public RunHalfView(Context context) {
        super(context);
        init();
    }

    public RunHalfView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RunHalfView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Animates 0 to 360 every 2 s at constant speed and repeats while the view is in a window.
     * Each tick stores the angle and redraws.
     */
    private void init() {
        valueAnimator = ValueAnimator.ofInt(0, 360);
        valueAnimator.setDuration(2 * 1000);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(animation -> {
            animatedValue = (int) animation.getAnimatedValue();
            startAngle = animatedValue;
            endAngle = animatedValue;
            invalidate();
        });
        valueAnimator.start();
        paint = new Paint();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // init has already started the animator, so this check skips a restart on first attach;
        // after a detach has cancelled it, it starts again from 0.
        if (!valueAnimator.isStarted()) {
            valueAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        valueAnimator.cancel();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        maxWidth = getWidth();
        width = getWidth();
        maxHeight = getHeight();
        height = getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {


        // Built on the first draw from the laid-out size. The path stays empty, and nothing is
        // clipped, unless both sides exceed cornerSize.
        if (path == null) {
            path = new Path();
            // Built once, so a later resize keeps the first path.
            if (width >= cornerSize && height > cornerSize) {
                // Traces clockwise from just past the top-left curve; each quadTo uses the
                // rectangle's own corner as its control point.
                path.moveTo(cornerSize, 0);
                path.lineTo(width - cornerSize, 0);
                path.quadTo(width, 0, width, cornerSize);
                path.lineTo(width, height - cornerSize);
                path.quadTo(width, height, width - cornerSize, height);
                path.lineTo(cornerSize, height);
                path.quadTo(0, height, 0, height - cornerSize);
                path.lineTo(0, cornerSize);
                path.quadTo(0, 0, cornerSize, 0);
            }
        }
        // The clip is set on every draw: a canvas does not keep it from one frame to the next.
        if (!path.isEmpty()) {
            canvas.clipPath(path);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                    Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }


        // Created once, centred on the view. With null positions the seven colours spread evenly
        // around the sweep, and starting and ending on red hides the seam.
        if (backGradient == null) {
            backGradient = new SweepGradient(maxWidth / 2, maxHeight / 2
                    , new int[]{Color.RED, Color.GREEN, Color.YELLOW, Color.BLUE, Color.GREEN, Color.YELLOW, Color.RED}, null);
            paint.setShader(backGradient);
        }


        if (cx == 0) {
            // Centre of the area inside the padding: width 200 with left padding 10 and right
            // padding 30 gives 10 + 160 / 2 = 90.
            cx = this.getPaddingLeft() + (this.getWidth()
                    - this.getPaddingLeft() - this.getPaddingRight()) / 2;
        }
        if (cy == 0) {
            cy = this.getPaddingTop() + (this.getHeight()
                    - this.getPaddingTop() - this.getPaddingBottom()) / 2;
        }
        //旋转
        canvas.rotate(startAngle - 90, cx, cy);
        //画圆
        canvas.drawCircle(cx, cy, maxWidth, paint);


        super.onDraw(canvas);
    }
}
