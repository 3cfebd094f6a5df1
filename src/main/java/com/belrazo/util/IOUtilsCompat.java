package com.belrazo.util;

import java.io.Closeable;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.Charset;

import ioutil.IoHelper;

/**
 * Every method forwards to IoHelper unchanged.
 */
public class IOUtilsCompat {
    // Closing
    /**
     * Unconditionally close a <code>Closeable</code>.
     * <p>
     * Equivalent to {@link Closeable#close()}, except any exceptions will be ignored. This is typically used in finally blocks.
     * <p>
     * Example code:
     * <pre>
     *   Closeable closeable = null;
     *   try {
     *       closeable = new FileReader("foo.txt");
     *       // process closeable
     *       closeable.close();
     *   } catch (Exception e) {
     *       // error handling
     *   } finally {
     *       IOUtilsCompat.closeQuietly(closeable);
     *   }
     * </pre>
     *
     * @param closeable the object to close, may be null or already closed
     */
    public static void closeQuietly(Closeable closeable) {
        // Errors from close are swallowed. When written data must be confirmed, call close
        // directly first, as the example does, and keep this only as the finally fallback.
        IoHelper.closeQuietly(closeable);
    }

    // read toString
    /**
     * Get the contents of a <code>URI</code> as a String.
     *
     * @param uri the <code>URI</code> to read
     * @param encoding the encoding to use, null means platform default
     * @throws NullPointerException if uri is null
     * @throws IOException if an I/O error occurs
     */
    public static String toString(final URI uri, final Charset encoding) throws IOException {
        // A null encoding uses the platform default, so the decoded text can differ between
        // devices. Pass an explicit Charset for stable results.
        return IoHelper.toString(uri, encoding);
    }
}
