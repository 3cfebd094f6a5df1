/*
 * Binds an event editing form: event name and note, date and time labels, recurrence text and two
 * reminder labels, plus eight tappable views that call back into the dialog and the view model.
 * mEvent supplies name, note and reminder minutes, and mAccount formats dates, times, recurrence
 * and reminder text and opens the pickers. mPerson is used only by click handlers. Each setter
 * sets its dirty bit and schedules a rebind. executeBindings snapshots the bits and recomputes
 * only the groups whose bits are set, and handleClick switches on the listener id and reads the
 * variables at tap time.
 */
package app.ui.binding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import callback.BindingClickListener;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.Event;

import app.diversion.ui.CreateEventDialog;
import app.event.ui.CreateEventViewModel;

public class EventDetailBindingImpl extends EventDetailBinding  implements BindingClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new android.util.SparseIntArray();
        // Views found by id fill slots 14 to 47 of the bindings array. Slots 0 to 13 hold the root
        // LinearLayout and the thirteen views this class writes to or listens on.
        sViewsWithIds.put(R.id.toolbar, 14);
        sViewsWithIds.put(R.id.ll_title, 15);
        sViewsWithIds.put(R.id.imageView, 16);
        sViewsWithIds.put(R.id.view_title, 17);
        sViewsWithIds.put(R.id.ll_participant, 18);
        sViewsWithIds.put(R.id.participant_error, 19);
        sViewsWithIds.put(R.id.people_imageView, 20);
        sViewsWithIds.put(R.id.chipGroup, 21);
        sViewsWithIds.put(R.id.participants_progress_bar, 22);
        sViewsWithIds.put(R.id.participant_hint, 23);
        sViewsWithIds.put(R.id.rr_event_time, 24);
        sViewsWithIds.put(R.id.iv_time, 25);
        sViewsWithIds.put(R.id.from_layout, 26);
        sViewsWithIds.put(R.id.from_label, 27);
        sViewsWithIds.put(R.id.to_layout, 28);
        sViewsWithIds.put(R.id.to_label, 29);
        sViewsWithIds.put(R.id.view_divider, 30);
        sViewsWithIds.put(R.id.rl_repeat, 31);
        sViewsWithIds.put(R.id.recurrence_error, 32);
        sViewsWithIds.put(R.id.repeat_layout, 33);
        sViewsWithIds.put(R.id.iv_repeat, 34);
        sViewsWithIds.put(R.id.tv_recurrent, 35);
        sViewsWithIds.put(R.id.iv_notes, 36);
        sViewsWithIds.put(R.id.tv_note, 37);
        sViewsWithIds.put(R.id.iv_time_zone, 38);
        sViewsWithIds.put(R.id.tv_time_zone, 39);
        sViewsWithIds.put(R.id.tv_time_zone_value, 40);
        sViewsWithIds.put(R.id.rl_set_reminder, 41);
        sViewsWithIds.put(R.id.iv_reminder, 42);
        sViewsWithIds.put(R.id.tv_reminder_email, 43);
        sViewsWithIds.put(R.id.tv_reminder_sms, 44);
        sViewsWithIds.put(R.id.rl_streams, 45);
        sViewsWithIds.put(R.id.iv_stream, 46);
        sViewsWithIds.put(R.id.spinner_stream, 47);
    }
    // views
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final android.view.View.OnClickListener mCallback7;
    /**
     * One listener per tappable view. The number in each name is the id passed to
     * BindingClickListener and matched in handleClick.
     */
    private final android.view.View.OnClickListener mCallback3;
    private final android.view.View.OnClickListener mCallback8;
    private final android.view.View.OnClickListener mCallback1;
    private final android.view.View.OnClickListener mCallback5;
    private final android.view.View.OnClickListener mCallback4;
    private final android.view.View.OnClickListener mCallback6;
    private final android.view.View.OnClickListener mCallback2;

    public EventDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root) {
        // 48 slots, index 0 to 47, up to the highest index in the id table.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 48, sIncludes, sViewsWithIds));
    }
    private EventDetailBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (com.google.android.material.chip.ChipGroup) bindings[21]
            , (android.widget.RelativeLayout) bindings[10]
            , (android.widget.EditText) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[27]
            , (android.widget.RelativeLayout) bindings[26]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[36]
            , (android.widget.ImageView) bindings[42]
            , (android.widget.ImageView) bindings[34]
            , (android.widget.ImageView) bindings[46]
            , (android.widget.ImageView) bindings[25]
            , (android.widget.ImageView) bindings[38]
            , (android.widget.RelativeLayout) bindings[18]
            , (android.widget.RelativeLayout) bindings[15]
            , (com.evrizo.mobile.android.ui.ExpandingTextView) bindings[19]
            , (android.widget.TextView) bindings[23]
            , (android.widget.ProgressBar) bindings[22]
            , (android.widget.ImageView) bindings[20]
            , (com.evrizo.mobile.android.ui.ExpandingTextView) bindings[32]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[13]
            , (android.widget.RelativeLayout) bindings[33]
            , (android.widget.RelativeLayout) bindings[7]
            , (android.widget.RelativeLayout) bindings[31]
            , (android.widget.RelativeLayout) bindings[41]
            , (android.widget.RelativeLayout) bindings[45]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.RelativeLayout) bindings[24]
            , (android.widget.RelativeLayout) bindings[12]
            , (androidx.appcompat.widget.AppCompatSpinner) bindings[47]
            , (android.widget.TextView) bindings[29]
            , (android.widget.RelativeLayout) bindings[28]
            , (androidx.appcompat.widget.Toolbar) bindings[14]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[39]
            , (android.widget.TextView) bindings[40]
            , (android.view.View) bindings[30]
            , (android.view.View) bindings[17]
            );
        // Clears the tags of the fourteen views this class binds once each view is in hand; views
        // reached only by id are not touched here.
        this.layoutHeader.setTag(null);
        this.inputText.setTag(null);
        this.labelTitle.setTag(null);
        this.labelDate.setTag(null);
        this.labelTime.setTag(null);
        this.labelLocation.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.locationLabel.setTag(null);
        this.dateLabel.setTag(null);
        this.layoutStart.setTag(null);
        this.layoutVisibility.setTag(null);
        this.layoutPrivacy.setTag(null);
        this.repeatLabel.setTag(null);
        this.colorLabel.setTag(null);
        setRootTag(root);
        // listeners
        mCallback7 = new BindingClickListener(this, 7);
        mCallback3 = new BindingClickListener(this, 3);
        mCallback8 = new BindingClickListener(this, 8);
        mCallback1 = new BindingClickListener(this, 1);
        mCallback5 = new BindingClickListener(this, 5);
        mCallback4 = new BindingClickListener(this, 4);
        mCallback6 = new BindingClickListener(this, 6);
        mCallback2 = new BindingClickListener(this, 2);
        // The listeners are created before this call because the initial pass attaches them.
        invalidateAll();
    }

    /**
     * Resets the bits to 0x8 alone. Every mask in executeBindings (0xa, 0xc, 0xe and 0x8) contains
     * that bit, so the pass after this call rewrites every bound view and attaches all eight
     * listeners.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x8L;
        }
        requestRebind();
    }

    /**
     * True while any bit is set, including 0x1 from setPerson, which updates no view.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bit 0x2 makes the next pass reread name, note and both reminder minute values, and rebuild
     * the reminder texts.
     */
    @Override
    public void setEvent(Event Event) {
        this.mEvent = Event;
        synchronized(this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(17);
        super.requestRebind();
    }
    /**
     * Bit 0x1 is in none of the masks that executeBindings tests, so a new person only changes
     * what later taps call.
     */
    @Override
    public void setPerson(CreateEventDialog Person) {
        this.mPerson = Person;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(18);
        super.requestRebind();
    }
    /**
     * Bit 0x4 makes the next pass reformat dates, times and recurrence and rebuild both reminder
     * texts, since those texts come from the account.
     */
    @Override
    public void setAccount(CreateEventViewModel Account) {
        this.mAccount = Account;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(30);
        super.requestRebind();
    }

    /**
     * Zero local fields are passed to the base constructor, so no observed field can report here,
     * and false requests no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        java.lang.String eventNote = null;
        java.lang.String eventName = null;
        java.lang.Integer eventMinutesBeforeMeetingReminder = null;
        java.lang.Integer eventMinutesBeforeMeetingSMS = null;
        int eventMinutesBeforeMeetingReminderInt = 0;
        int eventMinutesBeforeMeetingSMSInt = 0;
        java.lang.String accountGetReminderTextEmail = null;
        java.lang.String accountGetReminderTextSMS = null;
        boolean eventNameNotEmpty = false;
        boolean eventNoteNotEmpty = false;
        java.lang.String eventNameNotEmptyEventName = null;
        java.lang.String eventNoteNotEmptyEventNote = null;
        java.lang.String accountFormatDateTrue = null;
        java.lang.String accountFormatDateFalse = null;
        java.lang.String accountFormatTimeTrue = null;
        java.lang.String accountFormatTimeFalse = null;
        java.lang.String accountGetRecurrenceString = null;

        // Snapshot and reset under the lock, so a setter that runs during the pass leaves its bit
        // for the next pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Event event = mEvent;
        CreateEventViewModel account = mAccount;
        // 0xe covers event, account or the initial pass, because the reminder texts need both: the
        // minutes come from the event and the text from the account. safeUnbox turns a null minute
        // value into 0. For example, an event with no SMS minutes, or a null event, makes
        // dateLabel show account.getReminderText(0).
        if ((dirtyFlags & 0xeL) != 0) {

                if (event != null) {
                    // read event.minutesBeforeMeetingReminder
                    eventMinutesBeforeMeetingReminder = event.getMinutesBeforeMeetingReminder();
                    // read event.minutesBeforeMeetingSMS
                    eventMinutesBeforeMeetingSMS = event.getMinutesBeforeMeetingSMS();
                }

                eventMinutesBeforeMeetingReminderInt = ViewDataBinding.safeUnbox(eventMinutesBeforeMeetingReminder);
                eventMinutesBeforeMeetingSMSInt = ViewDataBinding.safeUnbox(eventMinutesBeforeMeetingSMS);

                if (account != null) {
                    // read account.getReminderText(event.minutesBeforeMeetingReminder)
                    accountGetReminderTextEmail = account.getReminderText(eventMinutesBeforeMeetingReminderInt);
                    // read account.getReminderText(event.minutesBeforeMeetingSMS)
                    accountGetReminderTextSMS = account.getReminderText(eventMinutesBeforeMeetingSMSInt);
                }
            // Name and note are read only when the event changed or on the initial pass.
            if ((dirtyFlags & 0xaL) != 0) {

                    if (event != null) {
                        // read event.name
                        eventName = event.getName();
                        // read event.note
                        eventNote = event.getNote();
                    }

                    // read !android.text.TextUtils.isEmpty(event.name)
                    eventNameNotEmpty = !android.text.TextUtils.isEmpty(eventName);
                    // read !android.text.TextUtils.isEmpty(event.note)
                    eventNoteNotEmpty = !android.text.TextUtils.isEmpty(eventNote);
                if(eventNameNotEmpty) {
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x10L;
                }
                if(eventNoteNotEmpty) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }
            // Formatting needs only the account. A null account leaves all five strings null, and
            // those labels are then given null text.
            if((dirtyFlags & 0xcL) != 0) {

                    if (account != null) {
                        // read account.formatDate(false)
                        accountFormatDateFalse = account.formatDate(false);
                        // read account.getRecurrenceText()
                        accountGetRecurrenceString = account.getRecurrenceText();
                        // read account.formatTime(false)
                        accountFormatTimeFalse = account.formatTime(false);
                        // read account.formatDate(true)
                        accountFormatDateTrue = account.formatDate(true);
                        // read account.formatTime(true)
                        accountFormatTimeTrue = account.formatTime(true);
                    }
            }
        }
        // isEmpty treats null and an empty string alike. For example, a null name makes
        // eventNameNotEmpty false, and inputText gets an empty string.
        if ((dirtyFlags & 0xaL) != 0) {
                // read !android.text.TextUtils.isEmpty(event.name) ? event.name : ""
                eventNameNotEmptyEventName = ((eventNameNotEmpty) ? (eventName) : (""));
                // read !android.text.TextUtils.isEmpty(event.note) ? event.note : ""
                eventNoteNotEmptyEventNote = ((eventNoteNotEmpty) ? (eventNote) : (""));
        }
        // The event name goes to inputText and the note to repeatLabel.
        if ((dirtyFlags & 0xaL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.inputText, eventNameNotEmptyEventName);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.repeatLabel, eventNoteNotEmptyEventNote);
        }
        // The boolean picks one of two account formats. labelTitle and labelDate get the false
        // date and time, labelTime and labelLocation get the true date and time, and colorLabel
        // gets the recurrence text.
        if ((dirtyFlags & 0xcL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelTitle, accountFormatDateFalse);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelDate, accountFormatTimeFalse);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelTime, accountFormatDateTrue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.labelLocation, accountFormatTimeTrue);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.colorLabel, accountGetRecurrenceString);
        }
        // Attached only on the initial pass. layoutHeader (7) and layoutPrivacy (8) expand and
        // collapse the person search, layoutStart (5) opens the note dialog and layoutVisibility
        // (6) the visibility dialog. Each of the four labels opens the date or time picker with
        // the same boolean as the value it shows.
        if ((dirtyFlags & 0x8L) != 0) {
            this.layoutHeader.setOnClickListener(mCallback7);
            this.labelTitle.setOnClickListener(mCallback4);
            this.labelDate.setOnClickListener(mCallback3);
            this.labelTime.setOnClickListener(mCallback2);
            this.labelLocation.setOnClickListener(mCallback1);
            this.layoutStart.setOnClickListener(mCallback5);
            this.layoutVisibility.setOnClickListener(mCallback6);
            this.layoutPrivacy.setOnClickListener(mCallback8);
        }
        // locationLabel shows the email reminder text and dateLabel the SMS one; both refresh when
        // either the event or the account changes.
        if ((dirtyFlags & 0xeL) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.locationLabel, accountGetReminderTextEmail);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.dateLabel, accountGetReminderTextSMS);
        }
    }
    // callback impls
    @Override
    public final void handleClick(int sourceId , android.view.View callbackArg_0) {
        // sourceId is the number given to each BindingClickListener in the constructor. An id with
        // no case does nothing.
        switch(sourceId) {
            // Tap on layoutHeader. Every case checks its variable for null, so a tap before the
            // matching setter has run is ignored.
            case 7: {
                // localize variables for thread safety
                CreateEventDialog person = mPerson;
                if (person != null) {
                    // person.setSearchExpanded(true)
                    person.setSearchExpanded(true);
                }
                break;
            }
            // Tap on labelDate.
            case 3: {
                // localize variables for thread safety
                CreateEventViewModel account = mAccount;
                if (account != null) {
                    // account.showTimePicker(false)
                    account.showTimePicker(false);
                }
                break;
            }
            // Tap on layoutPrivacy, the collapsing counterpart of case 7.
            case 8: {
                // localize variables for thread safety
                CreateEventDialog person = mPerson;
                if (person != null) {
                    // person.setSearchExpanded(false)
                    person.setSearchExpanded(false);
                }
                break;
            }
            // Tap on labelLocation.
            case 1: {
                // localize variables for thread safety
                CreateEventViewModel account = mAccount;
                if (account != null) {
                    // account.showTimePicker(true)
                    account.showTimePicker(true);
                }
                break;
            }
            // Tap on layoutStart.
            case 5: {
                // localize variables for thread safety
                CreateEventViewModel account = mAccount;
                if (account != null) {
                    // account.showNoteDialog()
                    account.showNoteDialog();
                }
                break;
            }
            // Tap on labelTitle.
            case 4: {
                // localize variables for thread safety
                CreateEventViewModel account = mAccount;
                if (account != null) {
                    // account.showDatePicker(false)
                    account.showDatePicker(false);
                }
                break;
            }
            // Tap on layoutVisibility.
            case 6: {
                // localize variables for thread safety
                CreateEventDialog person = mPerson;
                if (person != null) {
                    // person.showVisibilityDialog()
                    person.showVisibilityDialog();
                }
                break;
            }
            // Tap on labelTime.
            case 2: {
                // localize variables for thread safety
                CreateEventViewModel account = mAccount;
                if (account != null) {
                    // account.showDatePicker(true)
                    account.showDatePicker(true);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): person
        flag 1 (0x2L): event
        flag 2 (0x4L): account
        flag 3 (0x8L): null
        flag 4 (0x10L): !android.text.TextUtils.isEmpty(event.name) ? event.name : ""
        flag 5 (0x20L): !android.text.TextUtils.isEmpty(event.name) ? event.name : ""
        flag 6 (0x40L): !android.text.TextUtils.isEmpty(event.note) ? event.note : ""
        flag 7 (0x80L): !android.text.TextUtils.isEmpty(event.note) ? event.note : ""
    flag mapping end*/

    /**
     * Nothing sets this binding's variables by id; each variable has its own setter.
     */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }
}
