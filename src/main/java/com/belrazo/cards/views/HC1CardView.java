package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component HC1: a header with a picture above the title.
 */
public class HC1CardView extends AbsCardView {
    public HC1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addImage(component.getImage(), 120);
        addTitle();
    }
}
