/*
 * Draws a countdown ring around the icon and drives it with one linear ValueAnimator, whose value
 * is stored in progress and painted in dispatchDraw. countDownAnimator is null when idle, which is
 * exactly what isPlaying reports. cancelCountDown is the one way a countdown ends without reaching
 * finish. The wobble animator runs independently of the countdown, and both are cancelled when the
 * view is detached.
 */
package com.seltalia.gnews.ui.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.seltalia.gnews.R;

/**
 * Red-packet icon inside a countdown ring. start() runs the ring once over the time set with
 * setTime (seconds); when it is full the listener's finish() is called. pause()/resume() hold and
 * continue a running countdown. showRedbox() makes the icon wobble to invite a tap, stopRedbox()
 * stills it.
 */
public class CountDownVideoView extends FrameLayout {

    public interface CountDownVideoListener {
        void finish();
    }

    private final ImageView ivRedbox;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float ringWidth;

    /**
     * 30 seconds is the default when setTime is never called.
     */
    private int timeSeconds = 30;
    /** 0..1 share of the countdown that has run. */
    private float progress;
    private ValueAnimator countDownAnimator;
    private ObjectAnimator redboxAnimator;
    private CountDownVideoListener listener;

    public CountDownVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        ringWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
                context.getResources().getDisplayMetrics());
        // Padding of twice the ring width keeps the icon inside the ring. For example, a 3dp ring
        // gives 6dp on every side.
        int pad = (int) (ringWidth * 2);
        setPadding(pad, pad, pad, pad);

        ivRedbox = new ImageView(context);
        ivRedbox.setImageResource(R.mipmap.widg_ic_red_packet);
        ivRedbox.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(ivRedbox, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));

        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(ringWidth);
        trackPaint.setColor(Color.parseColor("#66FFFFFF"));
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(ringWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.parseColor("#FFD54F"));
    }

    /**
     * Countdown length in seconds (at least 1).
     */
    public void setTime(int seconds) {
        timeSeconds = Math.max(1, seconds);
    }

    public void setCountDownVideoListener(CountDownVideoListener listener) {
        this.listener = listener;
    }

    /**
     * Starts the countdown from empty; a running one is restarted.
     */
    public void start() {
        cancelCountDown();
        progress = 0;
        // The 1000L makes the product a long. For example, 30 seconds gives 30000 ms.
        countDownAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(timeSeconds * 1000L);
        countDownAnimator.setInterpolator(new LinearInterpolator());
        countDownAnimator.addUpdateListener(a -> {
            progress = (float) a.getAnimatedValue();
            invalidate();
        });
        countDownAnimator.addListener(new AnimatorListenerAdapter() {
            // A cancelled ValueAnimator still calls onAnimationEnd, so this per-run flag keeps a
            // stopped or restarted countdown from calling finish().
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (cancelled) {
                    return;
                }
                // Cleared before finish(), so isPlaying is false inside the callback and the
                // listener may call start() again.
                countDownAnimator = null;
                // Forces a full ring even if the last update fell short of 1.
                progress = 1f;
                invalidate();
                if (listener != null) {
                    listener.finish();
                }
            }
        });
        countDownAnimator.start();
    }

    /**
     * Ends the countdown where it is, without calling finish().
     */
    public void stop() {
        // progress is kept, so the partial arc stays drawn until the next start.
        cancelCountDown();
    }

    public void pause() {
        // An animator that is already paused or has ended is skipped. resume, below, only
        // continues a paused one.
        if (countDownAnimator != null && countDownAnimator.isRunning()) {
            countDownAnimator.pause();
        }
    }

    public void resume() {
        if (countDownAnimator != null && countDownAnimator.isPaused()) {
            countDownAnimator.resume();
        }
    }

    /**
     * True while a countdown runs or is paused.
     */
    public boolean isPlaying() {
        // For example, a countdown paused halfway still returns true.
        return countDownAnimator != null;
    }

    public void showRedbox() {
        // A running wobble is left alone, so repeat calls do not restart it.
        if (redboxAnimator != null && redboxAnimator.isRunning()) {
            return;
        }
        // Swings between -12 and 12 degrees and back to 0 every 800 ms, repeating until
        // stopRedbox.
        redboxAnimator = ObjectAnimator.ofFloat(ivRedbox, "rotation", 0f, -12f, 12f, -12f, 12f, 0f);
        redboxAnimator.setDuration(800);
        redboxAnimator.setRepeatCount(ValueAnimator.INFINITE);
        redboxAnimator.start();
    }

    public void stopRedbox() {
        if (redboxAnimator != null) {
            redboxAnimator.cancel();
            redboxAnimator = null;
        }
        // Reset because cancel leaves the icon at whatever angle it had reached.
        ivRedbox.setRotation(0f);
    }

    private void cancelCountDown() {
        if (countDownAnimator != null) {
            ValueAnimator a = countDownAnimator;
            // The field is cleared before cancel, so isPlaying already reports false when the end
            // callbacks run.
            countDownAnimator = null;
            a.cancel();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelCountDown();
        stopRedbox();
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The children are drawn first, so the ring lies over the icon.
        super.dispatchDraw(canvas);
        float size = Math.min(getWidth(), getHeight());
        if (size <= 0) {
            return;
        }
        // The oval is inset by half the stroke so the stroke stays inside the view. For example, a
        // 100×80 px view with a 6 px ring gives size 80 and an oval from (13,3) to (87,77).
        float half = ringWidth / 2f;
        float left = (getWidth() - size) / 2f + half;
        float top = (getHeight() - size) / 2f + half;
        oval.set(left, top, left + size - ringWidth, top + size - ringWidth);
        canvas.drawArc(oval, 0, 360, false, trackPaint);
        if (progress > 0) {
            // Starts at -90 degrees, the top, and sweeps clockwise. For example, progress 0.25
            // ends at the 3 o'clock point.
            canvas.drawArc(oval, -90, 360 * progress, false, ringPaint);
        }
    }
}
