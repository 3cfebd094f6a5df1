/*
 * Builds a header card that shows nothing but the title, passing a null listener to AbsCardView
 * like the other header components.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component HA1: a header: the title.
 */
public class HA1CardView extends AbsCardView {
    public HA1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addTitle();
    }
}
