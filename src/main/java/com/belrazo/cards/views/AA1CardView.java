/*
 * Builds card component AA1 through the base view's helpers: the title, then the body text, then
 * the component's buttons stacked in a column as action buttons rather than quick replies.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component AA1: text with buttons under it, one per row.
 */
public class AA1CardView extends AbsCardView {
    public AA1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg,
            CardsFactory.CardsFactoryActionListener listener) {
        super(context, component, viewStyle, isMyMsg, listener);
    }

    @Override
    protected void build() {
        addTitle();
        addBody();
        addButtons(component.getButtons(), false, false);
    }
}
