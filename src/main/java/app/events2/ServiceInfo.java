/*
 * Accessors for a service's id, display name, URI and xpath-based URL lookup.
 */
package app.events2;

public interface ServiceInfo {
    String getId();
    String getDisplayName();
    String resolveUrl(String xpath);
    String getUri();
}
