// Stand-in for the engine SDK's conference (native SIP/VoIP engine SDK, not part of the sources).
package com.evrizo.engine.sdk.conference;

import android.os.Parcelable;

import java.util.Date;
import java.util.List;

/**
 * A scheduled audio conference with its dial-in details. ConferenceImpl is the implementation.
 */
public interface Conference extends Parcelable {

    String getId();

    String getName();

    void setName(String name);

    Date getStartTime();

    void setStartTime(Date startTime);

    Date getEndTime();

    void setEndTime(Date endTime);

    String getTimezone();

    void setTimezone(String timezone);

    Frequency getFrequency();

    void setFrequency(Frequency frequency);

    /** Minutes before the start. */
    long getReminderTimeout();

    void setReminderTimeout(long reminderTimeout);

    /** Minutes before the start. */
    long getSMSTimeout();

    void setSMSTimeout(long smsTimeout);

    String getMeetingNote();

    void setMeetingNote(String meetingNote);

    /** The chat binder the conference belongs to; "" when none. */
    String getBinderId();

    void setBinderId(String binderId);

    /** The participants; add to or clear the returned list to change them. */
    List<Participant> getParticipants();

    Participant getOrganizer();

    String getPincode();

    List<String> getDialInNumbers();

    String getMeetId();

    boolean getWebMeetAllowed();
}
