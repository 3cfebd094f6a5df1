/*
 * Holds child elements and passes drawing, refresh, moving and scaling to each child in list
 * order. The child list is created on the first addChild, and every method also works when there
 * is none. The group's bounds are the union of its children's bounds, and its draw style is that
 * of its first child. Its content is the children's SVG, in order, inside a g tag.
 */
package com.rendarix.svg;

import android.graphics.Canvas;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of elements (the SVG g) moved, drawn and selected as one. Its children take its unique
 * id when they have none.
 */
public class SvgGroup extends SvgElement {

    @Override
    public ShapeDrawStyle getDrawStyle() {
        List<SvgElement> children = getChildren();
        // With no children the style is None; otherwise the first child decides, even if the
        // others differ.
        return children == null || children.isEmpty() ? ShapeDrawStyle.None : children.get(0).getDrawStyle();
    }

    @Override
    public ElementType getElementType() {
        return ElementType.svgGroup;
    }

    @Override
    public boolean isContainer() {
        return true;
    }

    public void addChild(SvgElement child) {
        if (getChildren() == null) {
            setChildren(new ArrayList<SvgElement>());
        }
        // Each child is given this group as parent and the group's current callback before it
        // joins the list.
        child.setParent(this);
        child.setCallback(callback);
        getChildren().add(child);
    }

    /** The first child of the class, or null. */
    public SvgElement findChild(Class<? extends SvgElement> type) {
        // Returns the first match in insertion order; isInstance also accepts subclasses of the
        // type.
        if (getChildren() != null) {
            for (SvgElement child : getChildren()) {
                if (type.isInstance(child)) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (getChildren() != null) {
            for (SvgElement child : getChildren()) {
                // Only the children's plain content is drawn, never their selected form.
                child.drawContent(canvas);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (getChildren() != null) {
            for (SvgElement child : getChildren()) {
                child.onRefresh();
            }
        }
    }

    @Override
    public RectF getBounds() {
        // RectF.union ignores empty rectangles and adopts the first non-empty one, so the origin
        // is not pulled in. Bounds (10,10,20,20) and (30,5,40,15) give (10,5,40,20), and no
        // children gives an empty rectangle.
        RectF bounds = new RectF();
        if (getChildren() != null) {
            for (SvgElement child : getChildren()) {
                bounds.union(child.getBounds());
            }
        }
        return bounds;
    }

    @Override
    public void onMove(float dx, float dy) {
        if (getChildren() != null) {
            for (SvgElement child : getChildren()) {
                child.onMove(dx, dy);
            }
        }
    }

    @Override
    public void applyScale(float scale) {
        // The group stores the factor itself instead of calling the superclass, and each child
        // applies the same factor to its own geometry.
        this.scale = scale;
        if (getChildren() != null) {
            for (SvgElement child : getChildren()) {
                child.applyScale(scale);
            }
        }
    }

    @Override
    public String getContent() {
        // The g tag has no attributes, so style and id are carried only by the children.
        StringBuilder sb = new StringBuilder("<g>");
        if (getChildren() != null) {
            for (SvgElement child : getChildren()) {
                sb.append(child.getContent());
            }
        }
        return sb.append("</g>").toString();
    }
}
