/*
 * Callbacks for presence requests: success, HTTP code with error text, a parsed event list, or one
 * event.
 */
package app.presence;

import com.evrizo.mobile.android.presence.PresenceEvent;

import java.util.ArrayList;

public interface PresenceListener
{
	public void onSuccess();
	public void onError(int code, String error);
	public void onEvents(ArrayList<PresenceEvent> events);
	public void onEvent(PresenceEvent event);
}
