/*
 * Owns the app's NotificationManager as a lazily created singleton and posts or cancels every kind
 * of app notification. The constructor registers four channels, and the builders later name those
 * channels by id. showNotification maps an NT_ type to a fixed ID_ notification id, a channel, an
 * icon and settings gates, then posts it. getVoipCallNotification returns a built call
 * notification for the caller to post: a platform CallStyle on Android 12 and later, and a compat
 * builder with coloured actions before that. Static missed-call and voicemail counters are shared
 * by addMissedCallsAndVoicemails, showNotification and cancelNotification. A per-call avatar cache
 * is filled when an asynchronous contact lookup finishes.
 */
package com.evrizo.mobile.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Person;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.call.ui.UiUtils;
import contacts.ContactCombiner;
import logging.Logger2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Manager for notifications handling<br/>
 * Notification Types:<br/>
 * 1. im - incoming IM message<br/>
 * 2. main<br/>
 * 3. presence<br/>
 * 4. expired<br/>
 * 5. act_sim<br/>
 * 6. invites<br/>
 * 7. missed_call - 1 or more missed calls<br/>
 * 8. voice_mail - 1 or more voice mail arrived<br/>
 * 9. attended transfer notification<br/>
 */
public class NotificationHandler {

	/**
	 * Translates an NT_ type into the ID_ notification id it was posted under. An unknown type is
	 * passed on as a raw notification id.
	 */
	public void cancelNotification(int type) {
		switch (type) {
		case NT_ALL:
			notificationManager.cancelAll();
			break;
		case NT_IM:
			// IM notifications are posted with a session tag, so each tag has to be cancelled
			// separately. The cancels run only when the loader hands its ids to this callback.
			ActiveCptLoader.load(appContext, new ActiveCptLoader.ActiveCptCallback() {
				@Override
				public void onLoaded(ArrayList<String> ids) {
					if(ids != null && ids.size() > 0) {
						for(int i = 0; i < ids.size(); i++) {
							notificationManager.cancel(ids.get(i), ID_IM);
						}
					}
				}
			});
			break;
		case NT_INVITES:
			notificationManager.cancel(ID_INVITES);
			break;
		case NT_VOIP_CALL:
			notificationManager.cancel(ID_VOIP_CALL);
			break;
		case NT_VOIP_OUTGOING_CALL:
			notificationManager.cancel(ID_VOIP_OUTGOING_CALL);
			break;
		case NT_VOIP_CALL_INCOMING:
			notificationManager.cancel(ID_VOIP_CALL_INCOMING);
			break;
		case NT_MISSED_CALLS:
			// Either count type resets both counters, so the next count notification starts again
			// from zero.
			missedCallCount = 0;
			voiceMailCount = 0;
			notificationManager.cancel(ID_MISSED_CALLS);
			break;
		case NT_VOICEMAILS:
			missedCallCount = 0;
			voiceMailCount = 0;
			notificationManager.cancel(ID_VOICEMAILS);
			break;
		case NT_ACT_SIM:
			notificationManager.cancel(ID_ACT_SIM);
			break;
		case NT_ATT_TRANSFERS:
			notificationManager.cancel(ID_ATT_TRANSFER);
			break;
		default:
			notificationManager.cancel(type);
			break;
		}
	}

	/**
	 * Looks the number up on the io scheduler and handles the result on the main thread. A matched
	 * contact's photo is cut to a circle, and the notification is posted again under
	 * notificationId with the new large icon. The photo is also cached for the call so later
	 * rebuilds reuse it. An empty number skips the lookup, and lookup errors are ignored.
	 */
	private void applyContactIcon(String phoneNumber, String callId, int notificationId, Notification.Builder builder) {
		if(!TextUtils.isEmpty(phoneNumber)) {
			ContactCombiner.getCombinedInfo(appContext, phoneNumber, false)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<CombinedContactInfo>() {
						@Override
						public void onSubscribe(Disposable disposable) {
						}

						@Override
						public void onComplete() {
						}

						@Override
						public void onNext(CombinedContactInfo combinedContactInfo) {
							// An empty id means no stored contact matched, so the avatar already
							// set stays.
							if (!TextUtils.isEmpty(combinedContactInfo.contactDTO.getId())) {
								Bitmap bigAvatar = UiUtils.toCircleBitmap(combinedContactInfo.bitmap);
								builder.setLargeIcon(bigAvatar);
								notificationManager.notify(notificationId, builder.build());
								updateAvatar(callId, bigAvatar);
							}

						}

						@Override
						public void onError(Throwable e) {
						}
					});
		}
	}

	/**
	 * Same flow as applyContactIcon, but for the compat builder used before Android 12.
	 */
	private void applyContactIconCompat(String phoneNumber, String callId, int notificationId, NotificationCompat.Builder builder) {
		if(!TextUtils.isEmpty(phoneNumber)) {
			ContactCombiner.getCombinedInfo(appContext, phoneNumber, false)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Observer<CombinedContactInfo>() {
						@Override
						public void onSubscribe(Disposable disposable) {
						}

						@Override
						public void onComplete() {
						}

						@Override
						public void onNext(CombinedContactInfo combinedContactInfo) {
							if (!TextUtils.isEmpty(combinedContactInfo.contactDTO.getId())) {
								Bitmap bigAvatar = UiUtils.toCircleBitmap(combinedContactInfo.bitmap);
								builder.setLargeIcon(bigAvatar);
								notificationManager.notify(notificationId, builder.build());
								updateAvatar(callId, bigAvatar);
							}
						}

						@Override
						public void onError(Throwable th) {
						}
					});
		}
	}

	private PendingIntent activityPendingIntent(int id, Intent intent) {
		// FLAG_UPDATE_CURRENT makes a new request with an equal Intent overwrite the extras of the
		// existing PendingIntent. FLAG_IMMUTABLE is the mutability flag Android 12 and later
		// require.
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		flags |= PendingIntent.FLAG_IMMUTABLE;
		return PendingIntent.getActivity(appContext, id, intent, flags);
	}

	private PendingIntent broadcastPendingIntent(int id, Intent intent) {
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		flags |= PendingIntent.FLAG_IMMUTABLE;
		return PendingIntent.getBroadcast(appContext, id, intent, flags);
	}

	// broadcast intent for the answer / decline / hang up buttons of a call notification
	private PendingIntent voipActionIntent(String callId, int action) {
		Intent intent = new Intent(appContext, MainFragmentActivity.VoipNotificationsActionReceiver.class);
		intent.putExtra("ntype", NT_VOIP_CALL);
		intent.putExtra("voipActionType", action);
		intent.putExtra("callId", callId);
		// The action code is the request code, which keeps the three button intents separate
		// because their Intents differ only in extras. Building for another call replaces the
		// callId stored in that action's PendingIntent.
		return broadcastPendingIntent(action, intent);
	}


	/**
	 * Keeps a set of call-log ids in a private SharedPreferences file, separate from the
	 * notifications themselves.
	 */
	public class NotificationHistory {
		public NotificationHistory(Context context) {
			prefs = context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}

		public Set<String> getCallLogs() {
			// Copies the set because the one returned by getStringSet must not be modified.
			return new HashSet<>(prefs.getStringSet(callLogKey, new HashSet<>()));
		}

		/**
		 * Replaces the stored set with exactly ids; whatever was stored before is discarded.
		 */
		public void saveCallLogs(Set<String> ids) {
			SharedPreferences.Editor editor = prefs.edit();

			Set<String> logs = getCallLogs();
			logs.clear();
			logs.addAll(ids);

			editor.putStringSet(callLogKey, new HashSet<>(logs));
			editor.apply();
		}

        final String prefsName = "notifications_history";
        private final String callLogKey = "call_log_notifications";
        private final SharedPreferences prefs;
    }

    /**
     * Sent as the "voipActionType" extra to the call-action receiver and also used as the
     * PendingIntent request codes.
     */
    public static final int ACTION_ANSWER = 100;
    public static final int ACTION_DECLINE = 101;
    public static final int ACTION_HANG_UP = 102;

    /**
     * NT_ values are the types callers pass in; the ID_ constants below are the ids actually
     * posted to NotificationManager.
     */
    public static final int NT_ALL = 0;// cancel all
    public static final int NT_IM = 1;
    public static final int NT_MAIN = 2;
    public static final int NT_PRESENCE = 3;
    public static final int NT_EXPIRED = 4;
    public static final int NT_ACT_SIM = 5;
    public static final int NT_INVITES = 6;
    public static final int NT_MISSED_CALLS = 7;
    public static final int NT_VOICEMAILS = 8;
    public static final int NT_ATT_TRANSFERS = 9;
	public static final int NT_VOIP_CALL = 10;
	public static final int NT_VOIP_OUTGOING_CALL = 11;
	public static final int NT_VOIP_CALL_INCOMING = 12;

	// notification ids
	private static final int ID_VOIP_CALL_INCOMING = 123880;
	private static final int ID_VOIP_OUTGOING_CALL = 123881;
	private static final int ID_VOIP_CALL = 123882;
	private static final int ID_VOICEMAILS = 123883;
	private static final int ID_MISSED_CALLS = 123884;
	private static final int ID_ACT_SIM = 123885;
	/**
	 * NT_MAIN and NT_EXPIRED both post under this id, so each replaces the other's notification.
	 */
	private static final int ID_DEFAULT = 123886;
	private static final int ID_PRESENCE = 123887;
	private static final int ID_IM = 123888;
	private static final int ID_INVITES = 123889;
	private static final int ID_ATT_TRANSFER = 123890;

    /**
     * Created on the first getInstance call and keeps the context passed in then.
     */
    private static NotificationHandler instance;

	private final NotificationManager notificationManager;
	private final String TAG = "NotificationHandler";
	@SuppressWarnings("ConstantConditions")
	public static Uri messageSoundUri = Uri.parse("android.resource://" + EvrizoApplication.getInstance().getPackageName() + "/raw/message");

	/**
	 * Maps a callId to its circular avatar. Created on the first updateAvatar call; until then it
	 * is null and the readers check for that.
	 */
	private HashMap<String, Bitmap> avatarCache = null;

	/**
	 * Static, so the totals survive a new instance; a count notification shows missedCallCount +
	 * voiceMailCount as its number.
	 */
	private static int missedCallCount = 0;
	private static int voiceMailCount = 0;
	private NotificationHistory history;
	/**
	 * showNotification returns early for any type listed here.
	 */
	private final Vector<Integer> suppressedTypes;

	private final Context appContext;

	private NotificationChannel imChannel;
	private NotificationChannel noSoundChannel;
	private NotificationChannel callChannel;
	private NotificationChannel silentCallChannel;


	private NotificationHandler(Context context) {
		this.appContext = context;
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		history = new NotificationHistory(context);
		suppressedTypes = new Vector<>();
		// Channels must exist before any builder posts to their ids.
		createChannels();
	}

	/**
	 * @return singleton instance of this class
	 */
	public static NotificationHandler getInstance(Context context) {
		if(instance == null) {
			instance = new NotificationHandler(context);
		}

		return instance;

	}

	/**
	 * Returns 0 for an action without a label, and actionIconRes does the same for icons.
	 */
	private int actionLabelRes(int action) {
		switch (action) {
			case ACTION_DECLINE:
				return R.string.decline;
			case ACTION_ANSWER:
				return R.string.answer;
			case ACTION_HANG_UP:
				return R.string.hang_up;
			default:
				return 0;
		}
	}

	private int actionIconRes(int action) {
		switch (action) {
			case ACTION_DECLINE:
			case ACTION_HANG_UP:
				return R.drawable.ic_s_content_decline;
			case ACTION_ANSWER:
				return R.drawable.ic_s_content_call;
			default:
				return 0;
		}
	}

	/**
	 * Example: 2 missed calls and 1 voicemail give "2 <missed text> & 1 <voicemail text>". A
	 * single missed call or voicemail keeps the fallback text.
	 */
	private String buildMissedSummary(CharSequence fallback) {
		String content = (String) fallback;
		Resources res = appContext.getResources();
		if(missedCallCount > 0 && voiceMailCount > 0) {
			content = missedCallCount + " " + res.getString(R.string.missed_call_multiple_notification_text) + " & " + voiceMailCount + " " + res.getString(R.string.voice_mail_multiple_notification_text);
		} else if(missedCallCount > 1) {
			content = missedCallCount + " " + res.getString(R.string.missed_call_multiple_notification_text);
		} else if(voiceMailCount > 1) {
			content = voiceMailCount + " " + res.getString(R.string.voice_mail_multiple_notification_text);
		}
		return content;
	}

	private CharSequence coloredText(int stringRes, int colorRes) {
		String label = appContext.getString(stringRes);
		SpannableString span = new SpannableString(label);
		// The span covers the whole label, so the button text takes one colour.
		span.setSpan(new ForegroundColorSpan(appContext.getColor(colorRes)), 0, span.length(), 0);
		return span;
	}

	private Notification.Builder buildCallNotification(CharSequence content,
													   String callId,
													   Call call,
													   String title,
													   long when,
													   Bitmap avatar,
													   boolean incoming,
			String channelId,
													   PendingIntent pendingIntent) {
		// The caller's display name becomes the Person that CallStyle shows as the other party.
		Person person = new Person.Builder().setName(title).
				setImportant(true).build();
		Notification.Builder builder = new Notification.Builder(appContext, channelId)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(title)
				.setSmallIcon(R.drawable.ic_stat_notify_call)
				.setAutoCancel(true)
				.setWhen(when)
				.setUsesChronometer(true)
				.setLargeIcon(avatar)
				.setCategory(Notification.CATEGORY_CALL);

		if(incoming) {
			Logger2.debug(TAG, "VoIP setFullScreenIntent notification");
			builder = builder.setFullScreenIntent(pendingIntent, true);
			// Starts a contact photo lookup only when no avatar is cached for the call and the
			// device is unlocked and awake. A found photo later reposts under ID_VOIP_CALL.
			if(getAvatar(callId) == null && AppUtils.isDeviceUnlockedAndAwake()) {
				applyContactIcon(call.getRemotePartyId(), callId, ID_VOIP_CALL, builder);
			}
		}
		builder = builder.setContentIntent(pendingIntent);

		// An incoming call that has not connected gets decline and answer buttons; every other
		// state gets only hang up.
		if(VoipCallsController.getInstance().isPreConnectState(call) && call.isIncoming()) {
			builder.setStyle(Notification.CallStyle.forIncomingCall(person, voipActionIntent(callId, ACTION_DECLINE), voipActionIntent(callId, ACTION_ANSWER)));
		} else {
			builder.setStyle(Notification.CallStyle.forOngoingCall(person, voipActionIntent(callId, ACTION_HANG_UP)));
		}
		// Rebuilding for each call-state change then updates the shade without sounding again.
		builder.setOnlyAlertOnce(true);
		return builder;
	}

	/**
	 * Pre-Android-12 twin of buildCallNotification. It adds coloured action buttons instead of
	 * CallStyle and marks the notification ongoing so the user cannot swipe it away.
	 */
	private NotificationCompat.Builder buildCompatCallNotification(CharSequence content,
																   String callId,
																   Call call,
																   String title,
																   long when,
																   Bitmap avatar,
																   boolean incoming,
																   String channelId,
																   PendingIntent pendingIntent) {
		NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, channelId)
				.setContentTitle(title)
				.setContentText(content)
				.setTicker(title)
				.setSmallIcon(R.drawable.ic_stat_notify_call)
				.setAutoCancel(true)
				.setWhen(when)
				.setUsesChronometer(true)
				.setLargeIcon(avatar)
				.setPriority(NotificationCompat.PRIORITY_MAX)
				.setCategory(NotificationCompat.CATEGORY_CALL);

		if(incoming) {
			Logger2.debug(TAG, "VoIP setFullScreenIntent notification");
			builder = builder.setFullScreenIntent(pendingIntent, true);
			if(getAvatar(callId) == null && AppUtils.isDeviceUnlockedAndAwake()) {
				applyContactIconCompat(call.getRemotePartyId(), callId, ID_VOIP_CALL, builder);
			}
		}
		builder = builder.setContentIntent(pendingIntent);

		if(VoipCallsController.getInstance().isPreConnectState(call) && call.isIncoming()) {
			CharSequence declineLabel = coloredText(actionLabelRes(ACTION_DECLINE), R.color.button_red);
			builder.addAction(new NotificationCompat.Action(actionIconRes(ACTION_DECLINE), declineLabel, voipActionIntent(callId, ACTION_DECLINE)));
			CharSequence questionLabel = coloredText(actionLabelRes(ACTION_ANSWER), R.color.button_green);
			builder.addAction(new NotificationCompat.Action(actionIconRes(ACTION_ANSWER), questionLabel, voipActionIntent(callId, ACTION_ANSWER)));
		} else {
			CharSequence label = coloredText(actionLabelRes(ACTION_HANG_UP), R.color.button_red);
			NotificationCompat.Action action = new NotificationCompat.Action(actionIconRes(ACTION_HANG_UP), label, voipActionIntent(callId, ACTION_HANG_UP));
			builder.addAction(action);
		}
		builder.setOngoing(true);
		return builder;
	}

    /**
     * Cancels both count notifications so only the one about to be posted remains. The badge
     * number is the sum: 2 missed calls and 1 voicemail give 3.
     */
    private void resetCountNotifications(Notification notification) {
        notificationManager.cancel(ID_MISSED_CALLS);
        notificationManager.cancel(ID_VOICEMAILS);
        notification.number = missedCallCount + voiceMailCount;
    }

	private boolean notificationsEnabled() {
		return notificationManager.areNotificationsEnabled();
	}

	private boolean isVoipNotificationEnabled() {
		// The VoIP channel counts as enabled unless the user set its importance to none.
		return isChannelEnabled(EvrizoApplication.getInstance(), "evrizo_app_voip_calls_notifications");
	}

	/**
	 * Remove Avatar from cache
	 * @param callId - call id of session
	 */
	public void removeAvatar(String callId) {
		if(avatarCache != null && !TextUtils.isEmpty(callId))
			avatarCache.remove(callId);
	}

	/**
	 * Update cached Avatar of a call.
	 * @param callId - call id of session
	 * @param newAvatar - new avatar to apply to notification
	 * @return true in case updated, false - new avatar is null or the same as the cached one and update was skipped.
	 */
	public boolean updateAvatar(String callId, Bitmap newAvatar) {
		if(avatarCache == null) {
			avatarCache = new HashMap<>();
		}
		Bitmap oldAvatar = avatarCache.get(callId);
		// Returns false only when an avatar is already cached and the new one is null or has the
		// same pixels. With nothing cached, even a null is stored.
		if(oldAvatar != null && (newAvatar == null || newAvatar.sameAs(oldAvatar))) {
			return false;
		}
		avatarCache.put(callId, newAvatar);
		return true;
	}

	/**
	 * Adds to the counters first and passes an empty extendedContent, so showNotification does not
	 * count again. Any voicemail selects the voicemail type. Example: (2, 0) posts NT_MISSED_CALLS
	 * with the plural missed-call title.
	 */
	public void addMissedCallsAndVoicemails(int missedCalls, int voicemails) {
		if(missedCalls > 0 || voicemails > 0) {
			missedCallCount += missedCalls;
			voiceMailCount += voicemails;
			showNotification(voicemails > 0 ? NT_VOICEMAILS : NT_MISSED_CALLS, "", buildTitle(missedCalls, voicemails), "", System.currentTimeMillis(), null);
		}
	}

	/**
	 * A true global Notification setting and a type not in suppressedTypes are both required. An
	 * IllegalArgumentException while reading them drops the notification silently.
	 */
	public void showNotification(int type, CharSequence extendedContent, CharSequence title, CharSequence content, long when, String session) {
		try {
			if(!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.Notification, true))
				return;

			if(suppressedTypes.contains(type))
				return;
		} catch(IllegalArgumentException e) {
			return;
		}

		Notification notification = new Notification();

		int notificationId = ID_DEFAULT;

		int icon = R.drawable.ic_stat_notify_log;
        NotificationCompat.Builder builder = null;
		// Holds the ticker text; for count notifications it may become the summary.
		CharSequence context = extendedContent;
		CharSequence message = content;
		CharSequence contentTitle = title;

		switch(type) {
			case NT_MAIN:
				builder = new NotificationCompat.Builder(appContext, "evrizo_app_notifications_without_sound_vibration_channel");
				icon = R.drawable.ic_stat_notify_chat;
				break;
			case NT_IM:
				if(!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.NotificationIM, true))
					return;

				builder = new NotificationCompat.Builder(appContext, "evrizo_app_notifications_with_sound_channel");
				icon = R.drawable.ic_stat_notify_chat;
				notificationId = ID_IM;
				break;
			case NT_PRESENCE:
				if(!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.NotificationPresence, true))
					return;

				// For presence, the session argument carries a status, and "error" selects the
				// warning icon.
				icon = "error".equals(session) ? R.drawable.ic_stat_notify_warning : R.drawable.ic_stat_notify_presence_expired;
				builder = new NotificationCompat.Builder(appContext, "evrizo_app_notifications_without_sound_vibration_channel");
				notificationId = ID_PRESENCE;
				break;
			case NT_INVITES:
				builder = new NotificationCompat.Builder(appContext, "evrizo_app_notifications_without_sound_vibration_channel");
				icon = R.drawable.ic_stat_notify_warning;

				notificationId = ID_INVITES;
				break;
			case NT_MISSED_CALLS:
				// Also gated by the showMissedCallCounter resource flag. With any voicemails
				// counted, the title becomes the voicemail title and replaces the caller's title.
				if(!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.NotificationLogEntries, true) || !(appContext.getResources().getBoolean(R.bool.showMissedCallCounter))) {
					return;
				} else {
					if(voiceMailCount > 0) {
						contentTitle = appContext.getString(R.string.voice_mail_notification_title, appContext.getString(R.string.app_name));
					} else {
						icon = R.drawable.ic_stat_notify_missed_call;
					}
					// Non-empty extendedContent means one new missed call counted here, with the
					// caller's text kept as ticker. Empty means the counts were already added, so
					// the summary also serves as ticker.
					if(!TextUtils.isEmpty(extendedContent)) {
						missedCallCount++;
						message = buildMissedSummary(content);
					} else {
						context = message = buildMissedSummary(content);
					}

					builder = new NotificationCompat.Builder(appContext, "evrizo_app_notifications_without_sound_vibration_channel");
					resetCountNotifications(notification);
					notificationId = ID_MISSED_CALLS;
				}
				break;
			case NT_VOICEMAILS:
				if(!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.NotificationLogEntries, true)) {
					return;
				} else {
					// The voicemail icon is used only when there are no missed calls; otherwise
					// the default log icon covers both.
					if(missedCallCount <= 0)
						icon = R.drawable.ic_stat_notify_voicemail;

					if(!TextUtils.isEmpty(extendedContent)) {
						voiceMailCount++;
						message = buildMissedSummary(content);
					} else {
						context = message = buildMissedSummary(content);
					}

					resetCountNotifications(notification);

					builder = new NotificationCompat.Builder(appContext, "evrizo_app_notifications_without_sound_vibration_channel");
					notificationId = ID_VOICEMAILS;
				}
				break;
			case NT_ACT_SIM: {
				if(!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.NotificationActSIM, true))
					return;

				builder = new NotificationCompat.Builder(appContext, "evrizo_app_notifications_without_sound_vibration_channel");
				icon = R.drawable.ic_stat_notify_chat;
				notificationId = ID_ACT_SIM;
				break;
			}
			case NT_EXPIRED:
				builder = new NotificationCompat.Builder(appContext, "evrizo_app_notifications_without_sound_vibration_channel");
				icon = R.drawable.ic_stat_notify_warning;
				break;
			case NT_ATT_TRANSFERS:
				builder = new NotificationCompat.Builder(appContext, "evrizo_app_voip_calls_notifications_without_sound_vibration_channel");
				icon = R.drawable.ic_stat_notify_transfer;

				notificationId = ID_ATT_TRANSFER;
				break;
			default:
				icon = R.drawable.ic_stat_notify_chat;
				notificationId = 0;
				break;
		}

		Intent notificationIntent = new Intent(appContext, MainFragmentActivity.class);
		// Unique data per post makes each PendingIntent distinct, so FLAG_UPDATE_CURRENT cannot
		// overwrite the extras of an earlier notification's intent.
		notificationIntent.setData(Uri.parse("dummyuri://" + SystemClock.elapsedRealtime()));

		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// append session id for IM only notification
		if(notificationId == ID_IM && session != null) {
			notificationIntent.putExtra("session", session);
		}
		notificationIntent.putExtra("ntype", type);

		PendingIntent pendingIntent = activityPendingIntent(0, notificationIntent);

		if(builder != null)
			notification = builder.setContentIntent(pendingIntent).setSmallIcon(icon).setTicker(context).setWhen(when).setAutoCancel(true).setContentTitle(contentTitle).setSmallIcon(icon).setContentText(message).setNumber(notification.number).build();

		// The session tag gives each IM session its own notification under ID_IM;
		// cancelSessionNotification and cancelNotification(NT_IM) cancel by the same tag.
		if(notificationId == ID_IM) {
			notification.sound = messageSoundUri;
			notificationManager.notify(session, notificationId, notification);
		} else {
			notificationManager.notify(notificationId, notification);
		}
	}

	/**
	 * Only NT_IM notifications are tagged, so other types are ignored.
	 */
	public void cancelSessionNotification(String id, int type) {
		switch (type) {
			case NT_IM:
				notificationManager.cancel(id, ID_IM);
				break;
			default:
				break;
		}
	}

    public boolean areNotificationsAllowed() {
		// Needs both app notifications enabled and the VoIP channel not set to importance none.
		return NotificationHandler.getInstance(EvrizoApplication.getInstance()).notificationsEnabled()
				&& NotificationHandler.getInstance(EvrizoApplication.getInstance()).isVoipNotificationEnabled();
    }

	public void clearAvatarCache() {
		if (avatarCache != null)
			avatarCache.clear();
	}

	public String buildTitle(int missedCalls, int voicemails) {
        String title = appContext.getString(R.string.app_name);
        // Any voicemail selects the voicemail title. Otherwise the plural form for missedCalls is
        // formatted with the app name, and a missing resource leaves just the app name.
        if(voicemails > 0) {
            title = appContext.getString(R.string.voice_mail_notification_title, title);
        } else {
            try {
                title = appContext.getResources().getQuantityString(R.plurals.missed_call_notification_title, missedCalls, title);
            } catch(Resources.NotFoundException e) {
                // ignore, use default title
            }
        }

        return title;
	}

	/**
	 * The system keeps the user's settings of a channel that already exists, so this can run on
	 * every start. Sound and importance set here apply only when a channel is first created.
	 */
	public void createChannels() {

		// construct the Channel for chat message notifications

		imChannel = new NotificationChannel(
				"evrizo_app_notifications_with_sound_channel",
				ApplicationDelegate.getString(R.string.settings_notifications_im),
				NotificationManager.IMPORTANCE_DEFAULT
		);
		imChannel.setDescription("");

		// add in the sound of the channel
		AudioAttributes audioAttributes = new AudioAttributes.Builder()
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.setUsage(AudioAttributes.USAGE_NOTIFICATION_COMMUNICATION_INSTANT)
				.build();
		imChannel.setSound(messageSoundUri, audioAttributes);

		// Register the channel with the system
		notificationManager.createNotificationChannel(imChannel);


		noSoundChannel = new NotificationChannel(
				"evrizo_app_notifications_without_sound_vibration_channel",
				ApplicationDelegate.getString(R.string.settings_notifications_without_sound_title),
				NotificationManager.IMPORTANCE_LOW
		);
		noSoundChannel.setDescription("");
		noSoundChannel.enableVibration(false);

		notificationManager.createNotificationChannel(noSoundChannel);

		callChannel = new NotificationChannel(
				"evrizo_app_voip_calls_notifications",
				ApplicationDelegate.getString(R.string.incoming_call_notifications),
				NotificationManager.IMPORTANCE_HIGH
		);
		callChannel.setDescription("");
		callChannel.enableVibration(false);
		// High importance allows heads-up and full-screen display, while the channel itself stays
		// silent.
		callChannel.setSound(null, null);
		notificationManager.createNotificationChannel(callChannel);

		silentCallChannel = new NotificationChannel(
				"evrizo_app_voip_calls_notifications_without_sound_vibration_channel",
				ApplicationDelegate.getString(R.string.call_silent_notifications),
				NotificationManager.IMPORTANCE_LOW
		);
		silentCallChannel.setDescription("");
		silentCallChannel.enableVibration(false);
		notificationManager.createNotificationChannel(silentCallChannel);
	}

	public void deleteChannel(String channel_id) {
		Log.e(TAG, "deleting NotificationChannel : " + channel_id);

		// Looks up the service from the application instead of using the field.
		NotificationManager notificationManager =  EvrizoApplication.getInstance().getSystemService(NotificationManager.class);
		if (notificationManager != null)
			notificationManager.deleteNotificationChannel(channel_id);
	}

	public NotificationHistory getHistory() {
		// Recreated on demand so callers never get null.
		if (history == null)
			history = new NotificationHistory(appContext);

		return history;
	}

	public Bitmap getAvatar(String callId) {
		if (callId != null && avatarCache != null && avatarCache.containsKey(callId)) {
			return avatarCache.get(callId);
		}
		return null;
	}

	/**
	 * Returns null for an unknown call or one that is terminating or ended. The caller must handle
	 * this instead of posting.
	 */
	public Notification getVoipCallNotification(CharSequence content, String callId) {
		Logger2.debug(TAG, "getVoipCallNotification -> callStateString : " + content + " , callId : " + callId);
		Call call = VoipCallsController.getInstance().getCallById(callId);
		boolean terminated = call != null && (call.getCallState() == Call.CallStates.Terminated ||
						call.getCallState() == Call.CallStates.Disconnecting ||
						call.getCallState() == Call.CallStates.Disconnected
				);
		if (call == null || terminated){
			return null;
		}

		// A connected call's start time is backdated so the chronometer shows elapsed time.
		// Example: duration 65 s gives now − 65000 ms, shown as 01:05. Other states use 0.
		long when = call.getCallState() == Call.CallStates.Connected ? System.currentTimeMillis() - call.getDuration() * 1000L : 0;

		Bitmap avatar = getAvatar(callId);
		if (avatar == null){
			// The default avatar is decoded and rounded on each call and is never put into the
			// cache.
			Bitmap defAvatar = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_outline_person);
			avatar = UiUtils.toCircleBitmap(defAvatar);
		}

		boolean incoming = call.isIncoming() && VoipCallsController.getInstance().isPreConnectState(call);

		// Only a ringing incoming call uses the high-importance channel; ongoing and outgoing
		// calls use the silent low one.
		String channelId = incoming ? "evrizo_app_voip_calls_notifications"
				: "evrizo_app_voip_calls_notifications_without_sound_vibration_channel";

		Intent notificationIntent = new Intent(appContext, MainFragmentActivity.class);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		notificationIntent.putExtra("ntype", NT_VOIP_CALL);
		notificationIntent.putExtra("callId", callId);
		PendingIntent pendingIntent = activityPendingIntent(0, notificationIntent);


		String remotePartyDisplayName = VoipCallsController.getInstance().getDisplayName(call);

		Logger2.info(TAG, "remotePartyDisplayName : " + remotePartyDisplayName);

		// CallStyle needs Android 12 (API 31).
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			Notification.Builder builder = buildCallNotification(content, callId, call, remotePartyDisplayName, when, avatar, incoming,channelId,pendingIntent);
			return builder.build();
		} else {
			NotificationCompat.Builder builder = buildCompatCallNotification(content, callId, call, remotePartyDisplayName, when, avatar, incoming, channelId, pendingIntent);
			return builder.build();
		}
	}

	public NotificationChannel getVoipChannel() {
		return callChannel;
	}

	public boolean isChannelEnabled(Context context, String channelId) {
		// True for a non-empty id whose channel importance is anything but none.
		return !TextUtils.isEmpty(channelId) && notificationManager.getNotificationChannel(channelId).getImportance() != NotificationManager.IMPORTANCE_NONE;
	}
}
