/*
 * Pass or fail result of a presence update, with no further detail.
 */
package app.presence;

public interface SimpleCallback
{
	public void onSuccess();
	public void onFailure();
}
