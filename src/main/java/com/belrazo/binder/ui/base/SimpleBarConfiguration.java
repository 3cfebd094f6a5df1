package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.widget.ActionBarView;

/**
 * Sets up a screen's action bar: its title and the left and right buttons it shows. The screen
 * hands one to ActionBarView.setActionBarConfiguration, which calls configure on itself.
 */
public abstract class SimpleBarConfiguration {
    public abstract void configure(ActionBarView actionBar);
}
