// Replacement for the open-source PageIndicatorView (com.romandanylyk:pageindicatorview, com.rd), not
// served by any registry here. Draws one dot per page and marks the selected one; with the
// piv_viewPager attribute it follows that ViewPager's page changes. The animation type is kept, but the
// library's animations between pages are left out: the selected dot just changes.
package com.rd;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;

import androidx.viewpager.widget.ViewPager;

import com.rd.animation.type.AnimationType;
import com.seltalia.gnews.R;

public class PageIndicatorView extends View implements ViewPager.OnPageChangeListener {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int count = 3;
    private int selection;
    private AnimationType animationType;
    private int selectedColor;
    private int unselectedColor;
    private int radius;
    private int padding;
    private int viewPagerId;
    private ViewPager viewPager;

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        // Only piv_viewPager and the two colors are read here; other piv_ attributes such as
        // piv_count, piv_radius and piv_padding are ignored, unlike the library, so the dots stay
        // 6dp in radius and 8dp apart, and the count stays 3 until setCount is called.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PageIndicatorView);
        viewPagerId = a.getResourceId(R.styleable.PageIndicatorView_piv_viewPager, View.NO_ID);
        selectedColor = a.getColor(R.styleable.PageIndicatorView_piv_selectedColor, Color.parseColor("#ffffff"));
        unselectedColor = a.getColor(R.styleable.PageIndicatorView_piv_unselectedColor, Color.parseColor("#33ffffff"));
        a.recycle();
        radius = (int) (6 * density);
        padding = (int) (8 * density);
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = Math.max(0, count);
        if (selection >= this.count) {
            selection = Math.max(0, this.count - 1);
        }
        requestLayout();
        invalidate();
    }

    private void setSelection(int selection) {
        this.selection = Math.max(0, Math.min(selection, count - 1));
        invalidate();
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    public void setAnimationType(AnimationType animationType) {
        this.animationType = animationType;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager == null && viewPagerId != View.NO_ID) {
            for (ViewParent p = getParent(); p instanceof View; p = p.getParent()) {
                View found = ((View) p).findViewById(viewPagerId);
                if (found instanceof ViewPager) {
                    viewPager = (ViewPager) found;
                    viewPager.addOnPageChangeListener(this);
                    // Finding the ViewPager sets only the selection, and the count is not taken
                    // from its adapter, unlike the library, so setCount must be called to match
                    // the pages.
                    setSelection(viewPager.getCurrentItem());
                    break;
                }
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
            viewPager = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        setSelection(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int diameter = radius * 2;
        int dots = count > 0 ? count * diameter + (count - 1) * padding : 0;
        int width = resolveSize(dots + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(diameter + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) {
            return;
        }
        int diameter = radius * 2;
        int total = count * diameter + (count - 1) * padding;
        float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        for (int i = 0; i < count; i++) {
            boolean selected = i == selection;
            paint.setColor(selected ? selectedColor : unselectedColor);
            canvas.drawCircle(x + radius, cy, radius, paint);
            x += diameter + padding;
        }
    }
}
