/*
 * Builds card component AH1: the title and one action button in a column.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component AH1: one main action: the title and a single button.
 */
public class AH1CardView extends AbsCardView {
    public AH1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg,
            CardsFactory.CardsFactoryActionListener listener) {
        super(context, component, viewStyle, isMyMsg, listener);
    }

    @Override
    protected void build() {
        addTitle();
        // Only the first button is kept; for example, three buttons give a one-item sublist. A
        // null or empty list passes null, which adds no buttons.
        addButtons(component.getButtons() != null && !component.getButtons().isEmpty() ? component.getButtons().subList(0, 1) : null, false, false);
    }
}
