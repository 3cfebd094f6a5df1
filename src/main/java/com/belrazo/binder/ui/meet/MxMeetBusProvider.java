package com.belrazo.binder.ui.meet;

import android.os.Handler;
import android.os.Looper;

import com.belrazo.binder.model.entity.SessionRoster;

import org.greenrobot.eventbus.EventBus;

/**
 * The bus of the live meet: LiveMeetManager posts what happens in the meet session, the meet
 * screens, the floating window and the call sessions subscribe. Events are delivered on the main
 * thread, in the order they were posted.
 */
public class MxMeetBusProvider {
    private static final EventBus BUS = EventBus.builder().logNoSubscriberMessages(false)
            .sendNoSubscriberEvent(false).build();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private MxMeetBusProvider() {
    }

    public static void register(Object subscriber) {
        if (!BUS.isRegistered(subscriber)) {
            BUS.register(subscriber);
        }
    }

    public static void unregister(Object subscriber) {
        BUS.unregister(subscriber);
    }

    public static void post(final MeetEvent event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            BUS.post(event);
        } else {
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    BUS.post(event);
                }
            });
        }
    }

    /**
     * One event: its id says what happened; the params carry its data as the id documents.
     */
    public static class MeetEvent {
        private final int id;
        public Object param1;
        public Object param2;
        public Object param3;
        public Object param4;
        private Object tag;

        public MeetEvent(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }

        public Object getTag() {
            return tag;
        }

        public void setTag(Object tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + "{id=" + id + "}";
        }
    }

    /**
     * The meet itself: 257 it is over for me (ended, or I left), 258 the connection to it is being
     * restored, 259 it is restored, 260 it could not be restored, 265 its details are up to date,
     * 267 it was locked or unlocked (param1: Boolean locked).
     */
    public static class MeetSelfEvent extends MeetEvent {
        public MeetSelfEvent(int id) {
            super(id);
        }
    }

    /**
     * A participant: 1025 joined or was invited, 1026 changed, 1027 left, 1028 the presenter
     * changed, 1030 someone started video, 1031 nobody sends video any more, 1032 my camera opened
     * or closed (param1: Boolean opened), 1033 I joined or left the video (param1: Boolean
     * joined), 1034 the host changed, 1035 I reclaimed the host role.
     */
    public static class MeetRosterEvent extends MeetEvent {
        public final SessionRoster roster;

        public MeetRosterEvent(int id, SessionRoster roster) {
            super(id);
            this.roster = roster;
        }
    }

    /**
     * My audio: 1793 the speaker or headset changed, 1794 I joined the VoIP audio, 1795 I left it
     * (param1: the SessionError, or null), 1798 my voice is on, 1799 it is muted, 1800 joining
     * started.
     */
    public static class AudioEvent extends MeetEvent {
        public AudioEvent(int id) {
            super(id);
        }
    }

    /** How I take part in the audio: 4097 by VoIP, 4098 by telephone. */
    public static class ParticipantEvent extends MeetEvent {
        public ParticipantEvent(int id) {
            super(id);
        }
    }

    /**
     * Sharing: 514 the shared page changed, 517 and 518 file sharing started and ended, 519 and
     * 520 screen sharing started and ended; 521 to 527 come from the annotation of the shared page.
     */
    public static class MeetShareEvent extends MeetEvent {
        public MeetShareEvent(int id) {
            super(id);
        }
    }

    /** Annotation tools: 2305 selected, 2306 undo or redo became possible (param1: the tools). */
    public static class MeetAnnotationEvent extends MeetEvent {
        public MeetAnnotationEvent(int id) {
            super(id);
        }
    }

    /** 1281 the recording status changed (tag: MxSession.RecordingStatus). */
    public static class MeetRecordEvent extends MeetEvent {
        public MeetRecordEvent(int id) {
            super(id);
        }
    }

    /**
     * Meet chat: 2058 messages arrived, so the unread count changed; 2059 messages changed; 2060
     * messages were removed (param1: the List of ChatMessage).
     */
    public static class MeetChatEvent extends MeetEvent {
        public MeetChatEvent(int id) {
            super(id);
        }
    }
}
