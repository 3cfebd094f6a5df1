/*
 * Builds a card from the component's text alone, added at size 14 with false as the third
 * argument, then switched to the default italic typeface.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component BI1: a quoted text in italics.
 */
public class BI1CardView extends AbsCardView {
    public BI1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        android.widget.TextView quote = addText(component.getText(), 14, false);
        // Styled only when addText gave back a view, so a null result is left alone.
        if (quote != null) {
            quote.setTypeface(android.graphics.Typeface.defaultFromStyle(android.graphics.Typeface.ITALIC));
        }
    }
}
