/*
 * Declares the shared shape of an event-detail binding: public references to every view in the
 * layout, plus three protected variables (an event, a dialog and a view model) that concrete
 * subclasses fill through the abstract setters. The protected constructor only stores the views it
 * is given, in parameter order, and hands the binding component, root view and observed-field
 * count to ViewDataBinding. Only the event has a getter here.
 */
package app.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;

import app.event.ui.CreateEventViewModel;
import com.google.android.material.chip.ChipGroup;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.ExpandingTextView;
import app.diversion.ui.CreateEventDialog;

public abstract class EventDetailBinding
extends ViewDataBinding {
    /**
     * These three fields start null; getEvent exposes mEvent, and the other two are reachable only
     * from subclasses or this package.
     */
    protected CreateEventViewModel mAccount;
    protected Event mEvent;
    protected CreateEventDialog mPerson;
    /**
     * Each view field below is final and is assigned once in the constructor from the matching
     * parameter; none is checked for null here.
     */
    public final ChipGroup chipGroup;
    /**
     * Filled from the RelativeLayout constructor parameter that is named dateLabel, not from a
     * parameter with its own name.
     */
    public final RelativeLayout layoutVisibility;
    public final EditText inputText;
    public final TextView labelDate;
    public final TextView labelLocation;
    public final TextView labelNotes;
    public final TextView labelTime;
    public final TextView labelTitle;
    public final RelativeLayout layoutHeader;
    public final ImageView iconAlarm;
    public final ImageView iconAttendees;
    public final ImageView iconClock;
    public final ImageView iconColor;
    public final ImageView iconLocation;
    public final ImageView iconNotes;
    public final ImageView iconPeople;
    public final RelativeLayout layoutAllDay;
    public final RelativeLayout layoutAttendees;
    public final ExpandingTextView descriptionView;
    public final TextView alarmLabel;
    public final ProgressBar progressBar;
    public final ImageView iconRepeat;
    public final ExpandingTextView notesView;
    public final TextView attendeesLabel;
    public final TextView calendarLabel;
    public final RelativeLayout layoutCalendar;
    public final RelativeLayout layoutColor;
    public final RelativeLayout layoutEnd;
    public final RelativeLayout layoutNotes;
    public final RelativeLayout layoutPrivacy;
    public final RelativeLayout layoutReminder;
    public final RelativeLayout layoutRepeat;
    public final RelativeLayout layoutStart;
    public final AppCompatSpinner spinnerStatus;
    public final TextView colorLabel;
    public final RelativeLayout layoutSubject;
    public final Toolbar toolbar;
    /**
     * Filled from the TextView parameter dateLabel2; the parameter named dateLabel goes to
     * layoutVisibility instead.
     */
    public final TextView dateLabel;
    public final TextView locationLabel;
    public final TextView privacyLabel;
    public final TextView repeatLabel;
    public final TextView reminderLabel;
    public final TextView statusLabel;
    public final TextView titleLabel;
    public final TextView timeZoneLabel;
    public final View divider;
    public final View secondDivider;

    /**
     * Callers must pass the views in exactly this order. Many neighbouring parameters share a
     * type, such as the runs of RelativeLayout, TextView and ImageView, so a swapped pair still
     * compiles and silently binds the wrong view to a field.
     */
    protected EventDetailBinding(Object bindingComponent, View view, int localFieldCount, ChipGroup chipGroup, RelativeLayout dateLabel, EditText inputText, TextView labelDate, TextView labelLocation, TextView labelNotes, TextView labelTime, TextView labelTitle, RelativeLayout layoutHeader, ImageView iconAlarm, ImageView iconAttendees, ImageView iconClock, ImageView iconColor, ImageView iconLocation, ImageView iconNotes, ImageView iconPeople, RelativeLayout layoutAllDay, RelativeLayout layoutAttendees, ExpandingTextView descriptionView, TextView alarmLabel, ProgressBar progressBar, ImageView iconRepeat, ExpandingTextView notesView, TextView attendeesLabel, TextView calendarLabel, RelativeLayout layoutCalendar, RelativeLayout layoutColor, RelativeLayout layoutEnd, RelativeLayout layoutNotes, RelativeLayout layoutPrivacy, RelativeLayout layoutReminder, RelativeLayout layoutRepeat, RelativeLayout layoutStart, AppCompatSpinner spinnerStatus, TextView colorLabel, RelativeLayout layoutSubject, Toolbar toolbar, TextView dateLabel2, TextView locationLabel, TextView privacyLabel, TextView repeatLabel, TextView reminderLabel, TextView statusLabel, TextView titleLabel, TextView timeZoneLabel, View divider, View secondDivider) {
        // localFieldCount sizes ViewDataBinding's table of observed fields and must match the ids
        // that the subclass registers.
        super(bindingComponent, view, localFieldCount);
        this.chipGroup = chipGroup;
        this.layoutVisibility = dateLabel;
        this.inputText = inputText;
        this.labelDate = labelDate;
        this.labelLocation = labelLocation;
        this.labelNotes = labelNotes;
        this.labelTime = labelTime;
        this.labelTitle = labelTitle;
        this.layoutHeader = layoutHeader;
        this.iconAlarm = iconAlarm;
        this.iconAttendees = iconAttendees;
        this.iconClock = iconClock;
        this.iconColor = iconColor;
        this.iconLocation = iconLocation;
        this.iconNotes = iconNotes;
        this.iconPeople = iconPeople;
        this.layoutAllDay = layoutAllDay;
        this.layoutAttendees = layoutAttendees;
        this.descriptionView = descriptionView;
        this.alarmLabel = alarmLabel;
        this.progressBar = progressBar;
        this.iconRepeat = iconRepeat;
        this.notesView = notesView;
        this.attendeesLabel = attendeesLabel;
        this.calendarLabel = calendarLabel;
        this.layoutCalendar = layoutCalendar;
        this.layoutColor = layoutColor;
        this.layoutEnd = layoutEnd;
        this.layoutNotes = layoutNotes;
        this.layoutPrivacy = layoutPrivacy;
        this.layoutReminder = layoutReminder;
        this.layoutRepeat = layoutRepeat;
        this.layoutStart = layoutStart;
        this.spinnerStatus = spinnerStatus;
        this.colorLabel = colorLabel;
        this.layoutSubject = layoutSubject;
        this.toolbar = toolbar;
        this.dateLabel = dateLabel2;
        this.locationLabel = locationLabel;
        this.privacyLabel = privacyLabel;
        this.repeatLabel = repeatLabel;
        this.reminderLabel = reminderLabel;
        this.statusLabel = statusLabel;
        this.titleLabel = titleLabel;
        this.timeZoneLabel = timeZoneLabel;
        this.divider = divider;
        this.secondDivider = secondDivider;
    }

    /**
     * Returns whatever mEvent holds, which is null until something assigns it.
     */
    public Event getEvent() {
        return this.mEvent;
    }

    /**
     * Abstract because this class keeps no dirty state, so storing the value and scheduling a
     * rebind are left to the subclass.
     */
    public abstract void setEvent(Event event);

    /**
     * Takes the dialog that is kept in mPerson; like the other setters, it has no body here.
     */
    public abstract void setPerson(CreateEventDialog person);

    /**
     * Takes the view model that is kept in mAccount.
     */
    public abstract void setAccount(CreateEventViewModel account);
}
