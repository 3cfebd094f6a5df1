// Stand-in for the engine SDK's conference (native SIP/VoIP engine SDK, not part of the sources).
package com.evrizo.engine.sdk.conference.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.engine.sdk.conference.Participant;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A plain value object. The conference service fills in the id, organizer, PIN and dial-in numbers.
 */
public class ConferenceImpl implements Conference {

    private String id = "";
    private String name = "";
    private Date startTime;
    private Date endTime;
    private String timezone = "";
    private Frequency frequency = Frequency.Never;
    private long reminderTimeout;
    private long smsTimeout;
    private String meetingNote = "";
    private String binderId = "";
    private final ArrayList<Participant> participants = new ArrayList<>();
    private Participant organizer;
    private String pincode = "";
    private final ArrayList<String> dialInNumbers = new ArrayList<>();
    private String meetId = "";
    private boolean webMeetAllowed = true;

    public ConferenceImpl() {
    }

    /** A copy; the participants are copied too. */
    public ConferenceImpl(Conference other) {
        id = other.getId();
        name = other.getName();
        startTime = other.getStartTime();
        endTime = other.getEndTime();
        timezone = other.getTimezone();
        frequency = other.getFrequency();
        reminderTimeout = other.getReminderTimeout();
        smsTimeout = other.getSMSTimeout();
        meetingNote = other.getMeetingNote();
        binderId = other.getBinderId();
        for (Participant participant : other.getParticipants()) {
            participants.add(new ParticipantImpl(participant));
        }
        organizer = other.getOrganizer() == null ? null : new ParticipantImpl(other.getOrganizer());
        pincode = other.getPincode();
        dialInNumbers.addAll(other.getDialInNumbers());
        meetId = other.getMeetId();
        webMeetAllowed = other.getWebMeetAllowed();
    }

    @Override
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public Date getStartTime() {
        return startTime;
    }

    @Override
    public void setStartTime(Date startTime) {
        this.startTime = startTime;
    }

    @Override
    public Date getEndTime() {
        return endTime;
    }

    @Override
    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    @Override
    public String getTimezone() {
        return timezone;
    }

    @Override
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    @Override
    public Frequency getFrequency() {
        return frequency;
    }

    @Override
    public void setFrequency(Frequency frequency) {
        this.frequency = frequency;
    }

    @Override
    public long getReminderTimeout() {
        return reminderTimeout;
    }

    @Override
    public void setReminderTimeout(long reminderTimeout) {
        this.reminderTimeout = reminderTimeout;
    }

    @Override
    public long getSMSTimeout() {
        return smsTimeout;
    }

    @Override
    public void setSMSTimeout(long smsTimeout) {
        this.smsTimeout = smsTimeout;
    }

    @Override
    public String getMeetingNote() {
        return meetingNote;
    }

    @Override
    public void setMeetingNote(String meetingNote) {
        this.meetingNote = meetingNote;
    }

    @Override
    public String getBinderId() {
        return binderId;
    }

    @Override
    public void setBinderId(String binderId) {
        this.binderId = binderId == null ? "" : binderId;
    }

    @Override
    public List<Participant> getParticipants() {
        return participants;
    }

    @Override
    public Participant getOrganizer() {
        return organizer;
    }

    public void setOrganizer(Participant organizer) {
        this.organizer = organizer;
    }

    @Override
    public String getPincode() {
        return pincode;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    @Override
    public List<String> getDialInNumbers() {
        return dialInNumbers;
    }

    @Override
    public String getMeetId() {
        return meetId;
    }

    public void setMeetId(String meetId) {
        this.meetId = meetId;
    }

    @Override
    public boolean getWebMeetAllowed() {
        return webMeetAllowed;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static void writeParticipant(Parcel dest, Participant participant) {
        dest.writeStringArray(new String[] {participant.getId(), participant.getFirstName(), participant.getLastName(),
                participant.getEmail(), participant.getBusinessPhone(), participant.getMobilePhone()});
    }

    private static Participant readParticipant(Parcel in) {
        String[] fields = in.createStringArray();
        ParticipantImpl participant = new ParticipantImpl();
        participant.setId(fields[0]);
        participant.setFirstName(fields[1]);
        participant.setLastName(fields[2]);
        participant.setEmail(fields[3]);
        participant.setBusinessPhone(fields[4]);
        participant.setMobilePhone(fields[5]);
        return participant;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeLong(startTime == null ? -1 : startTime.getTime());
        dest.writeLong(endTime == null ? -1 : endTime.getTime());
        dest.writeString(timezone);
        dest.writeInt(frequency == null ? -1 : frequency.ordinal());
        dest.writeLong(reminderTimeout);
        dest.writeLong(smsTimeout);
        dest.writeString(meetingNote);
        dest.writeString(binderId);
        dest.writeInt(participants.size());
        for (Participant participant : participants) {
            writeParticipant(dest, participant);
        }
        dest.writeInt(organizer == null ? 0 : 1);
        if (organizer != null) {
            writeParticipant(dest, organizer);
        }
        dest.writeString(pincode);
        dest.writeStringList(dialInNumbers);
        dest.writeString(meetId);
        dest.writeInt(webMeetAllowed ? 1 : 0);
    }

    private ConferenceImpl(Parcel in) {
        id = in.readString();
        name = in.readString();
        long start = in.readLong();
        startTime = start == -1 ? null : new Date(start);
        long end = in.readLong();
        endTime = end == -1 ? null : new Date(end);
        timezone = in.readString();
        int frequencyIndex = in.readInt();
        frequency = frequencyIndex == -1 ? null : Frequency.values()[frequencyIndex];
        reminderTimeout = in.readLong();
        smsTimeout = in.readLong();
        meetingNote = in.readString();
        binderId = in.readString();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            participants.add(readParticipant(in));
        }
        if (in.readInt() == 1) {
            organizer = readParticipant(in);
        }
        pincode = in.readString();
        in.readStringList(dialInNumbers);
        meetId = in.readString();
        webMeetAllowed = in.readInt() == 1;
    }

    public static final Parcelable.Creator<ConferenceImpl> CREATOR = new Parcelable.Creator<ConferenceImpl>() {
        @Override
        public ConferenceImpl createFromParcel(Parcel in) {
            return new ConferenceImpl(in);
        }

        @Override
        public ConferenceImpl[] newArray(int size) {
            return new ConferenceImpl[size];
        }
    };
}
