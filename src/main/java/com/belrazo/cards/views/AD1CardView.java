/*
 * Builds card component AD1: the body text with no title, then the component's buttons sharing one
 * row at equal widths, treated as action buttons rather than quick replies.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component AD1: text with its buttons side by side.
 */
public class AD1CardView extends AbsCardView {
    public AD1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg,
            CardsFactory.CardsFactoryActionListener listener) {
        super(context, component, viewStyle, isMyMsg, listener);
    }

    @Override
    protected void build() {
        addBody();
        addButtons(component.getButtons(), true, false);
    }
}
