/*
 * Builds a header card with the title added before the subtitle, so the subtitle follows it; no
 * action listener is passed.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component HB1: a header: title and subtitle.
 */
public class HB1CardView extends AbsCardView {
    public HB1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addTitle();
        addSubtitle();
    }
}
