/*
 * Holds the look of one swipe menu entry as plain settable values; DragableRecyclerView's popup
 * reads only the title.
 */
package com.belrazo.binder.ui.pageview.sign.dragrecyclerview.swipemenu;

import android.content.Context;

/**
 * One button of a row's swipe menu: its title, the title's size and colour, its background
 * resource and width.
 */
public class SwipeMenuItem {
    /**
     * The context is given at construction and never replaced.
     */
    private final Context context;
    /**
     * Null until setTitle is called.
     */
    private String title;
    /**
     * Title size, colour, background and width are 0 until set.
     */
    private int titleSize;
    private int titleColor;
    private int background;
    private int width;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getBackground() {
        return background;
    }

    public void setBackground(int background) {
        this.background = background;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
