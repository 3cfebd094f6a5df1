/*
 * Records undoable annotation edits on two stacks and replays them through each action's layer.
 * One shared instance holds the undo and redo stacks. pushUndo adds an edit and empties redo. undo
 * moves the top action to redo and restores its old element or list, and redo moves it back and
 * reapplies its new state. After each stack change, the attached page control, if any, has its
 * undo and redo buttons enabled to match whether each stack is empty.
 */
package com.belrazo.binder.ui.annotation.pageview.undo;

import com.rendarix.svg.SvgElement;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.List;

public class UndoRedoManager {
    /**
     * Created eagerly when the class loads, so every caller of getInstance shares the same stacks
     * and page control.
     */
    private static UndoRedoManager instance = new UndoRedoManager();
    private Deque<UndoableAction> undoStack;
    private Deque<UndoableAction> redoStack;
    /**
     * True only while undo() or redo() is running, and set back to false at the end of either; it
     * is public so other code can tell whether a change comes from a replay.
     */
    public boolean mIsUndoRedoAction = false;
    /**
     * May be null, in which case updatePageControl does nothing; setting it does not refresh the
     * button states until the next stack change.
     */
    private IPageControl pageControl;

    public static UndoRedoManager getInstance() {
        return instance;
    }

    private UndoRedoManager() {
        undoStack = new ArrayDeque<>();
        redoStack = new ArrayDeque<>();
    }

    public boolean canRedo() {
        return !redoStack.isEmpty();
    }

    public boolean canUndo() {
        return !undoStack.isEmpty();
    }

    public UndoableAction getLastRedo() {
        if (!redoStack.isEmpty()) {
            return redoStack.peek();
        }

        return null;
    }

    public UndoableAction getLastUndo() {
        if (!undoStack.isEmpty()) {
            return undoStack.peek();
        }

        return null;
    }

    public IPageControl getPageControl() {
        return pageControl;
    }

    private void replaceIdInElement(SvgElement element, String oldId, String newid) {
        if (oldId == null || element == null) {
            return;
        }
        if (oldId.equals(element.getUniqueId())) {
            element.setUniqueId(newid);
        }
    }

    private void replaceIdInStack(Iterator<UndoableAction> iterator, String oldId, String newId) {
        while (iterator.hasNext()) {
            UndoableAction action = iterator.next();
            replaceIdInElement(action.mOldSvgElement, oldId, newId);
            replaceIdInElement(action.mNewSvgElement, oldId, newId);
        }
    }

    /**
     * Rewrites a unique id in every single old or new element on both stacks, so a later undo or
     * redo hands the layer elements with the new id; element lists are not scanned. Example:
     * idMap("t1", "s9") changes only elements whose id is exactly "t1".
     */
    public void idMap(String oldId, String newId) {
        replaceIdInStack(undoStack.iterator(), oldId, newId);
        replaceIdInStack(redoStack.iterator(), oldId, newId);
    }

    public void pushUndo(UndoableAction undoableAction) {
        Log.d("UndoRedoManager", "pushUndo() called with: undoableAction = [" + undoableAction + "]");
        undoStack.push(undoableAction);
        // A new edit leaves the previously undone actions unreachable, so the redo history is
        // dropped.
        redoStack.clear();
        updatePageControl();
    }

    public void redo() {
        mIsUndoRedoAction = true;
        if (!redoStack.isEmpty()) {
            UndoableAction undoableAction = redoStack.pop();
            Log.d("UndoRedoManager", "redo: " + undoableAction);
            // The action moves to the undo stack before it is applied, so the stacks change even
            // when it has neither a new element nor a non-empty list.
            undoStack.push(undoableAction);
            Undoable layer = undoableAction.mLayer;
            SvgElement element = undoableAction.mNewSvgElement;
            // Only one of the two is replayed: a single new element wins over the new element
            // list.
            if (element != null) {
                layer.redo(undoableAction.mType, element);
            } else {
                List<SvgElement> elementList = undoableAction.mNewSvgElementList;
                if (elementList != null && elementList.size() > 0) {
                    layer.redo(undoableAction.mType, undoableAction.mNewSvgElementList);
                }
            }
            updatePageControl();
        } else {
            Log.i("UndoRedoManager", "redoStack is empty");
        }
        mIsUndoRedoAction = false;
    }

    public void reset() {
        undoStack.clear();
        redoStack.clear();
        updatePageControl();
    }

    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    public void undo() {
        mIsUndoRedoAction = true;
        if (!undoStack.isEmpty()) {
            UndoableAction undoableAction = undoStack.pop();
            Log.d("UndoRedoManager", "undo: " + undoableAction);
            redoStack.push(undoableAction);
            Undoable mLayer = undoableAction.mLayer;
            SvgElement oldElement = undoableAction.mOldSvgElement;
            // Unlike redo, both the old element and the old list are restored when both are
            // present.
            if (oldElement != null) {
                mLayer.undo(undoableAction.mType, oldElement);
            }
            List<SvgElement> elementList = undoableAction.mOldSvgElementList;
            if (elementList != null && elementList.size() > 0) {
                mLayer.undo(undoableAction.mType, undoableAction.mOldSvgElementList);
            }
            updatePageControl();
        } else {
            Log.i("UndoRedoManager", "undoStack is empty");
        }
        mIsUndoRedoAction = false;
    }

    private void updatePageControl() {
        if (pageControl != null) {
            pageControl.setUndoEnabled(canUndo());
            pageControl.setRedoEnabled(canRedo());
        }
    }
}
