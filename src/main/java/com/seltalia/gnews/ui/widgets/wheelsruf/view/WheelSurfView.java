/*
 * A prize wheel built from two children: PanView draws the sectors and is rotated as a whole, and
 * a centred image acts as the start button. The button only calls rotateBefore; the listener then
 * calls startRotate. startRotate computes a target angle from the sector count and mMinTimes, then
 * animates PanView's rotation there, calling rotating on each frame and rotateEnd when the spin
 * stops. config is read both while drawing and when a spin ends, so setConfig during a spin
 * changes what rotateEnd reports.
 */
package com.seltalia.gnews.ui.widgets.wheelsruf.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seltalia.gnews.R;
import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils;
import com.seltalia.gnews.ui.widgets.wheelsruf.listener.RotateListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Turntable: a wheel of equal sectors (colours, descriptions and icons from a {@link Builder})
 * under a fixed pointer at the top, with a "go" button in the middle.
 * <p>
 * Sector 0 starts centred under the pointer and the sectors follow clockwise. startRotate(position)
 * spins the wheel at least mMinTimes full turns and stops with that sector under the pointer, then
 * reports rotateEnd(position, description). Tapping the go button reports rotateBefore.
 */
public class WheelSurfView extends RelativeLayout {

    private final PanView panView;
    private final ImageView goImg;
    private RotateListener rotateListener;
    private Builder config = new Builder();
    /**
     * Kept so that onDetachedFromWindow can cancel a running spin.
     */
    private ValueAnimator animator;
    /**
     * True from startRotate until the animation ends or is cancelled; it blocks overlapping spins.
     */
    private boolean rotating;

    public WheelSurfView(Context context, AttributeSet attrs) {
        super(context, attrs);
        panView = new PanView(context);
        addView(panView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        goImg = new ImageView(context);
        goImg.setImageResource(R.mipmap.widg_ic_wheel_go);
        goImg.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A 72dp square, centred over the wheel.
        int size = BubbleUtils.dp2px(72);
        LayoutParams lp = new LayoutParams(size, size);
        lp.addRule(CENTER_IN_PARENT);
        addView(goImg, lp);
        goImg.setOnClickListener(v -> {
            if (rotateListener != null) {
                rotateListener.rotateBefore(goImg);
            }
        });
    }

    public void setRotateListener(RotateListener rotateListener) {
        this.rotateListener = rotateListener;
    }

    public void setConfig(Builder builder) {
        // Null falls back to the defaults: 3 turns, white text, and a sector count taken from the
        // colours or 1.
        config = builder == null ? new Builder() : builder;
        panView.invalidate();
    }

    /**
     * mTypeNum if it is positive, else the number of colours, else 1, so callers never divide by
     * zero. For example, no mTypeNum and 6 colours give 6.
     */
    private int sectorCount() {
        if (config.mTypeNum > 0) {
            return config.mTypeNum;
        }
        if (config.mColors != null && config.mColors.length > 0) {
            return config.mColors.length;
        }
        return 1;
    }

    /**
     * Spins to the sector at position (0-based, clockwise from the first sector). A call while a
     * spin is running is ignored.
     */
    public void startRotate(final int position) {
        if (rotating) {
            return;
        }
        final int count = sectorCount();
        // Wraps any int, negatives included, into 0..count-1: with 6 sectors, -1 becomes 5 and 13
        // becomes 1.
        final int index = ((position % count) + count) % count;
        float angle = 360f / count;
        // The rotation carries over from earlier spins (for example 1260) and may be negative, so
        // it is brought into 0..360, an equivalent starting angle.
        float start = panView.getRotation() % 360f;
        if (start < 0) {
            start += 360f;
        }
        // The wheel turns clockwise by r, so sector index's centre (index * angle) ends at the top
        // when r + index * angle is a whole number of turns.
        float end = Math.max(1, config.mMinTimes) * 360f + ((360f - index * angle) % 360f);
        if (end <= start) {
            end += 360f;
        }
        rotating = true;
        animator = ValueAnimator.ofFloat(start, end);
        // Longer spins take longer: 3 turns give 3 * 600 + 1000 = 2800 ms. An mMinTimes below 1
        // counts as 1, here and in end.
        animator.setDuration((long) (Math.max(1, config.mMinTimes) * 600L + 1000L));
        // Decelerates, so the wheel slows to rest on the target angle.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(a -> {
            panView.setRotation((float) a.getAnimatedValue());
            if (rotateListener != null) {
                rotateListener.rotating(a);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            // One flag per spin. Android calls onAnimationEnd after a cancel too, and this flag
            // lets that call tell a stop from a finish.
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Cleared even after a cancel, so the next startRotate is not blocked.
                rotating = false;
                if (cancelled) {
                    return;
                }
                // Empty when descriptions are missing, fewer than the sectors, or null at this
                // index.
                String des = "";
                if (config.mDeses != null && index < config.mDeses.length && config.mDeses[index] != null) {
                    des = config.mDeses[index];
                }
                if (rotateListener != null) {
                    rotateListener.rotateEnd(index, des);
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // A cancel here reports no rotateEnd, because the listener marks the spin as cancelled.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    /**
     * Turns icon i by i sector angles, so that each icon, drawn at its sector, faces the rim.
     */
    public static List<Bitmap> rotateBitmaps(List<Bitmap> source) {
        List<Bitmap> result = new ArrayList<>();
        if (source == null || source.isEmpty()) {
            return result;
        }
        // The angle comes from the list size, so the list should match the sector count; with 4
        // icons, icon 3 turns 270 degrees.
        float angle = 360f / source.size();
        for (int i = 0; i < source.size(); i++) {
            Bitmap bitmap = source.get(i);
            // Null entries stay null so that indices keep matching sectors; onDraw skips them.
            if (bitmap == null) {
                result.add(null);
                continue;
            }
            Matrix matrix = new Matrix();
            matrix.setRotate(angle * i);
            // Filtering smooths the rotated pixels. Angles off the 90-degree steps give a bitmap
            // with larger bounds.
            result.add(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
        }
        return result;
    }

    /**
     * Draws the sectors; the whole view is rotated while spinning.
     */
    private class PanView extends View {
        private final Paint sectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF oval = new RectF();
        private final RectF iconRect = new RectF();
        private final Path textPath = new Path();

        PanView(Context context) {
            super(context);
            sectorPaint.setStyle(Paint.Style.FILL);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                    context.getResources().getDisplayMetrics()));
            rimPaint.setStyle(Paint.Style.STROKE);
            rimPaint.setColor(Color.parseColor("#FFE0AE"));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int count = sectorCount();
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            // The rim is 1/40 of the smaller side: a 400px view gives a 10px rim and a radius of
            // 190, so the wheel and rim together fit the view.
            float rim = Math.min(getWidth(), getHeight()) / 40f;
            float radius = Math.min(getWidth(), getHeight()) / 2f - rim;
            // Nothing is drawn before the view has a size.
            if (radius <= 0) {
                return;
            }
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            float angle = 360f / count;
            textPaint.setColor(config.mTextColor);
            for (int i = 0; i < count; i++) {
                // Without mColors, the default colours alternate by even and odd index.
                int color = colorAt(config.mColors, i, i % 2 == 0 ? Color.parseColor("#FFB161") : Color.parseColor("#FE687A"));
                // Without rim colours, the gradient runs from a colour to itself, so the sector is
                // flat.
                int last = colorAt(config.mLastColors, i, color);
                sectorPaint.setShader(new RadialGradient(cx, cy, radius, color, last, Shader.TileMode.CLAMP));
                // Canvas angles grow clockwise from the right, so -90 is the top. Starting half a
                // sector before it centres sector 0 under the pointer; with 4 sectors, sector 0
                // spans -135 to -45 and sector 1 spans -45 to 45.
                float startAngle = -90f - angle / 2f + i * angle;
                canvas.drawArc(oval, startAngle, angle, true, sectorPaint);

                String des = config.mDeses != null && i < config.mDeses.length ? config.mDeses[i] : null;
                if (!TextUtils.isEmpty(des)) {
                    textPath.reset();
                    textPath.addArc(oval, startAngle, angle);
                    // The text follows the sector's outer arc, centred along it, and sits 1.5 text
                    // sizes inward from the rim.
                    canvas.drawTextOnPath(des, textPath, 0, textPaint.getTextSize() * 1.5f, textPaint);
                }

                Bitmap icon = config.mIcons != null && i < config.mIcons.size() ? config.mIcons.get(i) : null;
                if (icon != null) {
                    // Each icon sits on its sector's centre angle at 62% of the radius, in a
                    // square a third of the radius wide.
                    double mid = Math.toRadians(-90f + i * angle);
                    float ix = (float) (cx + radius * 0.62f * Math.cos(mid));
                    float iy = (float) (cy + radius * 0.62f * Math.sin(mid));
                    float half = radius / 6f;
                    iconRect.set(ix - half, iy - half, ix + half, iy + half);
                    canvas.drawBitmap(icon, null, iconRect, null);
                }
            }
            sectorPaint.setShader(null);
            rimPaint.setStrokeWidth(rim);
            // A stroke centred on radius + rim/2 fills exactly the band from radius to radius +
            // rim.
            canvas.drawCircle(cx, cy, radius + rim / 2f, rimPaint);
        }

        private int colorAt(Integer[] colors, int i, int fallback) {
            if (colors == null || colors.length == 0) {
                return fallback;
            }
            // Colours repeat when there are fewer of them than sectors: 2 colours over 6 sectors
            // give A B A B A B. A null entry uses the fallback.
            Integer c = colors[i % colors.length];
            return c == null ? fallback : c;
        }
    }

    /**
     * Wheel settings. mColors are the sector colours at the centre, mLastColors at the rim.
     */
    public static class Builder {
        private Integer[] mColors;
        private Integer[] mLastColors;
        private String[] mDeses;
        private List<Bitmap> mIcons;
        /**
         * Default of 3 turns; startRotate treats values below 1 as 1.
         */
        private int mMinTimes = 3;
        /**
         * 0 means the count comes from mColors.
         */
        private int mTypeNum;
        private int mTextColor = Color.WHITE;

        public Builder setmColors(Integer[] mColors) {
            this.mColors = mColors;
            return this;
        }

        public Builder setmLastColors(Integer[] mLastColors) {
            this.mLastColors = mLastColors;
            return this;
        }

        public Builder setmDeses(String[] mDeses) {
            this.mDeses = mDeses;
            return this;
        }

        public Builder setmIcons(List<Bitmap> mIcons) {
            this.mIcons = mIcons;
            return this;
        }

        /**
         * 1: sectors drawn from colours, texts and icons, the only kind this view draws, so the
         * value is not kept.
         */
        public Builder setmType(int mType) {
            return this;
        }

        /**
         * Least number of full turns per spin.
         */
        public Builder setmMinTimes(int mMinTimes) {
            this.mMinTimes = mMinTimes;
            return this;
        }

        /**
         * Number of sectors.
         */
        public Builder setmTypeNum(int mTypeNum) {
            this.mTypeNum = mTypeNum;
            return this;
        }

        public Builder setmTextColor(int mTextColor) {
            this.mTextColor = mTextColor;
            return this;
        }

        public Builder build() {
            return this;
        }
    }
}
