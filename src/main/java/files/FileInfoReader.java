package files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.cache.FileCacheManager;

/**
 * Copies a picked content URI into the app's file cache under its display name, so it can be
 * uploaded from a plain path (FileCacheManager removes the copy once the upload is done).
 */
public class FileInfoReader {

    private FileInfoReader() {
    }

    /**
     * The content's display name (the URI's last segment when the provider has none) and the
     * path of its copy; the path is null when the content cannot be read.
     */
    public static FileInfo read(Uri uri, Context context) {
        String name = displayName(uri, context);
        FileCacheManager cache = FileCacheManager.getInstance(context);
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return new FileInfo(name, null);
            }
            File file = cache.writeFile(name, "");
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
            return new FileInfo(name, file.getAbsolutePath());
        } catch (IOException | SecurityException e) {
            return new FileInfo(name, null);
        }
    }

    private static String displayName(Uri uri, Context context) {
        Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            } finally {
                cursor.close();
            }
        }
        return uri.getLastPathSegment();
    }
}
