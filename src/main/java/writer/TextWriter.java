package writer;

import java.io.IOException;

/**
 * Chainable writer of strings and booleans; each call returns a writer for the next call and may
 * fail with IOException.
 */
public interface TextWriter {
    TextWriter writeString(String str) throws IOException;
    TextWriter writeFlag(boolean flag) throws IOException;
}
