package com.belrazo.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ioutil.FileHelper;

/**
 * Every method forwards its arguments unchanged to FileHelper. Nothing is checked or caught here,
 * so null handling, thrown exceptions and return values are all those of FileHelper.
 */
public class FileUtilsCompat {

    /**
     * Reads the contents of a file into a String.
     * The file is always closed.
     *
     * @param file    the file to read, must not be {@code null}
     * @param charsetName the name of the requested charset, {@code null} means platform default
     * @return the file contents, never {@code null}
     * @throws IOException in case of an I/O error
     */
    public static String readFileToString(final File file, final String charsetName) throws IOException {
        return FileHelper.readFileToString(file, charsetName);
    }

    /**
     * Writes a CharSequence to a file creating the file if it does not exist using the given encoding.
     *
     * @param file the file to write
     * @param data the content to write to the file
     * @param encoding the encoding to use
     * @throws IOException in case of an I/O error
     */
    public static void write(final File file, final CharSequence data, final String encoding) throws IOException {
        // The documentation here does not say whether existing content is kept. Use the
        // four-argument overload when append or overwrite behaviour matters.
        FileHelper.write(file, data, encoding);
    }

    /**
     * Writes a CharSequence to a file creating the file if it does not exist.
     *
     * @param file the file to write
     * @param data the content to write to the file
     * @param encoding the encoding to use, {@code null} means platform default
     * @param append if {@code true}, then the data will be added to the
     *               end of the file rather than overwriting
     * @throws IOException in case of an I/O error
     */
    public static void write(final File file, final CharSequence data, final String encoding, final boolean append) throws IOException {
        FileHelper.write(file, data, encoding, append);
    }

    /**
     * Writes a byte array to a file creating the file if it does not exist.
     *
     * @param file the file to write to
     * @param data the content to write to the file
     * @param append if {@code true}, then bytes will be added to the end of the file rather than overwriting
     * @throws IOException in case of an I/O error
     */
    public static void writeByteArrayToFile(final File file, final byte[] data, final boolean append) throws IOException {
        FileHelper.writeByteArrayToFile(file, data, append);
    }

    /**
     * Copies bytes from an {@link java.io.InputStream} to a file.
     *
     * @param source the {@link java.io.InputStream} to read from
     * @param destination the non-directory {@code File} to write bytes to
     * @throws IOException in case of an I/O error
     */
    public static void copyInputStreamToFile(final InputStream source, final File destination) throws IOException {
        FileHelper.copyInputStreamToFile(source, destination);
    }

    /**
     * Copies a file to a new location preserving the file date.
     * <p>
     * This method copies the contents of the specified source file to the specified destination file.
     * The directory holding the destination file is created if it does not exist.
     * If the destination file exists, then this method will overwrite it.
     *
     * @param srcFile an existing file to copy, must not be {@code null}
     * @param destFile the new file, must not be {@code null}
     *
     * @throws NullPointerException if source or destination is {@code null}
     * @throws IOException if source or destination is invalid
     * @throws IOException if an IO error occurs during copying
     */
    public static void copyFile(final File srcFile, final File destFile) throws IOException {
        // Same as the three-argument overload but always documented to keep the file date.
        FileHelper.copyFile(srcFile, destFile);
    }

    /**
     * Copies a file to a new location preserving the file date.
     * <p>
     * This method copies the contents of the specified source file
     * to the specified destination file.
     * The directory holding the destination file is created if it does not exist.
     * If the destination file exists, then this method will overwrite it.
     *
     * @param srcFile an existing file to copy, must not be {@code null}
     * @param destFile the new file, must not be {@code null}
     * @param preserveFileDate true if the file date of the copy
     *  should be the same as the original
     *
     * @throws NullPointerException if source or destination is {@code null}
     * @throws IOException if source or destination is invalid
     * @throws IOException if an IO error occurs during copying
     *
     */
    public static void copyFile(final File srcFile, final File destFile, final boolean preserveFileDate) throws IOException {
        FileHelper.copyFile(srcFile, destFile, preserveFileDate);
    }

    /**
     * Copies a file to a directory preserving the file date.
     * <p>
     * This method copies the contents of the specified source file to a file of the same name in the specified destination directory.
     * The destination directory is created if it does not exist.
     * If the destination file exists, then this method will overwrite it.
     *
     * @param srcFile an existing file to copy, must not be {@code null}
     * @param destDir the directory to place the copy in, must not be {@code null}
     *
     * @throws NullPointerException if source or destination is null
     * @throws IOException if source or destination is invalid
     * @throws IOException if an IO error occurs during copying
     */
    public static void copyFileToDirectory(final File srcFile, final File destDir) throws IOException {
        // The copy takes the source file's name inside destDir.
        FileHelper.copyFileToDirectory(srcFile, destDir);
    }


    /**
     * Deletes a directory recursively.
     *
     * @param directory  directory to delete
     * @throws IOException in case deletion is unsuccessful
     */
    public static void deleteDirectory(final File directory) throws IOException {
        FileHelper.deleteDirectory(directory);
    }

    /**
     * Deletes a file. If file is a directory, delete it and all sub-directories.
     * <p>
     * The difference between File.delete() and this method are:
     * <ul>
     * <li>A directory to be deleted does not have to be empty.</li>
     * <li>You get exceptions when a file or directory cannot be deleted.
     *      (java.io.File methods returns a boolean)</li>
     * </ul>
     *
     * @param file  file or directory to delete, must not be {@code null}
     * @throws NullPointerException if the directory is {@code null}
     * @throws IOException in case deletion is unsuccessful
     */
    public static void forceDelete(final File file) throws IOException {
        // Unlike deleteQuietly, failure surfaces as an IOException, so callers can tell a partial
        // delete from success.
        FileHelper.forceDelete(file);
    }

    /**
     * Deletes a file, never throwing an exception. If file is a directory, delete it and all sub-directories.
     * <p>
     * The difference between File.delete() and this method are:
     * <ul>
     * <li>A directory to be deleted does not have to be empty.</li>
     * <li>No exceptions are thrown when a file or directory cannot be deleted.</li>
     * </ul>
     *
     * @param file  file or directory to delete
     * @return true if the file or directory was deleted, otherwise false
     */
    public static boolean deleteQuietly(final File file) {
        // Failure is reported only through the return value, so check it when leftover files
        // matter.
        return FileHelper.deleteQuietly(file);
    }

    /**
     * Moves a file.
     * <p>
     * When the destination file is on another file system, do a "copy and delete".
     *
     * @param srcFile the file to be moved
     * @param destFile the destination file
     * @throws NullPointerException if source or destination is {@code null}
     * @throws IOException if source or destination is invalid
     * @throws IOException if an IO error occurs moving the file
     */
    public static void moveFile(final File srcFile, final File destFile) throws IOException {
        // Across file systems the move is a copy followed by a delete. A failure between the two
        // steps can leave both files present.
        FileHelper.moveFile(srcFile, destFile);
    }

    /**
     * Returns a human-readable version of the file size, where the input represents a specific number of bytes.
     * <p>
     * If the size is over 1GB, the size is returned as the number of whole GB, i.e. the size is rounded down to the nearest GB boundary.
     * <p>
     * Similarly for the 1MB and 1KB boundaries.
     *
     * @param size  the number of bytes
     * @return a human-readable display value (includes units - GB, MB, KB or bytes)
     */
    public static String byteCountToDisplaySize(final long size) {
        // Values are rounded down at each unit boundary. For example, 1,572,864 bytes (1.5 MB) is
        // reported as 1 MB.
        return FileHelper.byteCountToDisplaySize(size);
    }

    /**
     * Recursively count size of a directory (sum of the length of all files).
     * <p>
     * Note that overflow is not detected, and the return value may be negative if overflow occurs.
     *
     * @param directory  directory to inspect, must not be {@code null}
     * @return size of directory in bytes, 0 if directory is security restricted, a negative number when the real total is greater than {@link Long#MAX_VALUE}.
     * @throws NullPointerException if the directory is {@code null}
     */
    public static long sizeOf(final File directory) {
        // A negative result means the total overflowed a long and should be treated as too large.
        // A result of 0 can mean either an empty directory or a restricted one.
        return FileHelper.sizeOf(directory);
    }
}
