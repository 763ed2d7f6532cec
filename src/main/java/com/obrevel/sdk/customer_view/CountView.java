/*
 * Animates the text from the last number set to the new one with a ValueAnimator over one second.
 * Each frame is formatted with two decimals in the US locale, so the decimal separator is always a
 * dot.
 */
package com.obrevel.sdk.customer_view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/** Shows an amount that rises (or falls) to each new number over one second, with two decimals. */
public class CountView extends TextView {

    private float shown;
    private ValueAnimator animator;

    public CountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public void setNumber(float number) {
        if (animator != null) {
            animator.cancel();
        }
        // Starts from shown, the previous target, not from where a cancelled animation stopped. A
        // call made mid-animation therefore makes the text jump to the old target first.
        animator = ValueAnimator.ofFloat(shown, number);
        animator.setDuration(1000);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                show((float) animation.getAnimatedValue());
            }
        });
        show(shown);
        shown = number;
        animator.start();
    }

    private void show(float value) {
        setText(String.format(Locale.US, "%.2f", value));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            // end rather than cancel, so the text settles on the final value.
            animator.end();
        }
    }
}
