/*
 * A horizontally scrolling tab bar. addTab puts each tab's view into an inner strip, and selectTab
 * is the single path that changes the selection: it marks the views selected, moves the indicator,
 * scrolls the tab into view, then calls the listeners. Each Tab holds its TabLayout and its index,
 * so a click on a TabView runs Tab.select and then selectTab. The strip reads the outer
 * selectedTab and indicator fields when it lays out and draws, so the setters only store a value
 * and invalidate the strip.
 */
package com.seltalia.gnews.ui.widgets.tablayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seltalia.gnews.ui.widgets.seekbar.BubbleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Horizontal tab strip in the manner of the Material TabLayout, with a fixed-width indicator that
 * can be lifted from the bottom edge.
 * <p>
 * View structure (callers rely on it): child 0 is the strip, a LinearLayout holding one tab view
 * per tab; each tab view is a LinearLayout with an icon ImageView at index 0 (gone) and the
 * TextView at index 1.
 * <p>
 * As in the Material TabLayout, the first tab added becomes the selected one, and selecting the
 * selected tab again reports onTabReselected.
 */
public class TabLayout extends HorizontalScrollView {

    /**
     * The only mode named here; tabLayoutParams treats any other value as scrollable, with
     * wrap-content tabs.
     */
    private static final int MODE_FIXED = 1;

    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    public static class Tab {
        private final TabLayout parent;
        private CharSequence text;
        /**
         * Index both in tabs and among the strip's children; it stays -1 until addTab sets it.
         */
        private int position = -1;
        /**
         * Set by addTab. Until then setText only stores the text, and the TabView constructor
         * copies it later.
         */
        private TabView view;

        Tab(TabLayout parent) {
            this.parent = parent;
        }

        public Tab setText(CharSequence text) {
            this.text = text;
            if (view != null) {
                view.textView.setText(text);
            }
            return this;
        }

        public int getPosition() {
            return position;
        }

        /**
         * Goes through selectTab, so a tab that was never added is ignored, and selecting the
         * current tab again only reports onTabReselected.
         */
        public void select() {
            parent.selectTab(this);
        }
    }

    /**
     * One tab: icon (index 0, unused so gone) and text (index 1).
     */
    private static class TabView extends LinearLayout {
        final TextView textView;

        /**
         * The text colour follows the selected state that selectTab sets on this view, which
         * ViewGroup passes down to its children.
         */
        TabView(Context context, final Tab tab, ColorStateList textColors, float textSizePx) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
            int pad = BubbleUtils.dp2px(12);
            setPadding(pad, 0, pad, 0);
            ImageView icon = new ImageView(context);
            // Kept even though hidden, so that the text stays at index 1, the layout callers rely
            // on.
            icon.setVisibility(GONE);
            addView(icon, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            textView = new TextView(context);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(textColors);
            // Pixels, because the TabLayout constructor has already converted 16sp.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            textView.setText(tab.text);
            addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // A click anywhere on the tab, padding included, selects it.
            setOnClickListener(v -> tab.select());
        }
    }

    /**
     * The strip draws the indicator under the selected tab.
     */
    private class SlidingTabStrip extends LinearLayout {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /** Indicator centre in strip coordinates; negative before the first layout. */
        private float indicatorCenter = -1;
        private ValueAnimator animator;

        SlidingTabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setWillNotDraw(false);
        }

        /**
         * Midpoint of the tab's left and right edges; for example, left 0 and right 200 give 100.
         * Returns -1 for a missing child or one not yet measured.
         */
        float centerOf(int position) {
            View child = getChildAt(position);
            if (child == null || child.getWidth() == 0) {
                return -1;
            }
            return (child.getLeft() + child.getRight()) / 2f;
        }

        void animateTo(int position) {
            final float target = centerOf(position);
            if (animator != null) {
                animator.cancel();
            }
            // With no measured start or target there is nothing to animate between. The indicator
            // jumps, or hides when the target is -1, and onLayout places it once sizes exist.
            if (target < 0 || indicatorCenter < 0) {
                indicatorCenter = target;
                invalidate();
                return;
            }
            // Starts from the current centre, which may sit midway through a cancelled animation,
            // so a quick second selection continues smoothly.
            animator = ValueAnimator.ofFloat(indicatorCenter, target).setDuration(200);
            animator.addUpdateListener(a -> {
                indicatorCenter = (float) a.getAnimatedValue();
                invalidate();
            });
            animator.start();
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            super.onLayout(changed, l, t, r, b);
            // When no animation is running, the indicator is re-anchored on the selected tab after
            // every layout; this also places it for the first time after addTab. During an
            // animation the animator owns indicatorCenter.
            if (animator == null || !animator.isRunning()) {
                indicatorCenter = selectedTab == null ? -1 : centerOf(selectedTab.position);
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // A height of 0 or less hides the indicator.
            if (indicatorCenter < 0 || indicatorHeight <= 0) {
                return;
            }
            float width;
            if (indicatorWidth > 0) {
                width = indicatorWidth;
            } else if (selectedTab != null && getChildAt(selectedTab.position) != null) {
                width = getChildAt(selectedTab.position).getWidth();
            } else {
                return;
            }
            paint.setColor(indicatorColor);
            // Example: strip height 48, margin 4 and indicator height 2 give a bar from y 42 to 44
            // with corner radius 1, i.e. a pill shape.
            float bottom = getHeight() - indicatorMarginBottom;
            float top = bottom - indicatorHeight;
            float radius = indicatorHeight / 2f;
            // Centred on indicatorCenter: a width of 30 at centre 100 spans x 85 to 115.
            canvas.drawRoundRect(indicatorCenter - width / 2f, top, indicatorCenter + width / 2f, bottom,
                    radius, radius, paint);
        }
    }

    private final SlidingTabStrip strip;
    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    /**
     * Null until the first addTab, which selects that tab.
     */
    private Tab selectedTab;

    private int mode = MODE_FIXED;
    private int indicatorColor = Color.WHITE;
    /**
     * Set to 2dp in the constructor; 0 hides the indicator.
     */
    private int indicatorHeight;
    private int indicatorWidth;
    /**
     * Distance in px from the strip's bottom edge to the indicator's bottom.
     */
    private int indicatorMarginBottom;
    private final ColorStateList textColors;
    private final float textSizePx;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to the scroll view's width, so that fixed-mode tabs with weight 1
        // share the full width.
        setFillViewport(true);
        indicatorHeight = BubbleUtils.dp2px(2);
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                context.getResources().getDisplayMetrics());
        // The selected state comes first because ColorStateList takes the first matching state
        // set, and the empty set matches everything; unselected text is partly transparent white.
        textColors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{Color.WHITE, Color.parseColor("#B3FFFFFF")});
        strip = new SlidingTabStrip(context);
        // super.addView puts the strip at index 0 as the scroll view's single child.
        super.addView(strip, 0, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public Tab newTab() {
        return new Tab(this);
    }

    public void addTab(Tab tab) {
        // The size before adding equals the strip index the new view will get.
        tab.position = tabs.size();
        tabs.add(tab);
        tab.view = new TabView(getContext(), tab, textColors, textSizePx);
        strip.addView(tab.view, tabLayoutParams());
        // The first tab is selected at once, so listeners added after it never hear of that first
        // selection.
        if (tabs.size() == 1) {
            selectTab(tab);
        }
    }

    private LinearLayout.LayoutParams tabLayoutParams() {
        if (mode == MODE_FIXED) {
            // Width 0 with weight 1 gives each tab an equal share; for example, 3 tabs in 360px
            // get 120px each.
            return new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f);
        }
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    public Tab getTabAt(int index) {
        // An out-of-range index returns null rather than throwing.
        return index < 0 || index >= tabs.size() ? null : tabs.get(index);
    }

    /**
     * 1 (fixed) shares the width equally between the tabs; 0 (scrollable) sizes each tab to its text.
     */
    public void setTabMode(int mode) {
        this.mode = mode;
        for (Tab tab : tabs) {
            // Replaces the params of tabs that already exist, so the mode can change at any time.
            tab.view.setLayoutParams(tabLayoutParams());
        }
    }

    public void setSelectedTabIndicatorColor(int color) {
        indicatorColor = color;
        strip.invalidate();
    }

    public void setSelectedTabIndicatorHeight(int height) {
        indicatorHeight = height;
        strip.invalidate();
    }

    /**
     * Fixed indicator width in px; 0 makes it as wide as the tab.
     */
    public void setSelectedIndicatorWidth(int width) {
        indicatorWidth = width;
        strip.invalidate();
    }

    public void setSelectedTabIndicatorMarginBottom(int margin) {
        indicatorMarginBottom = margin;
        strip.invalidate();
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        // Null and duplicates are skipped, so each listener gets each event once.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    void selectTab(Tab tab) {
        // Ignores null, and tabs that were never added to this layout.
        if (tab == null || !tabs.contains(tab)) {
            return;
        }
        Tab old = selectedTab;
        // A copy, so a listener may add listeners while being called.
        List<OnTabSelectedListener> copy = new ArrayList<>(listeners);
        // Reselection changes nothing else: there is no animation and no scroll.
        if (old == tab) {
            for (OnTabSelectedListener l : copy) {
                l.onTabReselected(tab);
            }
            return;
        }
        selectedTab = tab;
        for (Tab t : tabs) {
            // setSelected drives the text colour through textColors.
            t.view.setSelected(t == tab);
        }
        // The indicator and scroll start before any listener runs. Listeners then hear
        // onTabUnselected for the old tab before onTabSelected for the new one.
        strip.animateTo(tab.position);
        scrollToTab(tab.position);
        // old is null only on the first selection, so no onTabUnselected is reported then.
        if (old != null) {
            for (OnTabSelectedListener l : copy) {
                l.onTabUnselected(old);
            }
        }
        for (OnTabSelectedListener l : copy) {
            l.onTabSelected(tab);
        }
    }

    /**
     * Scrolls so that the tab sits in the middle where possible.
     */
    private void scrollToTab(int position) {
        View child = strip.getChildAt(position);
        // An unmeasured tab gives no useful offset. The same computation therefore runs once more
        // from a posted message, this time without the width check.
        if (child == null || child.getWidth() == 0) {
            post(() -> {
                View c = strip.getChildAt(position);
                if (c != null) {
                    smoothScrollTo(c.getLeft() + c.getWidth() / 2 - getWidth() / 2, 0);
                }
            });
            return;
        }
        // Example: a tab at left 400 and 120 wide, in a 360-wide scroll view, scrolls to 400 + 60
        // - 180 = 280, which puts the tab's centre in the middle.
        smoothScrollTo(child.getLeft() + child.getWidth() / 2 - getWidth() / 2, 0);
    }
}
