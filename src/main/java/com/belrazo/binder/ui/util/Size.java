package com.belrazo.binder.ui.util;

/**
 * A width and a height in pixels (or, for AndroidUtils.getTextHeight, a line count and a line
 * height).
 */
public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
