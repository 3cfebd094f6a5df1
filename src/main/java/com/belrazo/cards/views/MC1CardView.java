/*
 * Builds a message card with the video added before the body; like the other M cards it uses the
 * detail style, isMyMsg false and the caller's listener.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component MC1: a video message.
 */
public class MC1CardView extends AbsCardView {
    public MC1CardView(Context context, ComponentEntity component, CardsFactory.CardsFactoryActionListener listener) {
        super(context, component, "detail", false, listener);
    }

    @Override
    protected void build() {
        addVideo();
        addBody();
    }
}
