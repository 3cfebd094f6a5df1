/*
 * Packs the given files into one zip archive. Each file becomes an entry named by its bare file
 * name, and its bytes are copied through a 5 KB buffer. Failures are printed and swallowed, and
 * the archive stream is closed in finally.
 */
package com.belrazo.binder.ui.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipFileUtil {

    private ZipFileUtil() {}

    public static void compressFiles(File[] filesToZip, File zipOutputFile) {
        // A null or empty array returns at once, and no output file is created.
        if (filesToZip == null || filesToZip.length <= 0)
            return;
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(zipOutputFile));
            for (File file : filesToZip) {
                // Entry names drop the directory. Two files with the same name make
                // ZipOutputStream throw a duplicate-entry ZipException, and the files after it are
                // not written.
                zos.putNextEntry(new ZipEntry(file.getName()));
                InputStream input = new BufferedInputStream(new FileInputStream(file));
                try {
                    byte[] data = new byte[5 * 1024];
                    int count;
                    while ((count = input.read(data)) != -1) {
                        zos.write(data, 0, count);
                    }
                } finally {
                    // The input file is closed even if copying it fails.
                    input.close();
                }
                zos.closeEntry();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
