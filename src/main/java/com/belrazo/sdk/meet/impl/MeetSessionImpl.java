package com.belrazo.sdk.meet.impl;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetParticipant;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.ArrayList;
import java.util.List;

/**
 * The session of the meet in the given binder. Its participants are the rosters of the live meet
 * when that meet is the one running here.
 */
public class MeetSessionImpl implements MeetSession {
    private final MeetImpl meet;

    public MeetSessionImpl(UserBinder meetBinder) {
        this.meet = new MeetImpl(meetBinder);
    }

    @Override
    public Meet getMeet() {
        return meet;
    }

    @Override
    public List<MeetParticipant> getParticipants() {
        if (!LiveMeetManager.isMeetInProgress()
                || !TextUtils.equals(LiveMeetManager.getInst().getMeetId(), meet.getSessionKey())) {
            return null;
        }
        List<MeetParticipant> result = new ArrayList<>();
        List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        if (participants != null) {
            for (Participant p : participants) {
                if (p instanceof SessionRoster) {
                    result.add(new Roster((SessionRoster) p));
                }
            }
        }
        return result;
    }

    /** A roster of the live meet. */
    static class Roster implements MeetParticipant {
        final SessionRoster roster;

        Roster(SessionRoster roster) {
            this.roster = roster;
        }
    }
}
