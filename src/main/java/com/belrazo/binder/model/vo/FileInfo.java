/*
 * Describes one file chosen either by a filesystem path or by a content Uri, along with its
 * display name and byte size. The two static factories fill these in, and only the one that
 * matches the source is used. fromPath takes the name from the File and gets the size from
 * FileUtilsCompat.sizeOf. fromUri reads both from the first row of a content resolver query. If
 * the input is empty, or the query gives no row, name stays null and size stays 0.
 */
package com.belrazo.binder.model.vo;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import com.belrazo.util.FileUtilsCompat;

import java.io.File;


public class FileInfo {

    private String path;
    private Uri uri;
    private String name;
    private long size;

    private FileInfo(String path) {
        this.path = path;
    }

    private FileInfo(Uri uri) {
        this.uri = uri;
    }

    public static FileInfo fromPath(String path) {
        FileInfo mxFileInfo = new FileInfo(path);
        if (!TextUtils.isEmpty(path)) {
            mxFileInfo.setName(new File(path).getName());
            mxFileInfo.setSize(FileUtilsCompat.sizeOf(new File(path)));
        }
        return mxFileInfo;
    }

    public static FileInfo fromUri(Context context, Uri uri) {
        FileInfo mxFileInfo = new FileInfo(uri);
        if (context != null && uri != null) {
            // The cursor is closed in the finally block, so it is released even if reading a
            // column throws.
            Cursor cursor = context.getContentResolver().query(uri, null, null, null, null, null);
            try {
                if (cursor != null && cursor.moveToFirst()) {
                    mxFileInfo.setName(
                            cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    // A provider may leave the size column null when the size is unknown; in that
                    // case size keeps its default of 0.
                    if (!cursor.isNull(sizeIndex)) {
                        // The size is read as a string and parsed, so a value that isn't numeric
                        // throws NumberFormatException; the cursor is still closed by the finally
                        // block.
                        mxFileInfo.setSize(Long.valueOf(cursor.getString(sizeIndex)));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return mxFileInfo;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public Uri getUri() {
        return uri;
    }

    /**
     * True when a non-empty path or any Uri is present; for example, fromPath("") and
     * fromUri(context, null) both give invalid instances.
     */
    public boolean isValid() {
        return (!TextUtils.isEmpty(path) || uri != null);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setUri(Uri uri) {
        this.uri = uri;
    }

    @Override
    public String toString() {
        return "FileInfo{"
                + "uri=" + uri
                + ", name='" + name + '\''
                + ", size=" + size
                + '}';
    }
}
