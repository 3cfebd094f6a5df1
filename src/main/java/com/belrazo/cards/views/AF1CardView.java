/*
 * Builds card component AF1: the title, then the video's picture and play button. With no video
 * address only the title shows, and the picture is skipped when its address is empty.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.CardsFactory;
import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component AF1: a video to play, with its title.
 */
public class AF1CardView extends AbsCardView {
    public AF1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg,
            CardsFactory.CardsFactoryActionListener listener) {
        super(context, component, viewStyle, isMyMsg, listener);
    }

    @Override
    protected void build() {
        addTitle();
        addVideo();
    }
}
