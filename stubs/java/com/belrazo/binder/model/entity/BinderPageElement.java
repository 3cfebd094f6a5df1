// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// an annotation or sign field on a page.
package com.belrazo.binder.model.entity;

/**
 * A "page_element" item of a page (parent_id): an annotation, or a sign field of a signee
 * (signee_id). The files its SVG refers to (pictures) are its "resource" items (parent_id, name,
 * path).
 */
public class BinderPageElement extends EntityBase {
    public BinderPageElement() {
    }

    /** The element's SVG. */
    public String getSvgTag() {
        return str("svg_tag");
    }

    /** The local path of the element's resource with this name, or null. */
    public String getResourcePath(String name) {
        for (String resourceId : store().findItems(getObjectId(), "resource", "parent_id", getId())) {
            if (name != null && name.equals(store().value(getObjectId(), resourceId, "name"))) {
                Object path = store().value(getObjectId(), resourceId, "path");
                return path == null ? null : String.valueOf(path);
            }
        }
        return null;
    }
}
