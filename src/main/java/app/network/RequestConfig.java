package app.network;

public class RequestConfig {
    public long timeoutMs = 30 * 1000;
    /**
     * 14 days is 1,209,600,000 ms; the int product overflows beyond 24 days.
     */
    public long cacheDuration = 1000 * 60 * 60 * 24 * 14;

    public long getCacheDuration() {
        return cacheDuration;
    }

    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    public void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
    }
}
