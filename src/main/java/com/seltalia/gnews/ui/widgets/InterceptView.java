/*
 * Decides, per event, whether the overlay consumes touches, using one flag that defaults to false.
 */
package com.seltalia.gnews.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Transparent overlay. While intercepting it takes the touches itself (and so its click listener
 * runs); otherwise touches fall through to the views below it, such as an ad container.
 */
public class InterceptView extends View {

    private boolean intercept;

    public InterceptView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!intercept) {
            // Not consuming ACTION_DOWN lets the parent offer the gesture to the views beneath,
            // and this view then receives no further events of that gesture.
            return false;
        }
        return super.onTouchEvent(event);
    }
}
