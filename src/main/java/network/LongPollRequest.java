package network;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

/**
 * One long poll of the event channel (or one pending download): the URL it goes to, the headers
 * it carries and how long it may wait for its reply. EventChannel keeps these to know which polls
 * are still outstanding and sends each through Volley with its timeout.
 */
public class LongPollRequest {

    private final URL url;
    private final Map<String, String> headers;
    private int timeoutMs;

    public LongPollRequest(String url, Map<String, String> headers, int timeoutMs) throws MalformedURLException {
        this.url = new URL(url);
        this.headers = headers;
        this.timeoutMs = timeoutMs;
    }

    public URL getUrl() {
        return url;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public int getTimeoutMs() {
        return timeoutMs;
    }

    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }
}
