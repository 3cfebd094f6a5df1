/*
 * The constructor starts the text, each typed append method adds one name=value pair through the
 * private append, and toString closes it; calls chain because each append returns this.
 */
package helpers;

/**
 * Builds an object's toString text: its simple class name, then "[name=value,...]" in the order
 * the values were appended, e.g. "VideoClipVO[mPath=/a.mp4,mWidth=640]".
 */
public class CallHistoryAdapter {
    private final StringBuilder sb;
    private boolean first = true;

    public CallHistoryAdapter(Object object) {
        sb = new StringBuilder(object.getClass().getSimpleName()).append('[');
    }

    public CallHistoryAdapter appendValue(String name, Object value) {
        return append(name, String.valueOf(value));
    }

    public CallHistoryAdapter appendInt(String name, int value) {
        return append(name, String.valueOf(value));
    }

    public CallHistoryAdapter appendLong(String name, long value) {
        return append(name, String.valueOf(value));
    }

    /**
     * The first pair gets no comma, so two appends give a=1,b=2.
     */
    private CallHistoryAdapter append(String name, String value) {
        if (!first) {
            sb.append(',');
        }
        first = false;
        sb.append(name).append('=').append(value);
        return this;
    }

    @Override
    public String toString() {
        // The bracket goes on a copy, so later appends still land inside it.
        return sb.toString() + ']';
    }
}
