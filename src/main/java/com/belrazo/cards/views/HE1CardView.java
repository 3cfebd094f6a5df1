package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component HE1: a header: the title on a line in the branding colour.
 */
public class HE1CardView extends AbsCardView {
    public HE1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addTitle();
        setBackgroundColor(accentColor() & 0x33ffffff);
    }
}
