package app.network;

public class RequestConfig {
    public long timeoutMs = 30 * 1000;
    /**
     * 14 days is 1,209,600,000 ms; the int product overflows beyond 24 days.
     */
    public long cacheDuration = 1000 * 60 * 60 * 24 * 14;
    /**
     * The cache times requests are made with: a cached reply is fresh for softTtl (the timeout)
     * and kept for ttl (the cache duration). cacheTtl is the fresh time too. The setters keep them
     * in step.
     */
    public long softTtl = timeoutMs;
    public long cacheTtl = timeoutMs;
    public long ttl = cacheDuration;

    public long getCacheDuration() {
        return cacheDuration;
    }

    public void setTimeoutMs(long timeoutMs) {
        this.timeoutMs = timeoutMs;
        this.softTtl = timeoutMs;
        this.cacheTtl = timeoutMs;
    }

    public void setCacheDuration(long cacheDuration) {
        this.cacheDuration = cacheDuration;
        this.ttl = cacheDuration;
    }
}
