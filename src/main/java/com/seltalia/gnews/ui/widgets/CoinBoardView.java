/*
 * Builds its whole child layout in code: three hidden bubbles at fixed spots and a pill-shaped
 * button pinned to the bottom, with all taps funnelled into onBoardClick. Callers show bubbles
 * with setWaterTextviewLayout and hide them with setThreeBtnGone or cancelBubble. Each shown
 * bubble owns one looping float animator in bubbleAnims, and destroyAnim or detaching the view
 * stops them. The height falls back to 320dp unless the parent fixes it, and drawAreaBottom tells
 * subclasses where painting must stop.
 */
package com.seltalia.gnews.ui.widgets;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.seltalia.gnews.R;

/**
 * Shared body of the reward boards (StepView, WaterView, MealView): a drawing area that the
 * subclass paints, up to three floating coin bubbles (positions 1..3) and an action button at the
 * bottom. A tap on the enabled button reports position 0, a tap on a bubble reports its position;
 * both hand over the tapped view's text.
 */
public abstract class CoinBoardView extends FrameLayout {

    private static final int BUBBLE_COUNT = 3;
    private static final int[] BUBBLE_IDS = {R.id.tv_board_bubble1, R.id.tv_board_bubble2, R.id.tv_board_bubble3};

    private final TextView tvDrinkBtn;
    private final TextView[] bubbles = new TextView[BUBBLE_COUNT];
    private final ObjectAnimator[] bubbleAnims = new ObjectAnimator[BUBBLE_COUNT];
    private final int defaultHeight;

    public CoinBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default. This call turns drawing on so subclasses can paint
        // the area.
        setWillNotDraw(false);
        defaultHeight = dp(320);

        // Bubbles: upper left, upper right, middle left of the drawing area.
        int[][] places = {
                {Gravity.TOP | Gravity.START, dp(24), dp(24)},
                {Gravity.TOP | Gravity.END, dp(24), dp(24)},
                {Gravity.TOP | Gravity.START, dp(12), dp(150)},
        };
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            TextView bubble = new TextView(context);
            bubble.setId(BUBBLE_IDS[i]);
            bubble.setGravity(Gravity.CENTER);
            bubble.setTextColor(Color.WHITE);
            bubble.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(Color.parseColor("#FFB300"));
            bubble.setBackground(bg);
            // bubbleText runs here, inside the base constructor, before a subclass's own fields
            // are set, so an override must not depend on them.
            bubble.setText(bubbleText(i + 1));
            bubble.setVisibility(GONE);
            LayoutParams lp = new LayoutParams(dp(56), dp(56), places[i][0]);
            lp.setMarginStart(places[i][1]);
            lp.setMarginEnd(places[i][1]);
            lp.topMargin = places[i][2];
            // The position is 1-based and copied to a final for the lambda. For example, the third
            // bubble reports 3.
            final int position = i + 1;
            // Hands over the bubble's current text, as last set through bubbleText.
            bubble.setOnClickListener(v -> onBoardClick(position, ((TextView) v).getText().toString()));
            addView(bubble, lp);
            bubbles[i] = bubble;
        }

        tvDrinkBtn = new TextView(context);
        tvDrinkBtn.setId(R.id.tv_board_button);
        tvDrinkBtn.setGravity(Gravity.CENTER);
        tvDrinkBtn.setTextColor(Color.WHITE);
        tvDrinkBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        LayoutParams btnLp = new LayoutParams(dp(220), dp(48), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        btnLp.bottomMargin = dp(12);
        addView(tvDrinkBtn, btnLp);
        tvDrinkBtn.setOnClickListener(v -> {
            // Only an enabled button reports a tap, and it reports position 0.
            if (tvDrinkBtn.isEnabled()) {
                onBoardClick(0, tvDrinkBtn.getText().toString());
            }
        });
        // The button starts enabled and has no text until setTvDrinkBtnText is called.
        setTvDrinkBtnEnable();
    }

    /**
     * Text shown on bubble position (1..3).
     */
    protected String bubbleText(int position) {
        return "金币";
    }

    /**
     * A tap on the button (0) or a bubble (1..3).
     */
    protected abstract void onBoardClick(int position, String text);

    protected int dp(float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    /**
     * Bottom of the drawing area, above the button.
     */
    protected int drawAreaBottom() {
        // 72dp covers the 48dp button plus its 12dp margin, with 12dp to spare. For example, a
        // 320dp board paints down to 248dp.
        return getHeight() - dp(72);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // EXACTLY sizes pass through. Otherwise, AT_MOST caps 320dp at the offered size and
        // UNSPECIFIED takes 320dp: wrap_content in a 250dp parent gives 250dp, and in a 400dp
        // parent gives 320dp.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(defaultHeight, size) : defaultHeight;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Hides all bubbles.
     */
    public void setThreeBtnGone() {
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            hideBubble(i);
        }
    }

    /**
     * Shows bubble position (1..3) floating; status is kept in its tag.
     */
    public void setWaterTextviewLayout(int position, int status) {
        int i = position - 1;
        // Positions outside 1..3 are ignored.
        if (i < 0 || i >= BUBBLE_COUNT) {
            return;
        }
        TextView bubble = bubbles[i];
        // The status is stored as a boxed Integer tag for whatever reads the bubble later.
        bubble.setTag(status);
        bubble.setText(bubbleText(position));
        bubble.setVisibility(VISIBLE);
        // An animator is created only once per shown bubble, so repeat calls refresh the text and
        // tag without stacking floats.
        if (bubbleAnims[i] == null) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(bubble, "translationY", 0f, -dp(8), 0f);
            // 1600, 1800 and 2000 ms for bubbles 1 to 3, so the bubbles drift out of step.
            anim.setDuration(1600 + i * 200L);
            anim.setRepeatCount(ValueAnimator.INFINITE);
            anim.start();
            bubbleAnims[i] = anim;
        }
    }

    private void hideBubble(int i) {
        if (bubbleAnims[i] != null) {
            bubbleAnims[i].cancel();
            bubbleAnims[i] = null;
        }
        // cancel stops the float wherever it is, so the offset is reset to 0 here.
        bubbles[i].setTranslationY(0f);
        bubbles[i].setVisibility(GONE);
    }

    /**
     * Bubble position (1..3) has been taken: its float stops and it goes away.
     */
    protected void cancelBubble(int position) {
        int i = position - 1;
        if (i >= 0 && i < BUBBLE_COUNT) {
            hideBubble(i);
        }
    }

    public void setTvDrinkBtnEnable() {
        tvDrinkBtn.setEnabled(true);
        tvDrinkBtn.setBackground(buttonBackground("#FF5A54"));
    }

    /**
     * Greyed out; taps do nothing.
     */
    public void setTvDrinkBtnNone() {
        tvDrinkBtn.setEnabled(false);
        tvDrinkBtn.setBackground(buttonBackground("#BDBDBD"));
    }

    public void setTvDrinkBtnText(String text) {
        tvDrinkBtn.setText(text);
    }

    private GradientDrawable buttonBackground(String color) {
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor(color));
        // A 24dp radius is half the 48dp button height, which gives the button round ends.
        bg.setCornerRadius(dp(24));
        return bg;
    }

    /**
     * Stops every animation of the board.
     */
    public void destroyAnim() {
        // Unlike hideBubble, this leaves the bubbles visible at their current offset. A later
        // setWaterTextviewLayout starts a new float because the slot is null.
        for (int i = 0; i < BUBBLE_COUNT; i++) {
            if (bubbleAnims[i] != null) {
                bubbleAnims[i].cancel();
                bubbleAnims[i] = null;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animators on detach. Bubbles that were shown stay still after reattaching
        // until they are shown again.
        destroyAnim();
        super.onDetachedFromWindow();
    }
}
