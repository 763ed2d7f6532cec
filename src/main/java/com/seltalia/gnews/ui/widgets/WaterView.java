/*
 * Draws a cup over the coin board base class, fills it by the ratio of the two progress fields and
 * shows a countdown line in a child TextView. The progress setters clamp cups to at least 0 and
 * the maximum to at least 1, then redraw. setWaterViewTime owns one CountDownTimer at a time: each
 * call cancels the previous timer, and the timer hides the line when it finishes. destroyAnim also
 * stops the timer after the base's own teardown.
 */
package com.seltalia.gnews.ui.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Locale;

/**
 * Drinking board: a cup that fills with the cups drunk today against the day's maximum, a
 * countdown to the next drink and the drink button. The enabled button reports
 * clickWater(0, text).
 */
public class WaterView extends CoinBoardView {

    public interface WaterViewListener {
        void clickWater(int clickStatus, String waterCoin);
    }

    private final Paint cupPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cup = new RectF();
    private final TextView tvTime;

    private WaterViewListener listener;
    private int maxProgress = 1;
    private int progress;
    private CountDownTimer timer;

    public WaterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        cupPaint.setStyle(Paint.Style.STROKE);
        cupPaint.setStrokeWidth(dp(4));
        cupPaint.setColor(Color.parseColor("#90CAF9"));
        waterPaint.setStyle(Paint.Style.FILL);
        waterPaint.setColor(Color.parseColor("#42A5F5"));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#1565C0"));
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics()));

        tvTime = new TextView(context);
        tvTime.setGravity(Gravity.CENTER);
        tvTime.setTextColor(Color.parseColor("#999999"));
        tvTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        tvTime.setVisibility(GONE);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = dp(64);
        addView(tvTime, lp);
    }

    public void setWaterViewListener(WaterViewListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onBoardClick(int position, String text) {
        // Clicks are forwarded with their position and text; without a listener they are dropped.
        if (listener != null) {
            listener.clickWater(position, text);
        }
    }

    public void setWaterMaxProgress(int max) {
        maxProgress = Math.max(1, max);
        invalidate();
    }

    public void setWaterProgress(int progress, int max) {
        // More cups than the maximum fill the cup to the brim, while the text shows the real
        // count.
        this.progress = Math.max(0, progress);
        maxProgress = Math.max(1, max);
        invalidate();
    }

    /**
     * Counts down the seconds to the next drink under the cup; the line goes away at zero. A
     * finishing activity gets no countdown.
     */
    public void setWaterViewTime(Activity activity, int seconds) {
        // Cancelled first so an earlier timer cannot keep writing to the line.
        closeWaterViewTime();
        if (activity == null || activity.isFinishing() || seconds <= 0) {
            setWaterViewTimeGone();
            return;
        }
        tvTime.setVisibility(VISIBLE);
        // Shows the full time at once, before the timer's first tick.
        tvTime.setText(format(seconds));
        // The seconds are widened to long before multiplying, so a large count does not overflow
        // int.
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            // The first tick arrives just under the full time, for example 4998 ms for 5 s, which
            // rounds up to 00:05, so the line does not jump straight to 00:04.
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the line reads 3, 2, 1 rather than 2, 1, 0.
                tvTime.setText(format((int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                // Cleared so that closeWaterViewTime treats the finished timer as gone.
                timer = null;
                setWaterViewTimeGone();
            }
        }.start();
    }

    private static String format(int seconds) {
        // 125 seconds gives "02:05" followed by the label; Locale.US keeps the digits ASCII
        // whatever the device locale.
        return String.format(Locale.US, "%02d:%02d后可再次喝水", seconds / 60, seconds % 60);
    }

    public void closeWaterViewTime() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public void setWaterViewTimeGone() {
        // Only hides the line. A running timer keeps setting the text unseen until it finishes.
        tvTime.setVisibility(GONE);
    }

    @Override
    public void destroyAnim() {
        super.destroyAnim();
        closeWaterViewTime();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The area is shortened by 24dp, and the cup by another 24dp, capped at 200dp. At 3 px per
        // dp with drawAreaBottom() at 900 px, this gives areaBottom 828, height min(756, 600) =
        // 600, width 420 and top 138.
        float areaBottom = drawAreaBottom() - dp(24);
        float height = Math.min(areaBottom - dp(24), dp(200));
        if (height <= 0) {
            return;
        }
        float width = height * 0.7f;
        float cx = getWidth() / 2f;
        float top = (areaBottom - height) / 2f + dp(8);
        cup.set(cx - width / 2f, top, cx + width / 2f, top + height);
        float share = Math.min(1f, progress / (float) maxProgress);
        // The water is drawn before the outline so the outline lies on top; 3 of 8 cups fill the
        // lowest 225 px of a 600 px cup.
        if (share > 0) {
            canvas.drawRect(cup.left, cup.bottom - cup.height() * share, cup.right, cup.bottom, waterPaint);
        }
        canvas.drawRoundRect(cup, dp(8), dp(8), cupPaint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Centred vertically on the cup by offsetting the baseline by half of ascent plus descent.
        canvas.drawText(progress + "/" + maxProgress + "杯", cx, cup.centerY() - (fm.ascent + fm.descent) / 2f, textPaint);
    }
}
