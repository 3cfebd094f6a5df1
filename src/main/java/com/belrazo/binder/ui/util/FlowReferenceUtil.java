package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;

import java.util.List;

/** Helpers for a flow's references (files or pages attached to it). */
public final class FlowReferenceUtil {
    private FlowReferenceUtil() {
    }

    /** The name of the first file or page the reference points to; "" when it has none. */
    public static String getFileName(FlowReference reference) {
        if (reference == null) {
            return "";
        }
        List<EntityBase> files = reference.getFiles();
        if (files == null || files.isEmpty()) {
            return "";
        }
        EntityBase first = files.get(0);
        if (first instanceof BinderFile) {
            return ((BinderFile) first).getName();
        }
        if (first instanceof BinderPage) {
            return BinderPageUtil.getPageName((BinderPage) first);
        }
        return "";
    }
}
