/*
 * Maps a file name to a drawable by its lowercased extension. Two overloads take the name from a
 * BinderFile or a BinderResource. Null files, null names and names without a usable extension get
 * the default icon.
 */
package com.belrazo.binder.model.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.sdk.R;

import java.util.Locale;

/** File type icons by a file's name. */
public final class CoreFileUtil {
    private CoreFileUtil() {
    }

    /** The file's icon; {@code large} picks the big variant where there is one. */
    public static int getFileTypeIcon(BinderFile file, boolean large) {
        // A null file becomes a null name, which extension turns into "" and so into the default
        // icon.
        return getFileTypeIcon(file != null ? file.getName() : null, large);
    }

    public static int getFileTypeIcon(BinderResource resource, boolean large) {
        return getFileTypeIcon(resource != null ? resource.getName() : null, large);
    }

    /** The icon for a file of this name, by its extension. */
    public static int getFileTypeIcon(String fileName, boolean large) {
        String ext = extension(fileName);
        // extension never returns null, so the switch is safe from a NullPointerException, and ""
        // falls to default like any unknown extension.
        switch (ext) {
            case "pdf":
                return R.drawable.file_pdf;
            case "doc":
            case "docx":
            case "odt":
            case "rtf":
            case "pages":
                return R.drawable.file_word;
            case "xls":
            case "xlsx":
            case "csv":
            case "ods":
            case "numbers":
                return R.drawable.file_excel;
            case "ppt":
            case "pptx":
            case "odp":
            case "key":
                return R.drawable.file_ppoint;
            case "txt":
            case "md":
            case "html":
            case "htm":
            case "xml":
            case "json":
                return R.drawable.file_text;
            case "zip":
            case "rar":
            case "7z":
            case "gz":
            case "tar":
                // Only the last extension counts: "backup.tar.gz" gives "gz" and so this icon.
                return R.drawable.file_zip;
            case "jpg":
            case "jpeg":
            case "png":
            case "gif":
            case "bmp":
            case "webp":
            case "heic":
            case "svg":
                return R.drawable.file_image;
            case "mp3":
            case "m4a":
            case "aac":
            case "wav":
            case "ogg":
            case "amr":
                return R.drawable.file_audio;
            case "mp4":
            case "mov":
            case "m4v":
            case "3gp":
            case "avi":
            case "mkv":
            case "webm":
                return R.drawable.file_video;
            default:
                // large affects only this fallback; every known type has a single icon whatever
                // the size.
                return large ? R.drawable.file_type_default_large : R.drawable.file_type_default;
        }
    }

    static String extension(String name) {
        if (name == null) {
            return "";
        }
        int dot = name.lastIndexOf('.');
        // The dot must come after the last '/', so a dot in a directory name is not used:
        // "v1.2/readme" has its dot at 2 and its slash at 4, and yields "".
        int slash = name.lastIndexOf('/');
        // A trailing dot yields "" ("notes."), while ".gitignore" yields "gitignore" (dot 0, slash
        // -1) and gets the default icon. Locale.ROOT turns "PDF" into "pdf" whatever the device
        // language.
        return dot > slash && dot < name.length() - 1 ? name.substring(dot + 1).toLowerCase(Locale.ROOT) : "";
    }
}
