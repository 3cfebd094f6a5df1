package com.belrazo.binder.ui.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.core.content.FileProvider;

import com.belrazo.binder.model.vo.FileInfo;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Between files and uris: a file shared with other apps goes out as a content uri of the app's
 * file provider ("<package>.fileprovider"), and a uri another app gave is read as a path or
 * copied into the cache.
 */
public final class FileUriParser {
    private static final String TAG = "FileUriParser";

    private FileUriParser() {
    }

    public static Uri fileToUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The file path of a file uri or of a media content uri; null when there is none. */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        return GalleryUtil.getFilePathFromContent(context, uri);
    }

    /** Name and size of what the uri points to. */
    public static FileInfo parseFileInfo(Context context, Uri uri) {
        if (uri != null && ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return FileInfo.fromPath(uri.getPath());
        }
        return FileInfo.fromUri(context, uri);
    }

    /** Copies the uri's content into the temp folder under its display name; null on failure. */
    public static String uriToCacheFilepath(Context context, Uri uri) {
        String name = displayName(context, uri);
        if (name != null) {
            name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            if (name.isEmpty() || name.equals(".") || name.equals("..")) {
                name = null;
            }
        }
        File target = new File(ApplicationDelegate.getTempFolder(), name != null ? name : "file_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return target.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "uriToCacheFilepath: {}", uri, e);
            return null;
        }
    }

    private static String displayName(Context context, Uri uri) {
        try (Cursor c = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null,
                null, null)) {
            if (c != null && c.moveToFirst()) {
                return c.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "displayName: {}", uri, e);
        }
        return uri.getLastPathSegment();
    }
}
