package com.seltalia.gnews.ui.widgets.wheelsruf.listener;

import android.animation.ValueAnimator;
import android.widget.ImageView;

/**
 * Events of {@link com.seltalia.gnews.ui.widgets.wheelsruf.view.WheelSurfView}.
 */
public interface RotateListener {

    /**
     * Every animation frame of a spin.
     */
    void rotating(ValueAnimator valueAnimator);

    /**
     * The spin has stopped on the sector at position; des is that sector's description.
     */
    void rotateEnd(int position, String des);

    /**
     * The centre "go" button was tapped; the listener decides whether to call startRotate.
     */
    void rotateBefore(ImageView goImg);
}
