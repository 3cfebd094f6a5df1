package com.evrizo.mobile.android.rx.services.events.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Event model read from and written to JSON by Gson, and passed between components as a
 * Parcelable. The parcel layout is a fixed sequence of values in the order writeToParcel uses, and
 * the Parcel constructor must read that same sequence.
 */
public class Event implements Parcelable {

    @Expose
    @SerializedName("endDate")
    private String endDate;

    @Expose
    @SerializedName("id")
    private Integer id;

    @Expose
    @SerializedName("dateTimeStart")
    private String startDateTime;

    @Expose
    @SerializedName("dateTimeEnd")
    private String endDateTime;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("organizer")
    private EventParticipant organizer;

    @Expose
    @SerializedName("participants")
    private List<EventParticipant> eventParticipants = new ArrayList<>();

    @Expose
    @SerializedName("minutesBeforeMeetingReminder")
    private Integer minutesBeforeMeetingReminder;

    @Expose
    @SerializedName("minutesBeforeMeetingSMS")
    private Integer minutesBeforeMeetingSMS;

    @Expose
    @SerializedName("pincode")
    private String pincode;

    @Expose
    @SerializedName("timeZone")
    private String timeZone;

    @Expose
    @SerializedName("recurringType")
    private String recurringType;

    @Expose
    @SerializedName("note")
    private String note;

    @SerializedName("dialInNumbers")
    private String dialInNumbers;

    @Expose
    @SerializedName("belrazoBinderId")
    private String belrazoBinderId;

    @Expose
    @SerializedName("belrazoMeetId")
    private String belrazoMeetId;

    @Expose
    @SerializedName("webmeetAllowed")
    private Boolean webmeetAllowed;

    @Expose
    @SerializedName("interval")
    private Integer interval;

    @Expose
    @SerializedName("recurrenceRangeType")
    private String recurrenceRangeType;

    /**
     * Unlike the other lists this one starts as null. getDaysOfWeek turns null into an empty list.
     */
    @Expose
    @SerializedName("daysOfWeek")
    private List<String> daysOfWeek = null;

    @Expose
    @SerializedName("dayOfMonth")
    private Integer dayOfMonth;

    @Expose
    @SerializedName("monthOfYear")
    private Integer monthOfYear;

    @Expose
    @SerializedName("weekPosition")
    private String weekPosition;

    @Expose
    @SerializedName("numberOfOccurrences")
    private Integer numberOfOccurrences;

    @Expose
    @SerializedName("exceptions")
    private List<EventException> eventExceptions = new ArrayList<>();

    @SerializedName("rRule")
    private String rRule;

    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel source) {
            return new Event(source);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Creates Event from Json string representation. In case of errors it returns null
     * @param json String with Json representation
     * @return Event object or null if json is null, empty string or has bad format
     */
    public static Event fromJson(
            String json
    ) {
        // A null or empty string returns null without parsing. Any exception Gson throws, such as
        // malformed JSON or a type mismatch, also yields null, so callers must null-check.
        Event result = null;
        if (!TextUtils.isEmpty(json)) {
            Gson gson = new Gson();
            try {
                result = gson.fromJson(json, Event.class);
            } catch (Exception e) {
                // malformed json yields null
            }
        }

        return result;
    }

    /**
     * Event pin code. Can be null
     *
     * @return The pincode
     */
    public String getPincode() {
        return pincode;
    }

    /**
     * Limits of recurrence type of the event
     *
     * @return The recurrenceRangeType
     */
    public RecurrenceRangeType getRecurrenceRangeType() {
        // The stored raw string is converted on every call. A value the enum does not recognize
        // reaches callers only in its mapped form.
        return RecurrenceRangeType.stringToEnum(recurrenceRangeType);
    }

    /**
     * How and how often event occur
     *
     * @return The recurringType
     */
    public RecurringType getRecurringType() {
        return RecurringType.stringToEnum(recurringType);
    }

    /**
     * Start date and time of the event
     *
     * @return The dateTimeStart
     */
    public String getStartDateTime() {
        return startDateTime;
    }

    /**
     * Time zone of the event
     *
     * @return The timeZone
     */
    public String getTimeZone() {
        return timeZone;
    }

    /**
     * If webmeet is allowed for event
     *
     * @return The webmeetAllowed
     */
    public Boolean getWebmeetAllowed() {
        // A missing value counts as false, so callers never get null.
        return Objects.nonNull(webmeetAllowed) ? webmeetAllowed : false;
    }

    /**
     * Week position for event
     *
     * @return The weekPosition
     */
    public WeekPosition getWeekPosition() {
        return WeekPosition.stringToEnum(weekPosition);
    }

    /**
     * Recurrence rule
     *
     * @return The rRule
     */
    public String getRRule() {
        return rRule;
    }

    /**
     * Day of month of the recurrence
     *
     * @param dayOfMonth The dayOfMonth
     */
    public void setDayOfMonth(Integer dayOfMonth) {
        this.dayOfMonth = dayOfMonth;
    }

    /**
     * Days of week of the recurrence
     *
     * @param daysOfWeek The daysOfWeek
     */
    public void setDaysOfWeek(List<String> daysOfWeek) {
        this.daysOfWeek = daysOfWeek;
    }

    /**
     * End date of the recurrence
     *
     * @param endDate The endDate
     */
    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    /**
     * End date and time of the event
     *
     * @param endDateTime The dateTimeEnd
     */
    public void setEndDateTime(String endDateTime) {
        this.endDateTime = endDateTime;
    }

    /**
     * List of attendees of the event
     *
     * @param eventParticipants The participants
     */
    public void setEventParticipants(List<EventParticipant> eventParticipants) {
        this.eventParticipants = eventParticipants;
    }

    /**
     * Interval of the recurrence
     *
     * @param interval The interval
     */
    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    /**
     * How many minutes before event starts the reminder should be send
     *
     * @param minutesBeforeMeetingReminder The minutesBeforeMeetingReminder
     */
    public void setMinutesBeforeMeetingReminder(Integer minutesBeforeMeetingReminder) {
        this.minutesBeforeMeetingReminder = minutesBeforeMeetingReminder;
    }

    /**
     * How many minutes before event starts the SMS reminder should be send
     *
     * @param minutesBeforeMeetingSMS The minutesBeforeMeetingSMS
     */
    public void setMinutesBeforeMeetingSMS(Integer minutesBeforeMeetingSMS) {
        this.minutesBeforeMeetingSMS = minutesBeforeMeetingSMS;
    }

    /**
     * Month of year of the recurrence
     *
     * @param monthOfYear The monthOfYear
     */
    public void setMonthOfYear(Integer monthOfYear) {
        this.monthOfYear = monthOfYear;
    }

    /**
     * Belrazo binder id
     *
     * @param belrazoBinderId The belrazoBinderId
     */
    public void setBelrazoBinderId(String belrazoBinderId) {
        this.belrazoBinderId = belrazoBinderId;
    }

    /**
     * Name of the event
     *
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Note to the event
     *
     * @param note The note
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * How many occurrences there are for this event
     *
     * @param numberOfOccurrences The numberOfOccurrences
     */
    public void setNumberOfOccurrences(Integer numberOfOccurrences) {
        this.numberOfOccurrences = numberOfOccurrences;
    }

    /**
     * Specifies how recurrency ends
     *
     * @param recurrenceRangeType The recurrenceRangeType
     */
    public void setRecurrenceRangeType(RecurrenceRangeType recurrenceRangeType) {
        // The enum is stored as its text form. A null argument throws NullPointerException.
        this.recurrenceRangeType = recurrenceRangeType.toString();
    }

    /**
     * Null maps to 0, so callers cannot tell an unset day from an explicit 0.
     */
    public Integer getDayOfMonth() {
        return Objects.nonNull(dayOfMonth) ? dayOfMonth : 0;
    }

    /**
     * Specifies how and how often the event occurs
     *
     * @param recurringType The recurringType
     */
    public void setRecurringType(RecurringType recurringType) {
        // The enum is stored as its text form. A null argument throws NullPointerException.
        this.recurringType = recurringType.toString();
    }

    public List<String> getDaysOfWeek() {
        // When the field is null, the returned list is a new one, and adding to it does not change
        // the event. Otherwise the stored list itself is returned.
        return Objects.isNull(daysOfWeek) ? new ArrayList<>() : daysOfWeek;
    }

    /**
     * Start date and time of the event
     *
     * @param startDateTime The dateTimeStart
     */
    public void setStartDateTime(String startDateTime) {
        this.startDateTime = startDateTime;
    }

    /**
     * Time zone of the event
     *
     * @param timeZone The timeZone
     */
    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Dial-in numbers of the event
     *
     * @return The dialInNumbers
     */
    public String getDialInNumbers() {
        return dialInNumbers;
    }

    public void setWeekPosition(WeekPosition pos) {
        // NONE is stored as null rather than as its text, so the field stays unset. A null pos
        // throws NullPointerException because null != NONE reaches pos.toString().
        this.weekPosition = (pos != WeekPosition.NONE) ? pos.toString() : null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Event event = (Event) o;

        // Range values must match as raw strings. Beyond that, numberOfOccurrences counts only for
        // NUMBERED, endDate only for END_DATE, and neither for NONE. For example, two NONE events
        // with different endDate values still pass this check.
        boolean rangeVal = Objects.equals(recurrenceRangeType, event.recurrenceRangeType) &&
                ((event.getRecurrenceRangeType() == RecurrenceRangeType.NUMBERED &&
                        Objects.equals(numberOfOccurrences, event.numberOfOccurrences)) ||
                        (event.getRecurrenceRangeType() == RecurrenceRangeType.END_DATE &&
                                Objects.equals(endDate, event.endDate)) ||
                        (event.getRecurrenceRangeType() == RecurrenceRangeType.NONE));

        // weekPosition is compared through getWeekPosition, so raw strings that map to the same
        // enum value are equal. rRule is not compared. daysOfWeek is compared raw, so a null list
        // and an empty list differ.
        if (!rangeVal || !Objects.equals(id, event.id) ||
                !Objects.equals(startDateTime, event.startDateTime) ||
                !Objects.equals(endDateTime, event.endDateTime) ||
                !Objects.equals(name, event.name) ||
                !Objects.equals(organizer, event.organizer) ||
                !Objects.equals(eventParticipants, event.eventParticipants) ||
                !Objects.equals(minutesBeforeMeetingReminder, event.minutesBeforeMeetingReminder) ||
                !Objects.equals(minutesBeforeMeetingSMS, event.minutesBeforeMeetingSMS) ||
                !Objects.equals(pincode, event.pincode) ||
                !Objects.equals(timeZone, event.timeZone) ||
                !Objects.equals(recurringType, event.recurringType) ||
                !Objects.equals(note, event.note) ||
                !Objects.equals(dialInNumbers, event.dialInNumbers) ||
                !Objects.equals(belrazoBinderId, event.belrazoBinderId) ||
                !Objects.equals(belrazoMeetId, event.belrazoMeetId) ||
                !Objects.equals(webmeetAllowed, event.webmeetAllowed) ||
                !Objects.equals(interval, event.interval) ||
                !Objects.equals(daysOfWeek, event.daysOfWeek) ||
                !Objects.equals(dayOfMonth, event.dayOfMonth) ||
                !Objects.equals(monthOfYear, event.monthOfYear) ||
                !Objects.equals(getWeekPosition(), event.getWeekPosition()) ||
                !Objects.equals(eventExceptions, event.eventExceptions)) return false;
        return true;
    }

    public void setRRule(String rRule) {
        this.rRule = rRule;
    }

    /**
     * End date of the recurrence
     *
     * @return The endDate
     */
    public String getEndDate() {
        return endDate;
    }

    /**
     * Same as toJson(false), which gives compact JSON.
     */
    public String toJson() {
        return toJson(false);
    }

    /**
     * Name of the event
     *
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * End date and time of the event
     *
     * @return The dateTimeEnd
     */
    public String getEndDateTime() {
        return endDateTime;
    }

    public String toJson(boolean formatOutput) {
        Gson gson = formatOutput ?
                new GsonBuilder().setPrettyPrinting().create() :
                new Gson();
        return gson.toJson(this);
    }

    @Override
    public int hashCode() {
            // Hashes the fields equals compares, in the same form. endDate and numberOfOccurrences
            // count only for their range type, weekPosition counts as its enum, and rRule is left out.
            RecurrenceRangeType rangeType = getRecurrenceRangeType();
            return Objects.hash(rangeType == RecurrenceRangeType.END_DATE ? this.endDate : null,
                    this.id,
                    this.startDateTime,
                    this.endDateTime,
                    this.name,
                    this.organizer,
                    this.eventParticipants,
                    this.minutesBeforeMeetingReminder,
                    this.minutesBeforeMeetingSMS,
                    this.pincode,
                    this.timeZone,
                    this.recurringType,
                    this.note,
                    this.dialInNumbers,
                    this.belrazoBinderId,
                    this.belrazoMeetId,
                    this.webmeetAllowed,
                    this.interval,
                    this.recurrenceRangeType,
                    this.daysOfWeek,
                    this.dayOfMonth,
                    this.monthOfYear,
                    getWeekPosition(),
                    rangeType == RecurrenceRangeType.NUMBERED ? this.numberOfOccurrences : null,
                    this.eventExceptions
        );
    }

    /**
     * List of attendees of the event
     *
     * @return The participants
     */
    public List<EventParticipant> getEventParticipants() {
        return eventParticipants;
    }

    /**
     * Identification of event
     *
     * @return The id
     */
    public Integer getId() {
        return id;
    }

    /**
     * Interval of the recurrence
     *
     * @return The interval
     */
    public Integer getInterval() {
        // Null maps to 0.
        return Objects.nonNull(interval) ? interval : 0;
    }

    /**
     * How many minutes before event starts the reminder should be send
     *
     * @return The minutesBeforeMeetingReminder
     */
    public Integer getMinutesBeforeMeetingReminder() {
        // Null maps to 0, so an unset reminder and a zero-minute reminder look the same.
        return Objects.nonNull(minutesBeforeMeetingReminder) ? minutesBeforeMeetingReminder : 0;
    }

    /**
     * How many minutes before event starts the SMS reminder should be send
     *
     * @return The minutesBeforeMeetingSMS
     */
    public Integer getMinutesBeforeMeetingSMS() {
        // Null maps to 0, so an unset SMS reminder and a zero-minute one look the same.
        return Objects.nonNull(minutesBeforeMeetingSMS) ? minutesBeforeMeetingSMS : 0;
    }

    /**
     * Month of year of the recurrence
     *
     * @return The monthOfYear
     */
    public Integer getMonthOfYear() {
        // Null maps to 0.
        return Objects.nonNull(monthOfYear) ? monthOfYear : 0;
    }

    /**
     * Belrazo binder id
     *
     * @return The belrazoBinderId
     */
    public String getBelrazoBinderId() {
        return belrazoBinderId;
    }

    /**
     * Belrazo meeting id
     *
     * @return The belrazoMeetId
     */
    public String getBelrazoMeetId() {
        return belrazoMeetId;
    }

    @Override
    public String toString() {
        return "Event{" +
                "endDate='" + endDate + '\'' +
                ", id=" + id +
                ", startDateTime='" + startDateTime + '\'' +
                ", endDateTime='" + endDateTime + '\'' +
                ", name='" + name + '\'' +
                ", organizer=" + organizer +
                ", eventParticipants=" + eventParticipants +
                ", minutesBeforeMeetingReminder=" + minutesBeforeMeetingReminder +
                ", minutesBeforeMeetingSMS=" + minutesBeforeMeetingSMS +
                ", pincode='" + pincode + '\'' +
                ", timeZone='" + timeZone + '\'' +
                ", recurringType='" + recurringType + '\'' +
                ", note='" + note + '\'' +
                ", dialInNumbers='" + dialInNumbers + '\'' +
                ", belrazoBinderId='" + belrazoBinderId + '\'' +
                ", belrazoMeetId='" + belrazoMeetId + '\'' +
                ", webmeetAllowed=" + webmeetAllowed +
                ", interval=" + interval +
                ", recurrenceRangeType='" + recurrenceRangeType + '\'' +
                ", daysOfWeek=" + daysOfWeek +
                ", dayOfMonth=" + dayOfMonth +
                ", monthOfYear=" + monthOfYear +
                ", weekPosition='" + weekPosition + '\'' +
                ", numberOfOccurrences=" + numberOfOccurrences +
                ", eventExceptions=" + eventExceptions +
                ", rRule=" + rRule +
                '}';
    }

    /**
     * event note - if exist.
     * @return event note
     */
    public String getNote() {
        return note;
    }

    /**
     * Gson uses this no-argument constructor, so parsed events start with the field initializers
     * applied, such as the empty participant and exception lists.
     */
    public Event() {
    }

    /**
     * Reads the values in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field means changing both methods together, or every later field is misread.
     */
    protected Event(Parcel in) {
        this.endDate = (String) in.readValue(String.class.getClassLoader());
        this.id = (Integer) in.readValue(Integer.class.getClassLoader());
        this.startDateTime = (String) in.readValue(String.class.getClassLoader());
        this.endDateTime = (String) in.readValue(String.class.getClassLoader());
        this.name = (String) in.readValue(String.class.getClassLoader());
        this.organizer = (EventParticipant) in.readValue(EventParticipant.class.getClassLoader());
        // readList appends into the list the field initializer created, so after unparceling
        // eventParticipants is the same list object, not null.
        in.readList(this.eventParticipants, EventParticipant.class.getClassLoader());
        this.minutesBeforeMeetingReminder = (Integer) in.readValue(Integer.class.getClassLoader());
        this.minutesBeforeMeetingSMS = (Integer) in.readValue(Integer.class.getClassLoader());
        this.pincode = (String) in.readValue(String.class.getClassLoader());
        this.timeZone = (String) in.readValue(String.class.getClassLoader());
        this.recurringType = (String) in.readValue(String.class.getClassLoader());
        this.note = (String) in.readValue(String.class.getClassLoader());
        this.dialInNumbers = (String) in.readValue(String.class.getClassLoader());
        this.belrazoBinderId = (String) in.readValue(String.class.getClassLoader());
        this.belrazoMeetId = (String) in.readValue(String.class.getClassLoader());
        this.webmeetAllowed = (Boolean) in.readValue(Boolean.class.getClassLoader());
        this.interval = (Integer) in.readValue(Integer.class.getClassLoader());
        this.recurrenceRangeType = (String) in.readValue(String.class.getClassLoader());
        // An empty list read back leaves the field null, which matches the field's default.
        // getDaysOfWeek still returns an empty list in that case.
        List<String> tempDaysOfWeek = new ArrayList<>();
        in.readList(tempDaysOfWeek, String.class.getClassLoader());
        if ( !tempDaysOfWeek.isEmpty() ) {
            this.daysOfWeek = tempDaysOfWeek;
        }
        this.dayOfMonth = (Integer) in.readValue(Integer.class.getClassLoader());
        this.monthOfYear = (Integer) in.readValue(Integer.class.getClassLoader());
        this.weekPosition = (String) in.readValue(String.class.getClassLoader());
        this.numberOfOccurrences = (Integer) in.readValue(Integer.class.getClassLoader());
        // Appends into the list from the field initializer, as with eventParticipants.
        in.readList(this.eventExceptions, EventException.class.getClassLoader());
        this.rRule = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * How many occurrences there are for this event
     *
     * @return The numberOfOccurrences
     */
    public Integer getNumberOfOccurrences() {
        // Null maps to 0.
        return Objects.nonNull(numberOfOccurrences) ? numberOfOccurrences : 0;
    }

    /**
     * Information about organizer of the event
     *
     * @return The organizer
     */
    public EventParticipant getOrganizer() {
        return organizer;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the parcel layout read back by the Parcel constructor.
        dest.writeValue(this.endDate);
        dest.writeValue(this.id);
        dest.writeValue(this.startDateTime);
        dest.writeValue(this.endDateTime);
        dest.writeValue(this.name);
        dest.writeValue(this.organizer);
        // Lists use writeList, and the constructor pairs each one with readList at the same
        // position.
        dest.writeList(this.eventParticipants);
        dest.writeValue(this.minutesBeforeMeetingReminder);
        dest.writeValue(this.minutesBeforeMeetingSMS);
        dest.writeValue(this.pincode);
        dest.writeValue(this.timeZone);
        dest.writeValue(this.recurringType);
        dest.writeValue(this.note);
        dest.writeValue(this.dialInNumbers);
        dest.writeValue(this.belrazoBinderId);
        dest.writeValue(this.belrazoMeetId);
        dest.writeValue(this.webmeetAllowed);
        dest.writeValue(this.interval);
        dest.writeValue(this.recurrenceRangeType);
        dest.writeList(this.daysOfWeek);
        dest.writeValue(this.dayOfMonth);
        dest.writeValue(this.monthOfYear);
        dest.writeValue(this.weekPosition);
        dest.writeValue(this.numberOfOccurrences);
        dest.writeList(this.eventExceptions);
        dest.writeValue(this.rRule);
    }
}
