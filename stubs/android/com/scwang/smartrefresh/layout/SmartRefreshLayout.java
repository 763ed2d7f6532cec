// Replacement for the open-source SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout), not served by
// any registry here. Hosts its content child under a plain text header: pulling the content down from
// its top past the header's height and letting go starts a refresh (OnRefreshListener.onRefresh);
// finishRefresh shows the result and slides the header away.
package com.scwang.smartrefresh.layout;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends ViewGroup implements RefreshLayout {

    private static final int STATE_NONE = 0;
    private static final int STATE_PULLING = 1;
    private static final int STATE_RELEASE_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_FINISHING = 4;

    private static final long ANIMATION_MS = 250;
    private static final long FINISH_SHOW_MS = 500;

    private final TextView header;
    private final int headerHeight;
    private final int touchSlop;
    private View content;
    private OnRefreshListener refreshListener;
    private int state = STATE_NONE;
    private float offset;
    private float downY;
    private float dragStartY;
    private boolean dragging;
    private ValueAnimator animator;

    private final Runnable hideHeader = new Runnable() {
        @Override
        public void run() {
            animateTo(0, true);
        }
    };

    /**
     * The attributes go only to ViewGroup and no srl attributes are read here, unlike the library;
     * there is also no footer, so pulling up at the end of the content never loads more, as the
     * library's pull-up loading would.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setTextColor(Color.parseColor("#666666"));
        header.setTextSize(14);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (content == null && child != header) {
            content = child;
        }
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        if (child == content) {
            content = null;
        }
    }

    // ----- refresh -----

    public SmartRefreshLayout setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
        return this;
    }

    public SmartRefreshLayout finishRefresh() {
        return finishRefresh(true);
    }

    public SmartRefreshLayout finishRefresh(boolean success) {
        if (state == STATE_REFRESHING) {
            state = STATE_FINISHING;
            header.setText(success ? "刷新完成" : "刷新失败");
            removeCallbacks(hideHeader);
            postDelayed(hideHeader, FINISH_SHOW_MS);
        }
        return this;
    }

    // ----- layout -----

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header || child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            width = Math.max(width, child.getMeasuredWidth());
            height = Math.max(height, child.getMeasuredHeight());
        }
        width = resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        height = resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        header.measure(
                MeasureSpec.makeMeasureSpec(width - getPaddingLeft() - getPaddingRight(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(headerHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == header || child.getVisibility() == GONE) {
                continue;
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
        header.layout(left, top - headerHeight, left + header.getMeasuredWidth(), top);
        applyOffset();
    }

    // ----- pulling -----

    private boolean canPull() {
        return isEnabled() && content != null && state == STATE_NONE && !content.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && canPull() && ev.getY() - downY > touchSlop) {
                    dragging = true;
                    dragStartY = ev.getY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                return canPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    if (canPull() && ev.getY() - downY > touchSlop) {
                        dragging = true;
                        dragStartY = ev.getY();
                    } else {
                        return false;
                    }
                }
                float pulled = Math.max(0, ev.getY() - dragStartY) * 0.5f;
                offset = Math.min(pulled, headerHeight * 2.5f);
                applyOffset();
                setPullState(offset >= headerHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULLING);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                if (state == STATE_RELEASE_TO_REFRESH) {
                    startRefresh();
                } else {
                    animateTo(0, true);
                }
                return true;
            default:
                return dragging;
        }
    }

    private void setPullState(int newState) {
        if (state != newState) {
            state = newState;
            header.setText(newState == STATE_RELEASE_TO_REFRESH ? "释放立即刷新" : "下拉可以刷新");
        }
    }

    private void startRefresh() {
        state = STATE_REFRESHING;
        header.setText("正在刷新...");
        animateTo(headerHeight, false);
        if (refreshListener != null) {
            refreshListener.onRefresh(this);
        }
    }

    /** Slides the header to target; backToRest ends the pull or refresh once the header is hidden. */
    private void animateTo(float target, final boolean backToRest) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_MS);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && backToRest) {
                    state = STATE_NONE;
                }
            }
        });
        animator.start();
    }

    private void applyOffset() {
        header.setTranslationY(offset);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != header) {
                child.setTranslationY(offset);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideHeader);
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        offset = 0;
        state = STATE_NONE;
        applyOffset();
        super.onDetachedFromWindow();
    }
}
