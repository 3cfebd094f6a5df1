/*
 * Keeps the top-level SVG elements of an image with its width and height; setSelected reaches
 * every element, and each element passes the state on to its children.
 */
package com.rendarix.svg;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SvgImage implements Serializable, Cloneable {
    private float height, width;
    /**
     * A copy-on-write list lets setSelected iterate a snapshot while elements are being added.
     */
    private List<SvgElement> elements = new CopyOnWriteArrayList<>();

    public void addElement(SvgElement element) {
        elements.add(element);
    }

    public List<SvgElement> getElements() {
        return elements;
    }

    public void setSelected(boolean selected) {
        for (SvgElement element : elements) {
            element.setSelected(selected);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The shallow clone shares this same element list with the original.
        return super.clone();
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setWidth(float width) {
        this.width = width;
    }
}
