package writer;

import java.io.IOException;

/**
 * Chainable writer of typed values. Each method receives the ParcelWriter to write into and
 * returns a writer for the next call, and any write may fail with IOException.
 */
public interface ValueWriter {
    ValueWriter writeObject(ParcelWriter parcelWriter, Object obj) throws IOException;

    ValueWriter writeBoolean(ParcelWriter parcelWriter, boolean b) throws IOException;

    ValueWriter writeInt(ParcelWriter parcelWriter, int i) throws IOException;

    ValueWriter writeLong(ParcelWriter parcelWriter, long j) throws IOException;
}
