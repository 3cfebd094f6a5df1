package com.belrazo.binder.ui.base;

/**
 * A screen that supplies its own action bar setup. The flag is the screen's own choice of layout
 * (tablet, landscape, presentation mode, ...), passed through unchanged.
 */
public interface SimpleBarConfigurationFactory {
    SimpleBarConfiguration getBarConfiguration(boolean flag);
}
