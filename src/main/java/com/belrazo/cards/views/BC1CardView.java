package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component BC1: a picture, with its title as caption.
 */
public class BC1CardView extends AbsCardView {
    public BC1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addImage(component.getImage(), isDetail() ? 220 : 140);
        addTitle();
    }
}
