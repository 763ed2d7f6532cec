/*
 * Builds a 3x3 grid of TextViews in code, fills the ring cells in setData, and moves a highlight
 * round the ring with a main-thread Handler. current is the ring index lit last and survives
 * between spins, so each spin starts where the previous one stopped. running blocks overlapping
 * spins. The callback fires on the last step, and onDetachedFromWindow drops any pending steps.
 */
package com.obrevel.sdk.everyday_188;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrevel.sdk.http.OnResultAdapter;

import org.json.JSONObject;

import java.util.List;

import core.sdk.lib.util.DisplayUtil;

/**
 * 3x3 prize-grid lottery. The eight outer cells hold the prizes clockwise from the top left, the
 * centre shows the balance. {@link #startLottery} runs the highlight round the cells, slowing
 * down, until it stops on the prize with the given id.
 */
public class SudokuLotteryView extends LinearLayout {

    /** Grid positions (row * 3 + column) of the outer cells, clockwise from the top left. */
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};
    private static final int ROUNDS = 3;

    /** Task id of the lottery, sent with the withdraw request. */
    public String task_id;

    private final TextView[] cells = new TextView[9];
    private List<Everyday188ModelBean.Prize> prizes;
    private final TextView balanceText;
    private String balanceMain;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * -1 means nothing is lit yet; otherwise it is a ring index from 0 to 7, not a grid index.
     */
    private int current = -1;
    private boolean running;

    public SudokuLotteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        DisplayUtil display = DisplayUtil.getInstance();
        int gap = display.dp2px(4);
        for (int row = 0; row < 3; row++) {
            LinearLayout line = new LinearLayout(context);
            line.setOrientation(HORIZONTAL);
            // Each row fills the width and is 76 dp tall; the cells share that width equally
            // through weight 1, with 4 dp margins.
            addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, display.dp2px(76)));
            for (int col = 0; col < 3; col++) {
                TextView cell = new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                cell.setTextColor(Color.parseColor("#FF8A3B00"));
                LayoutParams lp = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
                lp.setMargins(gap, gap, gap, gap);
                line.addView(cell, lp);
                cells[row * 3 + col] = cell;
            }
        }
        // The centre cell, grid position 4, is not in RING, so the spin never paints over the
        // balance.
        balanceText = cells[4];
        for (int i = 0; i < cells.length; i++) {
            paint(i, false);
        }
    }

    /** Centre text and the prizes of the outer cells. */
    public void setData(String balanceChannelUnit, Everyday188ModelBean.LotteryData lotteryData) {
        balanceMain = balanceChannelUnit;
        balanceText.setText(balanceChannelUnit);
        prizes = lotteryData == null ? null : lotteryData.prizes;
        task_id = lotteryData == null ? null : lotteryData.task_id;
        for (int i = 0; i < RING.length; i++) {
            TextView cell = cells[RING[i]];
            // Ring position i takes prizes.get(i). Missing prizes leave the cell empty, and prizes
            // beyond eight are not shown.
            cell.setText(prizes != null && i < prizes.size() ? prizes.get(i).title : null);
        }
    }

    /** Second line of the centre cell. */
    public void setBalanceSub(String sub) {
        // Builds on balanceMain rather than the current text, so a second call replaces the second
        // line instead of stacking another.
        String main = balanceMain == null ? "" : balanceMain;
        balanceText.setText(sub == null || sub.length() == 0 ? main : main + "\n" + sub);
    }

    /**
     * Spins to the prize with id (or, when no prize has it, to the first cell) and then calls
     * callback.onSuccess with {"id": id}. A second call while spinning is ignored.
     */
    public void startLottery(final String id, final OnResultAdapter callback) {
        if (running) {
            return;
        }
        running = true;
        // Defaults to ring index 0, the top left, when prizes is null or no prize id matches,
        // including when id is null.
        int target = 0;
        if (prizes != null) {
            for (int i = 0; i < prizes.size() && i < RING.length; i++) {
                if (prizes.get(i).id != null && prizes.get(i).id.equals(id)) {
                    target = i;
                    break;
                }
            }
        }
        // Each step moves one cell on from current (-1 before the first spin).
        final int totalSteps = ROUNDS * RING.length + ((target - current + RING.length) % RING.length);
        handler.post(new Runnable() {
            int step = 0;

            @Override
            public void run() {
                // Unlights the previous cell first; this is skipped on the very first step, when
                // nothing is lit.
                if (current >= 0) {
                    paint(RING[current], false);
                }
                current = (current + 1) % RING.length;
                paint(RING[current], true);
                step++;
                if (step < totalSteps) {
                    // 60 ms a cell, slowing down over the last round.
                    int left = totalSteps - step;
                    // While more than 8 steps are left the delay is 60 ms. From 8 steps left down
                    // to 1 it grows as 60+(8-left)*40, from 60 ms up to 340 ms.
                    handler.postDelayed(this, left > RING.length ? 60 : 60 + (RING.length - left) * 40);
                } else {
                    // Cleared before the callback runs, so the callback may start another spin.
                    running = false;
                    JSONObject result = new JSONObject();
                    try {
                        result.put("id", id);
                    } catch (Exception ignored) {
                    }
                    callback.onSuccess(result);
                }
            }
        });
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        handler.removeCallbacksAndMessages(null);
    }
    private void paint(int index, boolean selected) {
        GradientDrawable bg = new GradientDrawable();
        bg.setCornerRadius(DisplayUtil.getInstance().dp2px(8));
        // index is a grid position: position 4 is always painted as the red centre with white
        // text, whatever selected says.
        if (index == 4) {
            bg.setColor(Color.parseColor("#FFFF5A54"));
            cells[index].setTextColor(Color.WHITE);
        } else {
            bg.setColor(Color.parseColor(selected ? "#FFFFC24D" : "#FFFFF3DC"));
        }
        cells[index].setBackground(bg);
    }

}
