/*
 * Base for annotation elements on a page. Subclasses supply getBounds, which containsPoint uses
 * for hit-testing. Each element carries selection, checked, hidden, modified and deleted flags, a
 * z-order, an index, an undo type and a BinderPageElement reference. copyFrom copies that state
 * from another element, and clone makes a shallow copy through Object.clone. canUndo and canMerge
 * return false unless a subclass overrides them.
 */
package app.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.BinderPageElement;

import java.util.ArrayList;

public abstract class AnnotationElement implements Cloneable {

    private boolean selected = false;

    private int zOrder = 0;

    private boolean checked = false;

    private boolean hidden = false;

    private boolean modified = false;

    private int index;

    private UndoType undoType;

    protected BinderPageElement pageElement = null;

    private boolean deleted = false;


    public static enum UndoType {
        kUndoTypeNone, kUndoTypeAdded, kUndoTypeRemoved, kUndoTypeUpdate
    }

    public abstract RectF getBounds();

    /**
     * A null point returns false, so a null tap never hits the element.
     */
    public boolean containsPoint(PointF point) {
        if (point == null) {
            return false;
        }
        return getBounds().contains(point.x, point.y);
    }

    /**
     * Copies every field except deleted. The pageElement reference is shared with the source
     * rather than duplicated.
     */
    public void copyFrom(AnnotationElement element) {
        this.selected = element.selected;
        this.zOrder = element.zOrder;
        this.checked = element.checked;
        this.hidden = element.hidden;
        this.modified = element.modified;
        this.undoType = element.undoType;
        this.pageElement = element.pageElement;
        this.index = element.index;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public BinderPageElement getPageElement() {
        return pageElement;
    }

    public boolean canUndo() {
        return false;
    }

    public boolean canMerge(ArrayList<String> property, ArrayList<String> type) {
        return false;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
