package com.belrazo.binder.ui.pageview;

import android.content.Context;

import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.pageview.annotation.tools.ToolEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * Offers every annotation tool: pen, text, rectangle, arrow, eraser, highlighter, bubble, picture,
 * ellipse, line, select and pointer (ids 0 to 11); the panel narrows them with its tool mask. The
 * panel gets them as soon as it is created.
 */
public class ActionPanelPresenterImpl extends MvpPresenterBase<ActionPanelView, Context> implements ActionPanelPresenter {
    static final int TOOL_COUNT = 12;

    @Override
    public void onViewCreate(ActionPanelView view) {
        super.onViewCreate(view);
        view.setActiveTools(getActiveTools());
    }

    @Override
    public List<ToolEntry> getActiveTools() {
        List<ToolEntry> tools = new ArrayList<>(TOOL_COUNT);
        for (int id = 0; id < TOOL_COUNT; id++) {
            tools.add(new ToolEntry(id, true));
        }
        return tools;
    }
}
