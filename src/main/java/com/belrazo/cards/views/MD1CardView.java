/*
 * Builds a message card: the body, then buttons made from the component's replies rather than its
 * buttons, with both flags true where MA1CardView passes false. Style is detail, isMyMsg false.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component MD1: a message with quick replies.
 */
public class MD1CardView extends AbsCardView {
    public MD1CardView(Context context, ComponentEntity component, CardsFactory.CardsFactoryActionListener listener) {
        super(context, component, "detail", false, listener);
    }

    @Override
    protected void build() {
        addBody();
        addButtons(component.getReplies(), true, true);
    }
}
