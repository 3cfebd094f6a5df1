package ioutil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;

/**
 * Stream helpers for com.belrazo.util.IOUtilsCompat, which documents them.
 */
public final class IoHelper {
    private IoHelper() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // ignored, as documented
        }
    }

    /** The text at the address, decoded with the encoding (null: the platform default). */
    public static String toString(URI uri, Charset encoding) throws IOException {
        try (InputStream in = uri.toURL().openStream()) {
            return new String(in.readAllBytes(), encoding == null ? Charset.defaultCharset() : encoding);
        }
    }
}
