/*
 * Builds card component AG1: the component's picture, cropped to 120 dp high across the full
 * width, then the title and the subtitle. Each part is left out when its text or address is empty.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component AG1: a file: its picture, title and subtitle.
 */
public class AG1CardView extends AbsCardView {
    public AG1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg,
            CardsFactory.CardsFactoryActionListener listener) {
        super(context, component, viewStyle, isMyMsg, listener);
    }

    @Override
    protected void build() {
        addImage(component.getImage(), 120);
        addTitle();
        addSubtitle();
    }
}
