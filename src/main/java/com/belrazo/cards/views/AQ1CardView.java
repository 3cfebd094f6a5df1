package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component AQ1: a question: its text, asked of the reader.
 */
public class AQ1CardView extends AbsCardView {
    public AQ1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addText(component.getTitle(), 15, true);
        addBody();
    }
}
