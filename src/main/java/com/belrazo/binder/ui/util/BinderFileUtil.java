package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;

/** Names and types of a binder's files. */
public final class BinderFileUtil {
    private BinderFileUtil() {
    }

    /** The file's, or the page's file's, name without its extension ("Q3 report" for "Q3 report.pdf"). */
    public static String getFileBaseName(EntityBase entity) {
        String name = null;
        if (entity instanceof BinderFile) {
            name = ((BinderFile) entity).getName();
        } else if (entity instanceof BinderPage) {
            BinderPage page = (BinderPage) entity;
            BinderFile file = page.getFile();
            name = file != null ? file.getName() : BinderPageUtil.getPageName(page);
        }
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        return dot > 0 ? name.substring(0, dot) : name;
    }

    /**
     * The file's type, its extension in lower case ("pdf"), taken from the name or else from the
     * original document's name; "" when neither has one.
     */
    public static String getFileType(BinderFile file) {
        if (file == null) {
            return "";
        }
        String ext = extension(file.getName());
        if (ext.isEmpty()) {
            BinderResource original = file.getOriginalResource();
            if (original != null) {
                ext = extension(original.getName());
            }
        }
        return ext;
    }

    private static String extension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        int slash = name.lastIndexOf('/');
        return dot > slash && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase() : "";
    }
}
