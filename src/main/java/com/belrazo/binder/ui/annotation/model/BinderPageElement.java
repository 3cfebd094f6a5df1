package com.belrazo.binder.ui.annotation.model;

/**
 * The page element (annotation or sign field) of the page an annotation element was read from.
 */
public class BinderPageElement {
    private final com.belrazo.binder.model.entity.BinderPageElement element;

    public BinderPageElement(com.belrazo.binder.model.entity.BinderPageElement element) {
        this.element = element;
    }

    public com.belrazo.binder.model.entity.BinderPageElement getElement() {
        return element;
    }

    /** The local path of the element's resource (a picture it shows) with this name, or null. */
    public String getResourcePath(String name) {
        return element.getResourcePath(name);
    }
}
