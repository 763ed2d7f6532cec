/*
 * Adds a plate drawing and a listener bridge to the coin board base class. onDraw first lets the
 * base draw, then paints a filled plate with a rim and a centred label inside the area above
 * drawAreaBottom(). Board clicks arrive through onBoardClick and are passed unchanged to the
 * MealViewListener. setCancelAnim only delegates to the base's cancelBubble.
 */
package com.seltalia.gnews.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;

/**
 * Meal subsidy board: a plate, video bubbles and the claim button. The button reports
 * clickWater(0, text), bubble n reports clickWater(n, text); a taken bubble is removed with
 * setCancelAnim(n).
 */
public class MealView extends CoinBoardView {

    public interface MealViewListener {
        void clickWater(int position, String waterCoin);
    }

    private final Paint platePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private MealViewListener listener;

    public MealView(Context context, AttributeSet attrs) {
        super(context, attrs);
        platePaint.setStyle(Paint.Style.FILL);
        platePaint.setColor(Color.parseColor("#FFF3E0"));
        rimPaint.setStyle(Paint.Style.STROKE);
        rimPaint.setStrokeWidth(dp(6));
        rimPaint.setColor(Color.parseColor("#FFB74D"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#E65100"));
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 22, getResources().getDisplayMetrics()));
    }

    public void setMealViewListener(MealViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected String bubbleText(int position) {
        // Every bubble shows the same label, whatever its position.
        return "看视频";
    }

    @Override
    protected void onBoardClick(int position, String text) {
        // With no listener set, clicks are dropped.
        if (listener != null) {
            listener.clickWater(position, text);
        }
    }

    /**
     * Bubble position (1..3) has been used: it stops floating and goes away.
     */
    public void setCancelAnim(int position) {
        cancelBubble(position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float areaBottom = drawAreaBottom();
        // The plate is 55% of the width unless the drawing area, less 24dp, is shorter. For
        // example, width 1000 px and areaBottom 800 px at 3 px per dp give min(550, 728) = 550.
        float size = Math.min(getWidth() * 0.55f, areaBottom - dp(24));
        if (size <= 0) {
            return;
        }
        float cx = getWidth() / 2f;
        // The plate is centred in the area and shifted 8dp down; with the numbers above, cy is 424
        // and the plate spans y 149..699.
        float cy = areaBottom / 2f + dp(8);
        oval.set(cx - size / 2f, cy - size / 2f, cx + size / 2f, cy + size / 2f);
        canvas.drawOval(oval, platePaint);
        // The rim is drawn after the fill so it lies on top. Its stroke is centred on the oval
        // edge, so half of it lies outside the plate.
        canvas.drawOval(oval, rimPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText("恰饭补贴", cx, cy - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
