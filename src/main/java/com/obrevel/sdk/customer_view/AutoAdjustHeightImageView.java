/*
 * Measures itself to the full width it is offered and a height scaled from its drawable's aspect
 * ratio, then gives linkedImageView the same height through its layout params. With no drawable,
 * or one without an intrinsic size, it measures like a plain ImageView and leaves the linked view
 * alone.
 */
package com.obrevel.sdk.customer_view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * An ImageView whose height follows its picture's aspect ratio at the width it is given. The
 * linked image (the picked screenshot beside the sample) is given the same height.
 */
public class AutoAdjustHeightImageView extends ImageView {

    public ImageView linkedImageView;

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer arithmetic truncates. For example, a 1080x1920 drawable in 540 px of width gives
        // 540*1920/1080 = 960 px. The width is the spec's size, whatever its mode.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
        if (linkedImageView != null) {
            final ViewGroup.LayoutParams lp = linkedImageView.getLayoutParams();
            if (lp != null && lp.height != height) {
                lp.height = height;
                // Not during this layout pass.
                linkedImageView.post(new Runnable() {
                    @Override
                    public void run() {
                        linkedImageView.setLayoutParams(lp);
                    }
                });
            }
        }
    }
}
