/*
 * Wraps an optional Event for display in lists. It copies the event's name and meet id, parses its
 * end date, and keeps the event itself for the other lookups. Display start and end dates and the
 * recurrence text are held separately and filled in by callers through setters. Getters that read
 * the event return null, false or NONE when no event is held. Instances travel between components
 * as a Parcelable, and equals compares the whole displayed state rather than identity.
 */
package com.evrizo.mobile.android.ui.adapter;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.rx.services.events.model.RecurringType;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * <p>Class that holds data for a calendar event.</p>
 * View that wraps an {@link com.evrizo.mobile.android.rx.services.events.model.Event}.
 */
public class EventView implements Parcelable {

  /**
   * Rebuilds instances through the protected Parcel constructor, so the read order there must stay
   * aligned with writeToParcel.
   */
  public static final Creator<EventView> CREATOR = new Creator<EventView>() {
    @Override
    public EventView createFromParcel(Parcel in) {
      return new EventView(in);
    }

    @Override
    public EventView[] newArray(int size) {
      return new EventView[size];
    }
  };

  /**
   * title and belrazoMeetId start as copies from the event but setters can overwrite them;
   * formattedRecurrenceText is only ever set from outside.
   */
  private String title, belrazoMeetId, formattedRecurrenceText;
  /**
   * startDate and endDate are the displayed slot and are filled only by setters; eventEndDate
   * comes from the event's end-date text and stays null when that text is empty.
   */
  private Date startDate, endDate, eventEndDate;

  private Event event;

  /**
   * Leaves every field null, including event, so all event-backed getters fall back to their null,
   * false or NONE defaults.
   */
  public EventView() {

  }

  /**
   * The event must be non-null because its name is read at once. Start and end dates are not taken
   * from it; they stay null until setStartDate and setEndDate run, and the text formatters below
   * need them.
   */
  public EventView(Event event) {
    this.event = event;
    this.title = event.getName();
    this.belrazoMeetId = event.getBelrazoMeetId();
    if (!TextUtils.isEmpty(event.getEndDate())) {
      Calendar cal = Calendar.getInstance();
      cal.clear();
      // Parses the end text as ISO UTC through AppUtils; the Calendar only carries the parsed
      // instant back out as a Date.
      cal.setTime(AppUtils.parseIsoUtc(event.getEndDate()));
      this.eventEndDate = cal.getTime();
    }
  }

  /**
   * Reads the seven values in exactly the order writeToParcel writes them; reordering either side
   * shifts every later field into the wrong slot.
   */
  protected EventView(Parcel in) {
    title = (String) in.readValue(String.class.getClassLoader());
    startDate = (Date) in.readValue(Date.class.getClassLoader());
    endDate = (Date) in.readValue(Date.class.getClassLoader());
    eventEndDate = (Date) in.readValue(Date.class.getClassLoader());
    belrazoMeetId = (String) in.readValue(String.class.getClassLoader());
    formattedRecurrenceText = (String) in.readValue(String.class.getClassLoader());
    event = (Event) in.readValue(Event.class.getClassLoader());
  }

  public String getStartDateText() {
    return AppUtils.formatTime(startDate, EvrizoApplication.getInstance());
  }

  public String getEndDateText() {
    return AppUtils.formatTime(endDate, EvrizoApplication.getInstance());
  }

  public String getDateRangeText() {
    return getStartDateText() + " - " + getEndDateText();
  }

  public Date getStartDate() {
    return startDate;
  }

  @Override
  public boolean equals(Object o) {
    if (o == null) {
      return false;
    }
    if (getClass() != o.getClass()) {
      return false;
    }
    final EventView other = (EventView) o;
    // Checked first so that both views either wrap events or both do not; the participant-count
    // check further down relies on this when it reads the other side's list.
    if (this.hasEvent() != other.hasEvent()) {
      return false;
    }
    if (!TextUtils.equals(this.getTitle(), other.getTitle())) {
      return false;
    }
    if (!TextUtils.equals(this.getEventId(), other.getEventId())) {
      return false;
    }
    if (!TextUtils.equals(this.getOrganiserName(), other.getOrganiserName())) {
      return false;
    }
    if (!TextUtils.equals(this.getPinCode(), other.getPinCode())) {
      return false;
    }
    if (!TextUtils.equals(this.getOrganiserId(), other.getOrganiserId())) {
      return false;
    }
    //views are only equal while the start lies more than ten minutes ahead
    long min = 10 * 60 * 1000;//in milliseconds
    // With the start at 12:10 and the clock at 12:00, the start minus ten minutes equals now, so
    // this returns false. A null start on either side also makes the views unequal.
    if (this.getStartDate() == null || other.getStartDate() == null ||
        !this.getStartDate().equals(other.getStartDate()) ||
        this.getStartDate().getTime() - min <= System.currentTimeMillis()) {
      return false;
    }
    // Unlike eventEndDate below, a null end date on either side makes the views unequal rather
    // than matching.
    if (this.getEndDate() == null || other.getEndDate() == null ||
        !this.getEndDate().equals(other.getEndDate())) {
      return false;
    }
    if (this.isRecurring() != other.isRecurring()) {
      return false;
    }
    if (this.isWebMeetAllowed() != other.isWebMeetAllowed()) {
      return false;
    }
    if (!TextUtils.equals(this.getDialInNumbers(), other.getDialInNumbers())) {
      return false;
    }
    if (this.getRecurringType() != other.getRecurringType()) {
      return false;
    }
    // Compares only how many participants there are, not who they are; when neither view has an
    // event the check is skipped.
    if (this.hasEvent() && this.getEventParticipants().size() != other.getEventParticipants().size()) {
      return false;
    }
    if (!TextUtils.equals(this.getBelrazoBinderId(), other.getBelrazoBinderId())) {
      return false;
    }
    if (!TextUtils.equals(this.getBelrazoMeetId(), other.getBelrazoMeetId())) {
      return false;
    }
    // Two views whose events had no end-date text both hold null here and match on this field.
    if (!Objects.equals(this.getEventEndDate(), other.getEventEndDate())) {
      return false;
    }
    if (!TextUtils.equals(this.getNotes(), other.getNotes())) {
      return false;
    }
    if (!TextUtils.equals(this.getFormattedRecurrenceText(),
        other.getFormattedRecurrenceText())) {
      return false;
    }
    return true;
  }

  @Override
  public int hashCode() {
    // Hashes title, both display dates, the meet id and the wrapped event; eventEndDate and
    // formattedRecurrenceText are left out of the hash.
    return Objects.hash(title, startDate, endDate, belrazoMeetId, event);
  }

  public Date getEndDate() {
    return endDate;
  }

  public void setEndDate(Date endDate) {
    this.endDate = endDate;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public Date getEventEndDate() {
    return eventEndDate;
  }

  /**
   * Turns the numeric event id into text so that equals can compare it with TextUtils.equals;
   * returns null without an event.
   */
  public String getEventId() {
    return event != null ? String.valueOf(event.getId()) : null;
  }

  public boolean hasEvent() {
    return event != null;
  }

  public boolean isRecurring() {
    return event != null && event.getRecurringType() != RecurringType.NONE;
  }

  public void setStartDate(Date startDate) {
    this.startDate = startDate;
  }

  public Event getEvent() {
    return event;
  }

  public String getDialInNumbers() {
    return event != null ? event.getDialInNumbers() : null;
  }

  /**
   * Splits the dial-in text on commas and rejoins the parts with newlines, with no trailing
   * newline: "111,222" becomes "111\n222". Spaces around commas are kept. It reads
   * getDialInNumbers directly, so it needs an event with dial-in text.
   */
  public String getDialInNumbersLines() {
    String[] dialInNumbers = getDialInNumbers().split(",");
    String str = "";
    int index = 0;
    for (String dialIN : dialInNumbers) {
      index++;
      str += dialIN;
      if (index < dialInNumbers.length) {
        str += "\n";
      }
    }

    return str;
  }

  /**
   * Puts one participant per line: the first name plus a space and the last name, or the first
   * name alone when the last name is empty. Ann Lee and Bo (no last name) give "Ann Lee\nBo". It
   * needs an event, since the list comes from it.
   */
  public String getParticipantNames() {
    int index = 0;
    String str = "";
    for (EventParticipant eachParticipant : getEventParticipants()) {
      index++;
      String last = TextUtils.isEmpty(eachParticipant.getLastName()) ? "" :
          " " + eachParticipant.getLastName();
      str += eachParticipant.getFirstName() + last;
      if (index < getEventParticipants().size()) {
        str += "\n";
      }
    }

    return str;
  }

  public List<EventParticipant> getEventParticipants() {
    return event != null ? event.getEventParticipants() : null;
  }

  public String getFormattedRecurrenceText() {
    return formattedRecurrenceText;
  }

  public void setFormattedRecurrenceText(String formattedRecurrenceText) {
    this.formattedRecurrenceText = formattedRecurrenceText;
  }

  public RecurringType getRecurringType() {
    return event != null ? event.getRecurringType() : RecurringType.NONE;
  }

  /**
   * Maps the recurring type onto entries of the enhance_meeting_recurrance array: DAILY picks
   * index 1, WEEKLY index 2, every monthly kind index 4 and every yearly kind index 5. NONE uses
   * the separate none string, and any other type yields an empty string.
   */
  public String getRecurrenceText() {
    String[] recurranceList =
        EvrizoApplication.getInstance().getResources().getStringArray(R.array.enhance_meeting_recurrance);
    switch (getRecurringType()) {
      case NONE:
        EvrizoApplication.getInstance().getString(R.string.none);
        return EvrizoApplication.getInstance().getString(R.string.none);
      case DAILY:
        return recurranceList[1];
      case WEEKLY:
        return recurranceList[2];
      case MONTHLY_RELATIVE:
      case MONTHLY_ABSOLUTE:
      case MONTHLY:
        return recurranceList[4];
      case YEARLY_ABSOLUTE:
      case YEARLY_RELATIVE:
      case YEARLY:
        return recurranceList[5];
    }
    return "";
  }

  /**
   * Builds the locale's short date of the start, then the start and end times. It uses kk:mm when
   * the device is set to 24-hour time and h:mm aa otherwise, giving for example a date followed by
   * " 14:00 - 15:00". Both dates must have been set.
   */
  public String getDateTimeText() {
    String date = DateFormat.getDateFormat(EvrizoApplication.getInstance()).format(startDate);
    String time = DateFormat.is24HourFormat(EvrizoApplication.getInstance()) ? "kk:mm" : "h:mm aa" ;
    date += " " + DateFormat.format(time, startDate).toString();
    date += " - " + DateFormat.format(time, endDate).toString();

    return date;
  }

  public String getOrganiserName() {
    return event != null ? event.getOrganizer().getDisplayName() : null;
  }

  public String getOrganiserId() {
    return event != null ? event.getOrganizer().getId() : null;
  }

  public String getPinCode() {
    return event != null ? event.getPincode() : null;
  }

  @Override
  public String toString() {
    return "EventView{" +
        "eventId='" + getEventId() + '\'' +
        ", title='" + title + '\'' +
        ", organiser='" + getOrganiserName() + '\'' +
        ", pinCode='" + getPinCode() + '\'' +
        ", organiserId='" + getOrganiserId() + '\'' +
        ", startDate=" + startDate +
        ", endDate=" + endDate +
        ", isRecurrence=" + isRecurring() +
        ", isEvent=" + hasEvent() +
        ", webMeetAllowed=" + isWebMeetAllowed() +
        ", dialInNumbers='" + getDialInNumbers() + '\'' +
        ", recurringType=" + getRecurringType() +
        ", eventParticipants=" + getEventParticipants() +
        ", belrazoBinderId=" + getBelrazoBinderId() +
        ", belrazoMeetId=" + getBelrazoMeetId() +
        ", eventEndDate=" + eventEndDate +
        ", notes=" + getNotes() +
        ", formattedRecurrenceText=" + formattedRecurrenceText +
        '}';
  }

  public boolean isWebMeetAllowed() {
    return event != null ? event.getWebmeetAllowed() : false;
  }

  public String getBelrazoBinderId() {
    return event != null ? event.getBelrazoBinderId() : null;
  }

  /**
   * Returns the stored copy, which setBelrazoMeetId may have replaced, not the event's current
   * value.
   */
  public String getBelrazoMeetId() {
    return belrazoMeetId;
  }

  public void setBelrazoMeetId(String belrazoMeetId) {
    this.belrazoMeetId = belrazoMeetId;
  }

  public String getNotes() {
    return event != null ? event.getNote() : null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeValue(title);
    dest.writeValue(startDate);
    dest.writeValue(endDate);
    dest.writeValue(eventEndDate);
    dest.writeValue(belrazoMeetId);
    dest.writeValue(formattedRecurrenceText);
    dest.writeValue(event);
  }
}
