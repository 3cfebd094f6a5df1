/*
 * Shows one dot per page of the current page's category. Each selected page rebuilds the row from
 * the EmojIconPagerAdapter, which supplies the dot count, the category's first page and each dot's
 * drawable. Until a pager with such an adapter is set, the row stays empty.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

/**
 * A row of dots under the emoji pager: one per page of the current category, the current page's
 * dot selected. The pager's adapter must be an {@link EmojIconPagerAdapter}.
 */
public class EmojIconPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;

    public EmojIconPageIndicator(Context context) {
        super(context);
        init();
    }

    public EmojIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager, so a replaced pager no longer drives this row.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Draws the dots for the current page right away rather than waiting for a page change.
        update(pager.getCurrentItem());
    }

    private void update(int position) {
        // The dots are rebuilt every time, since the next page may belong to a category with a
        // different number of pages.
        removeAllViews();
        if (viewPager == null || !(viewPager.getAdapter() instanceof EmojIconPagerAdapter)) {
            return;
        }
        EmojIconPagerAdapter adapter = (EmojIconPagerAdapter) viewPager.getAdapter();
        int count = adapter.getIndicatorCount(position);
        // The dot index within the category. For example, a category whose pages begin at 5 with 4
        // pages, at page 7, gives 4 dots with dot 2 selected.
        int selected = position - adapter.getOffset(position);
        // A 3dp margin, converted to pixels.
        int margin = (int) (3 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(adapter.getIconResId(i));
            dot.setSelected(i == selected);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.setMargins(margin, margin, margin, margin);
            addView(dot, lp);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only a settled page selection redraws the dots; scrolling itself does not.
        update(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
