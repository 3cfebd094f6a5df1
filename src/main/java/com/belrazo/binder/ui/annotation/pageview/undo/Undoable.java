package com.belrazo.binder.ui.annotation.pageview.undo;

import com.rendarix.svg.SvgElement;

import java.util.List;

/**
 * A layer whose changes can be undone: it puts back the element(s) as they were before the change
 * of the given type (undo), or as they were after it (redo).
 */
public interface Undoable {
    void undo(int type, SvgElement element);

    void undo(int type, List<SvgElement> elements);

    void redo(int type, SvgElement element);

    void redo(int type, List<SvgElement> elements);
}
