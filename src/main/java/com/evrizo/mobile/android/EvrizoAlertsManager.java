/*
 * Holds a single, process-wide queue of on-screen alerts and tells the UI which alert to show by
 * sending broadcasts. Each add or dismiss call changes the priority queue and then calls
 * updateCurrent. That method compares the queue head with the last alert it broadcast and sends
 * either the new head or a "remove" signal. Callbacks are kept by alert key, apart from the queue,
 * so that dispatchResult can send a user's answer back to whoever added an info-action alert.
 * Toast helpers show short messages directly and never touch the queue.
 */
package com.evrizo.mobile.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.Toast;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.PriorityQueue;

public class EvrizoAlertsManager {

	/**
	 * Ordered by AlertComparator, so peek() returns the alert that should be visible now; the
	 * capacity of 10 is only an initial size, not a limit.
	 */
	private PriorityQueue<Alert> queue;
	private static EvrizoAlertsManager instance;
	private HashMap<String, Callback> callbacks = new HashMap<String, Callback>();
	/**
	 * The alert most recently broadcast, or null; updateCurrent compares it to the queue head by
	 * reference, not with equals.
	 */
	private Alert current;

	public static class Alert implements Parcelable {
		public AlertType type;
		public String message;
		public String key;
		public int priority;
		public boolean cancelable;
		public String actionLabel;
		public int code = -1;

		public Alert(AlertType type, String message, String key, int priority,
				boolean cancelable, String actionLabel, int code) {
			super();
			this.type = type;
			this.message = message;
			this.key = key;
			this.priority = priority;
			this.cancelable = cancelable;
			this.actionLabel = actionLabel;
			this.code = code;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		public static final Parcelable.Creator<Alert> CREATOR = new Parcelable.Creator<Alert>() {
			@Override
			public Alert createFromParcel(Parcel source) {
				return new Alert(source);
			}

			@Override
			public Alert[] newArray(int size) {
				return new Alert[size];
			}
		};

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			// The reading constructor must read the arrays in exactly this order and with these
			// lengths; priority is not written, so an alert rebuilt from a parcel has priority 0.
			String[] strings = { type.name(), message, key, actionLabel };
			boolean[] boolfields = { cancelable };
			int[] ints = { code };
			dest.writeStringArray(strings);
			dest.writeBooleanArray(boolfields);
			dest.writeIntArray(ints);
		}

		public Alert(Parcel in) {
			String[] strings = new String[4];
			in.readStringArray(strings);
			actionLabel = strings[3];
			key = strings[2];
			message = strings[1];
			type = AlertType.stringToEnum(strings[0]);
			boolean[] boolfields = new boolean[1];
			in.readBooleanArray(boolfields);
			cancelable = boolfields[0];
			int[] intarr = new int[1];
			in.readIntArray(intarr);
			code = intarr[0];
		}
	}

	public static interface Callback {
		public void onResult(Bundle data);
	}

	public static enum AlertType {
		TYPE_TOAST, TYPE_INFO, TYPE_INFO_ACTION, TYPE_CONFIRMATION, TYPE_WARNING, TYPE_ERROR, TYPE_INFO_DUBBLE_ACTION;
		/**
		 * Any name that valueOf rejects becomes TYPE_INFO, so a parcel holding an unrecognised
		 * type still yields a usable alert.
		 */
		public static AlertType stringToEnum(String st) {
			AlertType result;
			try {
				result = AlertType.valueOf(st);
			} catch (IllegalArgumentException e) {
				result = AlertType.TYPE_INFO;
			}
			return result;
		}

	}

	public enum WarningCode {
		WARNING_701, WARNING_702, WARNING_NETWORK
	}

	/**
	 * Every broadcast uses this action and carries either a parcelled Alert under "Alert" or the
	 * boolean true under "remove".
	 */
	public static String ACTION = "com.evrizo.android.alertsmanager";

	/**
	 * A later AlertType constant sorts ahead of an earlier one, and within one type a lower
	 * priority number comes first. For example, a TYPE_ERROR with priority 1 heads the queue over
	 * a TYPE_WARNING (lower ordinal), but it loses to a TYPE_ERROR with priority 0.
	 */
	public class AlertComparator implements Comparator<Alert> {
		@Override
		public int compare(Alert x, Alert y) {
			if (x.type.ordinal() < y.type.ordinal()) {
				return 1;
			}
			if (x.type.ordinal() > y.type.ordinal()) {
				return -1;
			}
			if (x.priority < y.priority) {
				return -1;
			}
			if (x.priority > y.priority) {
				return 1;
			}
			return 0;
		}
	}

	private EvrizoAlertsManager() {
		queue = new PriorityQueue<EvrizoAlertsManager.Alert>(10,
				new AlertComparator());
	}

	/**
	 * Creates the manager on first call; every later call returns that same object.
	 */
	public static EvrizoAlertsManager getInstance() {
		if (instance == null) {
			instance = new EvrizoAlertsManager();
		}
		return instance;
	}

	/**
	 * An empty queue always sends "remove", even when nothing was showing. Otherwise a broadcast
	 * goes out only when the head is a different object from current, so adding a lower-ranked
	 * alert sends nothing.
	 */
	private void updateCurrent() {
		if (queue.size() == 0) {
			current = null;
			broadcastRemove();
			return;
		}
		if (queue.peek() != current) {
			current = queue.peek();
			broadcastAlert(current);
		}
	}

	private void broadcastAlert(Alert alert) {
		Intent intent = new Intent(EvrizoAlertsManager.ACTION);
		intent.putExtra("Alert", alert);
		EvrizoApplication.getInstance().sendBroadcast(intent);
	}

	private void broadcastRemove() {
		Intent intent = new Intent(EvrizoAlertsManager.ACTION);
		intent.putExtra("remove", true);
		EvrizoApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * Removes every queued alert with this key but leaves its callback registered; the display is
	 * then refreshed, which may reveal the next alert or send "remove".
	 */
	public void dismiss(String key) {
		for (Iterator<Alert> iter = queue.iterator(); iter.hasNext();) {
			Alert element = iter.next();
			if (element.key.equals(key)) {
				iter.remove();
			}
		}
		updateCurrent();
	}

	/**
	 * Clearing current makes updateCurrent treat the head as new, so the same alert is broadcast
	 * again (or "remove" if the queue is empty).
	 */
	public void resetCurrent() {
		current = null;
		updateCurrent();
	}

	/**
	 * Replaces any alert with this key, together with its callback, so each key has at most one
	 * queued alert and one callback. The new alert is of the highest-ranked type, so it goes ahead
	 * of errors and warnings.
	 */
	public void addInfoAction(String key, String message, boolean cancelable,
			String actionLabel, int code, Callback cb) {
		// Remove if already exist
		for (Iterator<Alert> iter = queue.iterator(); iter.hasNext();) {
			Alert element = iter.next();
			if (element.key.equals(key)) {
				iter.remove();
				callbacks.remove(key);
			}
		}

		Alert alert = new Alert(AlertType.TYPE_INFO_DUBBLE_ACTION, message,
				key, 0, cancelable, actionLabel, code);
		queue.add(alert);
		callbacks.put(key, cb);
		updateCurrent();
	}

	/**
	 * Known warning keys get a rank within TYPE_ERROR: WARNING_NETWORK 0, WARNING_701 1,
	 * WARNING_702 2, and any other key 0. So with network and 702 errors both queued, the network
	 * one is shown first.
	 */
	public void addError(String key, String message, boolean cancelable) {
		int priority = 0;
		if (WarningCode.WARNING_NETWORK.name().equals(key)) {
			// network warnings keep the default priority
		} else if (WarningCode.WARNING_701.name().equals(key)) {
			priority = 1;
		} else if (WarningCode.WARNING_702.name().equals(key)) {
			priority = 2;
		}

		// Remove if already exist
		for (Iterator<Alert> iter = queue.iterator(); iter.hasNext();) {
			Alert element = iter.next();
			if (element.key.equals(key)) {
				iter.remove();
			}
		}

		Alert alert = new Alert(AlertType.TYPE_ERROR, message, key, priority,
				cancelable, null, -1);
		queue.add(alert);
		updateCurrent();
	}

	public void toastResource(int resource, int type) {
		Context context = EvrizoApplication.getInstance();
		toast(context.getString(resource), type);
	}

	@SuppressLint("InflateParams")
	public void toast(String text) {
		toast(text, Toast.LENGTH_LONG);
	}

	/**
	 * The int is passed to makeText as the toast duration, such as Toast.LENGTH_LONG.
	 */
	public void toast(String text, int type) {
		Toast toast = Toast.makeText(EvrizoApplication.getInstance(), text,
				type);
		toast.show();
	}

	public void addWarning(String key, String message, boolean cancelable) {
		// Remove if already exist
		for (Iterator<Alert> iter = queue.iterator(); iter.hasNext();) {
			Alert element = iter.next();
			if (element.key.equals(key)) {
				iter.remove();
			}
		}

		Alert alert = new Alert(AlertType.TYPE_WARNING, message, key, 0,
				cancelable, null, -1);
		queue.add(alert);
		updateCurrent();
	}

	/**
	 * Looks up the callback by alert key and does nothing if there is none; the callback stays
	 * registered after it runs.
	 */
	public void dispatchResult(String key, Bundle data) {
		if (callbacks != null && callbacks.size() > 0) {
			Callback cb = callbacks.get(key);
			if (cb != null) {
				cb.onResult(data);
			}
		}

	}
}
