package com.belrazo.meetsdk;

import android.app.Application;

import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.sdk.Logger;
import com.belrazo.util.Log;

import java.util.List;

@SuppressWarnings("unused")
public abstract class MxSession {
	public enum RecordingStatus {
		None,
		Started,
		Paused
	}

	public enum ComponentType {
		Chat,
		Audio,
		Video,
		ScreenShare,
		FilePresenting
	}

	/**
	 * Set only after MxSessionManager.initialize returns; if that call throws, it stays false and
	 * every join method refuses to run.
	 */
	private static boolean initialized  = false;

	public static class GhostSession {
		public boolean mIsHost;
		public long mEnqueueTime;
		public String mSessionId;

		public GhostSession(boolean isHost, long enqueueTime, String sessionId) {
			super();
			this.mIsHost = isHost;
			this.mEnqueueTime = enqueueTime;
			this.mSessionId = sessionId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// Requires the exact class, so a subclass instance never equals a GhostSession.
			if (o == null || GhostSession.class != o.getClass()) return false;

			// Matches on mIsHost and mSessionId only; two null ids count as equal.
			GhostSession that = (GhostSession) o;

			if (mIsHost != that.mIsHost) return false;
			return !(mSessionId != null ? !mSessionId.equals(that.mSessionId) : that.mSessionId != null);

		}

		@Override
		public int hashCode() {
			int result = (mIsHost ? 1 : 0);
			result = 31 * result + (mSessionId != null ? mSessionId.hashCode() : 0);
			return result;
		}

		@Override
		public String toString() {
			return "GhostSession{" +
					"mIsHost=" + mIsHost +
					", mEnqueueTime=" + mEnqueueTime +
					", mSessionId='" + mSessionId + '\'' +
					'}';
		}
	}

	/**
	 * Initialize the MeetSDK. Must be called the first time before using any features.
	 * @param application 		- Pass in the application context.
	 * @return None
	 */
	public static void initialize(Application application) throws Exception {
		// Runs before any setup, so a call rejected here leaves initialized false.
		MxSessionManager.assertNonMainThread();
		MxSessionManager.getInstance().initialize(application);
		initialized = true;
	}

	/**
	 * Join a UDL session without authentication.
	 * @param udlLink 			- A valid UDL link
	 * @param displayName 		- User's display name
	 * @param listener 			- Listener of session event
	 * @param callback 			- Join callback
	 * @return None
	 */
	public static void joinSessionAsAnonymousUser(String udlLink , String displayName , OnSessionEventListener listener , ApiCallback<MxSession> callback) throws Exception {
		// Initialization is checked first, so a missing initialize call is reported even when
		// listener or callback is also null. udlLink and displayName are passed on unchecked.
		if(!initialized || listener == null || callback == null) {
			if (!initialized)
				throw new Exception("MxSession.Initialize must be called firstly");
			throw new Exception("listener/callback is required!");
		}
		// Argument checks run before the thread check, so a bad call fails the same way on any
		// thread.
		MxSessionManager.assertNonMainThread();
		MxSessionManager.getInstance().joinSessionAsAnonymousUser(udlLink , displayName , listener , callback);
	}

	/**
	 * Join a UDL session with the user's email and access token.
	 * @param udlLink 			- A valid UDL link
	 * @param email 			- User's email
	 * @param accessToken 		- User's access token
	 * @param listener 			- Listener of session event
	 * @param callback 			- Join callback
	 * @return None
	 */
	public static void joinSessionWithAccessToken(String udlLink , String email , String accessToken , OnSessionEventListener listener , ApiCallback<MxSession> callback) throws Exception {
		// Same order as joinSessionAsAnonymousUser: the initialization error comes before the
		// listener/callback error, and email and accessToken are not checked here.
		if(!initialized || listener == null || callback == null) {
			if (!initialized)
				throw new Exception("MxSession.Initialize must be called firstly");
			throw new Exception("listener/callback is required!");
		}
		MxSessionManager.assertNonMainThread();
		MxSessionManager.getInstance().joinSessionWithAccessToken(udlLink , email , accessToken , listener , callback);
	}

	/**
	 * Join the session by inviting the user with the user's unique id and corresponding organization id.
	 * @param udlLink 			- A valid UDL link
	 * @param org_id 			- The unique id of the user's organization.
	 * @param unique_id 			- User's unique id.
	 * @param first_name 			- User's first name.
	 * @param last_name 			- User's last name.
	 * @param password 			- User's password.
	 * @param listener 			- Listener of session event
	 * @param callback 			- Join callback
	 * @return None
	 */
	public static void joinSessionWithUniqueId(String udlLink , String org_id, String unique_id,String first_name,String last_name,String password , OnSessionEventListener listener , ApiCallback<MxSession> callback) throws Exception {
		// The initialization error still wins, even though listener is tested first in the
		// condition.
		if(listener == null || !initialized || callback == null) {
			if (!initialized)
				throw new Exception("MxSession.Initialize must be called firstly");
			throw new Exception("listener/callback is required!");
		}
		MxSessionManager.assertNonMainThread();
		MxSessionManager.getInstance().joinWithUniqueId(udlLink, org_id, unique_id,first_name,last_name, password, listener, callback);
	}

	/**
	 * Register a logger listener which can get SDK logs
	 * @param listener The logger listener. If it's null, it will unregister the existing listener.
	 */
	public static void setLoggerListener(LoggerListener listener) {
		// A null listener passes null straight to Log.setLogger, which removes the logger instead
		// of wrapping it.
		if (listener == null)
			Log.setLogger(null);
		else
			Log.setLogger(new Logger() {
				// Only the two-argument i, d, w and e calls reach the listener; verbose logs and
				// every variant carrying a Throwable are dropped.
				@Override
				public void v(String tag, String msg) {
				}

				@Override
				public void v(String tag, String msg, Throwable t) {
				}

				@Override
				public void i(String tag, String msg) {
					// The anonymous class captures the parameter, so listener must stay
					// effectively final.
					listener.i(tag, msg);
				}

				@Override
				public void i(String tag, String msg, Throwable t) {

				}

				@Override
				public void d(String tag, String msg) {
					listener.d(tag, msg);
				}

				@Override
				public void d(String tag, String msg, Throwable t) {

				}

				@Override
				public void w(String tag, String msg) {
					listener.w(tag, msg);
				}

				@Override
				public void w(String tag, String msg, Throwable t) {

				}

				@Override
				public void e(String tag, String msg) {
					listener.e(tag, msg);
				}

				@Override
				public void e(String tag, String msg, Throwable t) {
				}
			});
	}

	/**
	 * Set a self-defined logger
	 * @param logger custom logger
	 */
	public static void setLogger(Logger logger) {
		Log.setLogger(logger);
	}

	/**
	 * Get telephony callin numbers.
	 * @return The telephony callin numbers.
	 */
	public abstract List<PhoneNumberInfo> getTelephonyCallinNumbers();

	/**
	 * Get the version of the SDK
	 * @return The version string.
	 */
	public abstract String getVersion();

	/**
	 * Get myself as participant.
	 * @return The participant object represents user himself.
	 */
	public abstract Participant getMyself();

	/**
	 * Get all joined participants.
	 * @return A List object contains all joined participants.
	 */
	public abstract List<Participant> getParticipants();

	/**
	 * The unique id of the session.
	 * @return The unique id.
	 */
	public abstract String getSessionId();

	/**
	 * Quit from the current session with callback to notify the operation result.
	 * @param cb - A callback to receive result.
	 */
	public abstract void quitSession(ApiCallback<Void> cb);

	/**
	 * End the current session with callback to notify the operation result.
	 */
	public abstract void forceEndSession(ApiCallback<Void> cb);

	/**
	 * Join the component type: Chat/Video/Audio/ScreenShare./FilePresenting.
	 * when the component is started.
	 * The component listener will receive the event.
	 */
	public abstract void joinChat(ChatProvider.OnChatEventListener listener, ApiCallback<ChatProvider> cb) throws Exception;
	public abstract void joinAudioWithVoip(boolean mute, VoipProvider.OnVoipEventListener listener , ApiCallback<VoipProvider> cb) throws Exception;
	public abstract void joinVideo(VideoProvider.OnVideoEventListener listener, ApiCallback<VideoProvider> cb) throws Exception;
	public abstract void joinScreenShare(ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> cb) throws Exception;
	public abstract void startScreenShare(Object obj, ScreenShareProvider.OnScreenShareEventListener listener, ApiCallback<ScreenShareProvider> cb) throws Exception;
	public abstract void joinFilePresenting(FilePresentingProvider.OnFilePresentingEventListener listener, ApiCallback<FilePresentingProvider> cb) throws Exception;

	/**
	 * Object that provide Interfaces to get the session events.
	 * Such as session stopped, started, and participant updated...
	 */
	public interface OnSessionEventListener {
		void onSessionEnded(MxSession session);
		void onSessionStartReconnecting(MxSession session);
		void onSessionReconnected(MxSession session);
		void onSessionReconnectTimeout(MxSession session);
		void onParticipantJoined(MxSession session, Participant participant);
		void onParticipantUpdated(MxSession session, Participant participant);
		void onParticipantLeft(MxSession session, Participant participant);
		void onComponentStarted(MxSession session, ComponentType componentType);
		void onComponentStopped(MxSession session, ComponentType componentType);
		void onRecordingStatusChanged(MxSession session, MxSession.RecordingStatus recordingStatus);
		/**
		 * Unlike the other callbacks, this one receives no session, only the new lock state.
		 */
		void onSessionLockStateChange(boolean isLock);
	}

	/**
	 * Object that provide Interfaces to get the phone call-in numbers
	 */
	public class PhoneNumberInfo {
		/**
		 * PhoneNumberInfo is an inner, non-static class, so creating one needs an enclosing
		 * MxSession instance.
		 */
		public String location;
		public String number;
	}

	/**
	 * Query which component is ongoing
	 * @param component
	 * @return true if the component is started, otherwise false
	 */
	public abstract boolean isComponentStarted(ComponentType component);

	public abstract void resumeRecording(ApiCallback<Void> callback);
	public abstract void pauseRecording(ApiCallback<Void> callback);
	public abstract void startRecording(ApiCallback<String> callback);
	public abstract RecordingStatus getRecordingStatus();

	/**
	 * Mute a sub-list of participants
	 * @param participants
	 * @param callback
	 */
	public abstract void mutePeers(List<Participant> participants, ApiCallback<Void> callback);

	/**
	 * Unmute a sub-list of participants
	 * @param participants
	 * @param callback
	 */
	public abstract void unmutePeers(List<Participant> participants, ApiCallback<Void> callback);

	/**
	 * Mute all peers
	 * @param callback
	 */
	public abstract void muteAllPeers(ApiCallback<Void> callback);

	/**
	 * Assign program-defined integer tag to specific participant. This tag can be used by client to identity a group of participants.
	 * @param participant
	 * @param positiveValue
	 * @param callback
	 */
	public abstract void setParticipantTag(Participant participant, int positiveValue, ApiCallback<Void> callback);
}
