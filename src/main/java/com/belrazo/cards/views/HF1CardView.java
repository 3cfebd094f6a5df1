package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component HF1: a banner: a large picture with the title and subtitle under it.
 */
public class HF1CardView extends AbsCardView {
    public HF1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addImage(component.getImage(), 180);
        addTitle();
        addSubtitle();
    }
}
