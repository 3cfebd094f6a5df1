package com.belrazo.binder.ui.widget;

/**
 * What an {@link EmojIconPageIndicator} asks the emoji pager's adapter: the pages are grouped by
 * category, and the indicator shows one dot per page of the current page's category.
 */
public interface EmojIconPagerAdapter {
    /** The drawable of one dot (a selector; the current page's dot is selected). */
    int getIconResId(int index);

    /** How many pages the category of the page at position has. */
    int getIndicatorCount(int position);

    /** The position of the first page of that category. */
    int getOffset(int position);
}
