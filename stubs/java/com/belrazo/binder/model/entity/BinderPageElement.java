// Stand-in for the embedded SDK's entity handles (items of the SDK core's store, here com.belrazo.isdk.core.MxStore):
// an annotation or sign field on a page.
package com.belrazo.binder.model.entity;

/** A "page_element" item of a page (parent_id): an annotation, or a sign field of a signee (signee_id). */
public class BinderPageElement extends EntityBase {
    public BinderPageElement() {
    }
}
