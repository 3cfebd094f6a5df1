package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.List;

/**
 * Decides which annotation tools an action panel offers.
 */
public interface ActionPanelPresenter extends MvpPresenter<ActionPanelView, Context> {
    /** A new list of the tools, in panel order; the caller may change it. */
    List<ToolEntry> getActiveTools();
}
