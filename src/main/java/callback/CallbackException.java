/*
 * Empty Throwable subclass; GsmCallback broadcasts one as the failure reason when its server
 * request fails.
 */
package callback;

public class CallbackException extends Throwable {
}
