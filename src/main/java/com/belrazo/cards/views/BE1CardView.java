package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component BE1: a bulleted list of the field values.
 */
public class BE1CardView extends AbsCardView {
    public BE1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addTitle();
        addFields(true);
    }
}
