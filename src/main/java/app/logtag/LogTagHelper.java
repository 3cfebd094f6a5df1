package app.logtag;

/**
 * The log tag a MessageLogger writes under.
 */
public class LogTagHelper {

    private final String tag;

    public LogTagHelper(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
