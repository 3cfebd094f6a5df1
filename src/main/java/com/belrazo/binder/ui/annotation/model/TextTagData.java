package com.belrazo.binder.ui.annotation.model;

/**
 * The text style picked for text annotations and the text of new bubbles: font, size, colours and
 * the outline width. A null outline colour means no outline.
 */
public class TextTagData {
    public String mFontName;
    public float mFontSize;
    public boolean mIsFontBold;
    public boolean mIsFontItalic;
    public Integer mFontColor;
    public Integer mOutlineColor;
    public float mStrokeWidth;
}
