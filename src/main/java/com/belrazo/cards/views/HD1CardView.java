package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component HD1: a header with a small picture, the title and the subtitle.
 */
public class HD1CardView extends AbsCardView {
    public HD1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addImage(component.getImage(), 48);
        addTitle();
        addSubtitle();
    }
}
