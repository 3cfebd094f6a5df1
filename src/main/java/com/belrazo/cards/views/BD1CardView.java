/*
 * Builds a card with the title placed above the chart, since build adds them in that order; no
 * action listener is given to AbsCardView.
 */
package com.belrazo.cards.views;

import android.content.Context;

import com.belrazo.cards.entity.ComponentEntity;

/**
 * Card component BD1: a chart (ChartViewFactory) with its title.
 */
public class BD1CardView extends AbsCardView {
    public BD1CardView(Context context, ComponentEntity component, String viewStyle, boolean isMyMsg) {
        super(context, component, viewStyle, isMyMsg, null);
    }

    @Override
    protected void build() {
        addTitle();
        addChart();
    }
}
