package com.belrazo.binder.ui.base;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * A clickable span drawn in a color, without the link underline; taps go to its listener with the
 * span itself.
 */
public class ClickableSpanNoUnderline extends ClickableSpan {
    public interface OnClickListener {
        void onClick(View view, ClickableSpanNoUnderline span);
    }

    private final int color;
    private final OnClickListener listener;

    /** A color of 0 keeps the text's link color. */
    public ClickableSpanNoUnderline(int color, OnClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget, this);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        if (color != 0) {
            ds.setColor(color);
        }
        ds.setUnderlineText(false);
    }
}
