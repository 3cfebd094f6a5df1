package com.belrazo.binder.ui.annotation.pageview.undo;

import com.rendarix.svg.SvgElement;

import java.util.List;

/**
 * One change on a layer: its type (as the layer counts them: added, removed, updated...), the
 * element(s) before and after it, and the layer it happened on.
 */
public class UndoableAction {
    public int mType;
    public Undoable mLayer;
    public SvgElement mOldSvgElement;
    public SvgElement mNewSvgElement;
    public List<SvgElement> mOldSvgElementList;
    public List<SvgElement> mNewSvgElementList;

    @Override
    public String toString() {
        return "UndoableAction{type=" + mType + ", old=" + mOldSvgElement + ", new=" + mNewSvgElement + "}";
    }
}
