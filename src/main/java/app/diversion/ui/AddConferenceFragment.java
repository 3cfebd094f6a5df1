/*
 * Runs a dialog form that creates a new conference or edits one passed in its arguments, and hands
 * the result back to its target fragment. Three shared calendars hold the start, end and
 * repeat-end times; the date, time and zone pickers write into them, and validateDateTimes keeps
 * the end after the start. Each picker callback also copies its value into the Conference object.
 * The spinners, note field and participant field update the Conference as the user changes them.
 * Save converts the times through the chosen zone and reports a result code, and delete calls the
 * conference service. With the rooms feature, a stream spinner also fills the participant list
 * from a group chat's members.
 */
package app.diversion.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.engine.sdk.conference.Participant;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppSettings.SettingKey;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.ui.ExpandingTextView;

import app.chat.settings.BelrazoHelper;
import app.participants.ParticipantSuggestionAdapter;
import app.participants.ParticipantTokenizer;
import app.participants.SpanClickMovementMethod;

import logging.LogUtils;

import com.wdullaer.materialdatetimepicker.Utils;

import v4.TimeZoneInfo;
import v4.TimeZoneLookup;
import v4.TimeZonePickerDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Dialog fragment that builds or edits a Conference. The arguments bundle must carry "binderId"
 * and may carry a parcelable "Conference", whose presence switches on edit mode. The caller must
 * also set a target fragment, because save and delete deliver their results straight to its
 * onActivityResult rather than through the activity.
 */
public class AddConferenceFragment extends ActionBarDialogFragment {
    /**
     * Token-style participant entry; when collaboration or rooms is on, its participant count
     * drives whether save is enabled.
     */
    DelayAutoCompleteTextView participantsEdit;
    ParticipantSuggestionAdapter participantsAdapter;
    /**
     * True only after the user picks a stream themselves; the selection callback that follows the
     * code's own setSelection resets it to false.
     */
    boolean streamChanged = false;

    private EditText meetingNoteEdit;
    private Conference conference;
    /**
     * Start, end and repeat-end times are set while the user edits, and read again on save; they
     * are created when the fragment is constructed, so they begin at that moment.
     */
    Calendar startCalendar = Calendar.getInstance();
    Calendar endCalendar = Calendar.getInstance();
    Calendar recurrenceEndCalendar = Calendar.getInstance();
    private TextView startDateView, startTimeView;
    private TextView endDateView, endTimeView;
    private TextView timezoneView;
    private ImageButton deleteButton = null;
    private ProgressBar progressBar;
    private View saveButton, cancelButton;
    private EditText nameEdit;
    private Spinner recurrenceSpinner;
    private TextView recurrenceEndDateView;
    private DatePickerDialog startDatePicker, endDatePicker, recurrenceEndDatePicker;
    private TimePickerDialog startTimePicker, endTimePicker;
    /**
     * Overwritten in onCreateView: false unless the arguments carry a Conference.
     */
    private boolean editMode = true;
    private TimeZonePickerDialogFragment timezoneDialog;
    private TimeZoneInfo timezoneInfo;
    /**
     * Zone id used to convert the calendars on save and load; stays null until onCreateView picks
     * the conference's zone or falls back to the device default.
     */
    private String timezoneId = null;
    /**
     * Chat id linking the conference to a stream; it is copied onto the conference on save only
     * when rooms is on and the id is not empty.
     */
    private String binderId = null;
    private Spinner reminderSpinner;
    private Spinner smsReminderSpinner;
    private View streamRecurrenceLayout;
    private View linkStreamView;
    private Spinner streamSpinner;
    private View errorHeaderView = null;
    private ExpandingTextView startTimeErrorView;

    /**
     * Half alpha makes the disabled state visible, since disabling alone may not change the
     * button's look.
     */
    private void setSaveEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
        if (enabled)
            saveButton.setAlpha(1f);
        else
            saveButton.setAlpha(.5f);
    }

    /**
     * A delta of 0 means an end at or before the start is reset to start plus 5 minutes; the check
     * still returns false in that case, so the save attempt that triggered the reset does not go
     * through.
     */
    private boolean checkScheduleValid() {
        return validateDateTimes(0);
    }


    /**
     * Checks the start/end pair and may rewrite endCalendar; delta is the end-minus-start gap from
     * before the user's change, so that gap can be restored. For example, start 10:00 and end
     * 11:00 give delta 1 h; if start moves to 12:00, the end becomes 13:00. Returns false if the
     * end had to be moved or if the meeting is too long. It only refreshes the end date label, so
     * callers must refresh the end time label themselves.
     */
    private boolean validateDateTimes(long delta) {
        boolean result1 = true;
        boolean result2 = true;

        // end must be after start
        if (endCalendar.getTime().before(startCalendar.getTime()) || endCalendar.getTime().equals(startCalendar.getTime())) {

            // A positive delta keeps the old length; zero or negative has no length to restore, so
            // a 5-minute default is used.
            if (delta > 0)
                endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + delta);
            else {
                endCalendar.setTime(startCalendar.getTime());
                endCalendar.add(Calendar.MINUTE, 5);
            }
            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
            if (endCalendar.getTime().equals(startCalendar.getTime())) {
                startTimeErrorView.setVisibility(View.VISIBLE);
                startTimeErrorView.setText(this.getString(R.string.start_and_end_time_the_same_validation_message));
            }
            result1 = false;
        } else {
            // The error is hidden here before the length check below, so a too-long meeting can
            // still show its own message afterwards.
            startTimeErrorView.setVisibility(View.GONE);

            endDateView.setTextColor(nameEdit.getTextColors().getDefaultColor());
            startDateView.setTextColor(nameEdit.getTextColors().getDefaultColor());
            endTimeView.setTextColor(nameEdit.getTextColors().getDefaultColor());
            startTimeView.setTextColor(nameEdit.getTextColors().getDefaultColor());
        }

        // Duration must not exceed 9 hours 45 minutes
        if (endCalendar.getTimeInMillis() > startCalendar.getTimeInMillis() + 1000 * 60 * 60 * 9 + 1000 * 60 * 45) {
            result2 = false;
            startTimeErrorView.setVisibility(View.VISIBLE);
            startTimeErrorView.setText(this.getString(R.string.meeting_time_warning));
        }
        // Check repeat
        if (recurrenceSpinner.getSelectedItemPosition() > 0) {
            isRecurrenceAllowed();
        }

        return (result1 && result2);

    }

    /**
     * Always returns true, so a repeating schedule never fails the check.
     */
    private boolean isRecurrenceAllowed() {
        return true;
    }

    /**
     * The date pick keeps the start's hour and minute and moves only the day. Calendar.set(year,
     * month, day) leaves the time-of-day fields as they are.
     */
    private DatePickerDialog.OnDateSetListener startDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int day) {
            // save the diff between start and end time
            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();

            startCalendar.set(year, month, day);
            validateDateTimes(diff);
            startDateView.setText(DateFormat.format("EEE", startCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime()));
            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
            // The end time label is refreshed too, because validateDateTimes may have moved
            // endCalendar to a different time of day.
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
            Utils.getPulseAnimator(startDateView, 0.95f, 1.05f).start();
            recurrenceSpinner.getSelectedItemPosition();
            // The zone label is recomputed for the selected zone at the new start instant,
            // rather than at the time the dialog opened.
            TimeZoneLookup tzLookup = new TimeZoneLookup(getActivity(), timezoneId, startCalendar.getTimeInMillis());
            timezoneInfo = tzLookup.infoAt(tzLookup.indexOfZone(timezoneId));
            timezoneView.setText(timezoneInfo.displayName + ", " + timezoneInfo.getOffsetLabel(getActivity()));
            // This stores the local calendar time as picked; the zone conversion is applied only
            // when save is pressed.
            conference.setStartTime(startCalendar.getTime());
        }
    };

    /**
     * Moving the end date keeps the end's time of day. If that puts the end at or before the
     * start, validateDateTimes puts back the old gap, so the user's pick is undone.
     */
    private DatePickerDialog.OnDateSetListener endDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int day) {
            // save the diff between start and end time
            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();

            endCalendar.set(year, month, day);
            validateDateTimes(diff);
            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
            Utils.getPulseAnimator(endDateView, 0.95f, 1.05f).start();
            conference.setEndTime(endCalendar.getTime());
        }
    };

    /**
     * Stores the picked zone id for the save conversion. It does not touch the calendars, so the
     * wall-clock times stay as shown and only their zone changes.
     */
    private TimeZonePickerDialogFragment.OnTimeZoneSelectedListener timezoneListener = new TimeZonePickerDialogFragment.OnTimeZoneSelectedListener() {

        @Override
        public void onTimeZoneSelected(TimeZoneInfo tzi) {
            timezoneId = tzi.id;

            timezoneView.setText(tzi.displayName + ", " + tzi.getOffsetLabel(getActivity()));
            conference.setTimezone(timezoneId);

        }

    };

    /**
     * The repeat end is set to 23:59 of the picked day so that meetings on that day still count. A
     * day before the meeting's end is pulled up to endCalendar. For example, picking the 3rd for a
     * meeting ending the 5th at 11:00 gives the 5th at 11:00.
     */
    private DatePickerDialog.OnDateSetListener recurrenceEndDateListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker dp, int year, int month, int day) {
            recurrenceEndCalendar.set(year, month, day, 23, 59);
            if (recurrenceEndCalendar.compareTo(endCalendar) == -1) {
                recurrenceEndCalendar.setTime(endCalendar.getTime());
            }
            recurrenceEndDateView.setText(DateFormat.format("EEE", recurrenceEndCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(recurrenceEndCalendar.getTime()));
            Utils.getPulseAnimator(recurrenceEndDateView, 0.95f, 1.05f).start();
        }
    };


    /**
     * A new start time may leave the end behind the start. With start 10:00, end 11:00 and a new
     * start of 12:00, the saved 1 h gap moves the end to 13:00.
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker tp, int hour, int minute) {
            // save the diff between start and end time
            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();

            startCalendar.set(Calendar.HOUR_OF_DAY, hour);
            startCalendar.set(Calendar.MINUTE, minute);
            validateDateTimes(diff);

            startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
            Utils.getPulseAnimator(startTimeView, 0.95f, 1.05f).start();
            // The zone label is rebuilt at the new start instant, so the offset shown matches that
            // moment.
            TimeZoneLookup tzLookup = new TimeZoneLookup(getActivity(), timezoneId, startCalendar.getTimeInMillis());
            timezoneInfo = tzLookup.infoAt(tzLookup.indexOfZone(timezoneId));
            timezoneView.setText(timezoneInfo.displayName + ", " + timezoneInfo.getOffsetLabel(getActivity()));
            conference.setStartTime(startCalendar.getTime());
        }
    };

    /**
     * Picking an end at or before the start is reverted. With start 10:00, end 11:00 and a pick of
     * 9:00, validateDateTimes uses the old 1 h gap and sets 11:00 again, which the label then
     * shows.
     */
    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener() {
        @Override
        public void onTimeSet(TimePicker tp, int hour, int minute) {
            // save the diff between start and end time
            long diff = endCalendar.getTimeInMillis() - startCalendar.getTimeInMillis();

            endCalendar.set(Calendar.HOUR_OF_DAY, hour);
            endCalendar.set(Calendar.MINUTE, minute);
            validateDateTimes(diff);
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));
            Utils.getPulseAnimator(endTimeView, 0.95f, 1.05f).start();
            conference.setEndTime(endCalendar.getTime());
        }
    };


    /**
     * Spinner adapter whose items are pairs: index 0 is the label shown and index 1 is the stored
     * value, such as a chat id.
     */
    private class ValueLabelAdapter extends ArrayAdapter<String[]> {

        public ValueLabelAdapter(Context context, int textViewResourceId, List<String[]> objects) {
            // The list is added after the super call, so the adapter keeps its own copy of the
            // entries and not the caller's list.
            super(context, textViewResourceId);
            this.addAll(objects);
        }

        public String getValue(int position) {
            return getItem(position)[1];
        }

        public String getLabel(int position) {
            return getItem(position)[0];
        }

        /**
         * Returns the first position whose value equals v, or 0 when there is no match, which
         * selects the first entry. v must not be null, since it is the receiver of equals.
         */
        public int indexOfValue(String v) {
            for (int i = 0; i < this.getCount(); ++i) {
                String val = getItem(i)[1];
                if (v.equals(val)) return i;
            }
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Inflates a row only when no recycled view is given; either way the label is written
            // into android.R.id.text1.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.modal_view_spinner_dropdown_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(getLabel(position));
            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Same reuse rule as the dropdown rows, but with the collapsed spinner layout.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getContext());
                convertView = inflater.inflate(R.layout.modal_view_spinner_item, null);
            }
            TextView tv = (TextView) convertView.findViewById(android.R.id.text1);
            tv.setText(getLabel(position));
            return convertView;
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.add_conference, container, false);
        final ScrollView scrollview = (ScrollView) root.findViewById(R.id.conference_scrollview);
        final ViewTreeObserver vto = scrollview.getViewTreeObserver();
        // Any scroll moves focus to the content view and closes the soft keyboard, so an open
        // field does not keep the keyboard over the form.
        vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                root.findViewById(R.id.conference_content).requestFocus();
                InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
            }
        });
        progressBar = root.findViewById(R.id.progress_bar);

        saveButton = root.findViewById(R.id.ok_button);

        nameEdit = root.findViewById(R.id.conference_name_value_textview);
        deleteButton = root.findViewById(R.id.delete_button);
        errorHeaderView = root.findViewById(R.id.error_header_bar);

        Bundle bundle = getArguments();
        // Arguments must be present; a null bundle would fail here.
        this.binderId = bundle.getString("binderId");

        editMode = false;
        if (bundle.containsKey("Conference")) {
            this.conference = getArguments().getParcelable("Conference");
            editMode = true;

            this.timezoneId = conference.getTimezone();
            // A zone id from the conference that the lookup doesn't know is dropped to null. The
            // empty-id check further down then falls back to the device zone.
            if (!TextUtils.isEmpty(timezoneId)) {
                // The instant 0 only feeds the lookup here; the label is rebuilt at the real start
                // when the user changes the start.
                TimeZoneLookup tzLookup = new TimeZoneLookup(getActivity(), timezoneId, 0);
                int index = tzLookup.indexOfZone(timezoneId);
                if (index > -1) {
                    timezoneInfo = tzLookup.infoAt(index);
                } else {
                    timezoneId = null;
                }
            }

            binderId = conference.getBinderId();

            TextView title = root.findViewById(R.id.add_conference_title);
            title.setText(R.string.update_conference);
        } else {
            // In create mode the factory supplies a blank Conference that the listeners fill in.
            this.conference = ConferenceFactory.getNewConference();
        }

        cancelButton = root.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Seconds from now until the default start. startCalendar was taken when the fragment was
        // built, so on first show this is zero or negative. For example, a start at 10:00:00 seen
        // at 10:00:02 gives -2, which is below 300, so the start moves to 10:05 and the end to
        // 11:05.
        long in5min = (startCalendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis()) / 1000;
        if (in5min < 5 * 60) {
            startCalendar.add(Calendar.MINUTE, 5);
        }
        // The default length is one hour; in edit mode populateFromConference overwrites both
        // times later.
        endCalendar.setTimeInMillis(startCalendar.getTimeInMillis() + 60 * 60 * 1000); //+1 hour

        startTimeErrorView = (ExpandingTextView) root.findViewById(R.id.start_time_error);

        startDateView = (TextView) root.findViewById(R.id.start_date_spinner);
        startTimeView = (TextView) root.findViewById(R.id.start_time_spinner);
        endDateView = (TextView) root.findViewById(R.id.end_date_spinner);
        endTimeView = (TextView) root.findViewById(R.id.end_time_spinner);
        timezoneView = (TextView) root.findViewById(R.id.timezone_spinner);

        startDateView.setText(DateFormat.format("EEE", startCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime()));
        endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));

        // Applies when no usable zone came from the conference: the device's default zone is used,
        // looked up at the current instant.
        if (TextUtils.isEmpty(timezoneId)) {
            this.timezoneId = new GregorianCalendar().getTimeZone().getID();
            LogUtils.d("TIMEZONE", timezoneId);
            TimeZoneLookup tzLookup = new TimeZoneLookup(getActivity(), timezoneId, System.currentTimeMillis());
            timezoneInfo = tzLookup.infoAt(tzLookup.indexOfZone(timezoneId));
        }
        startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));
        endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));

        timezoneView.setText(timezoneInfo.displayName + ", " + timezoneInfo.getOffsetLabel(getActivity()));

        // Pickers are created once and reused; each click handler first loads the current calendar
        // value into the picker, so these first values only matter until then.
        Calendar cal = Calendar.getInstance();
        endDatePicker = new DatePickerDialog(getContext());
        endDatePicker.setOnDateSetListener(endDateListener);

        startTimePicker = new TimePickerDialog(getContext(), startTimeListener,
                cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext()));

        startDatePicker = new DatePickerDialog(getContext());
        startDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        startDatePicker.setOnDateSetListener(startDateListener);
        endTimePicker = new TimePickerDialog(getContext(), endTimeListener,
                endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getContext()));

        recurrenceEndDatePicker = new DatePickerDialog(getContext());
        recurrenceEndDatePicker.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        recurrenceEndDatePicker.setOnDateSetListener(recurrenceEndDateListener);

        timezoneDialog = new TimeZonePickerDialogFragment();

        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startTimePicker.updateTime(startCalendar.get(Calendar.HOUR_OF_DAY), startCalendar.get(Calendar.MINUTE));
                startTimePicker.show();
            }
        });

        startDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDatePicker.updateDate(startCalendar.get(Calendar.YEAR), startCalendar.get(Calendar.MONTH), startCalendar.get(Calendar.DAY_OF_MONTH));
                startDatePicker.show();
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endTimePicker.updateTime(endCalendar.get(Calendar.HOUR_OF_DAY), endCalendar.get(Calendar.MINUTE));
                endTimePicker.show();
            }
        });

        endDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                endDatePicker.updateDate(endCalendar.get(Calendar.YEAR), endCalendar.get(Calendar.MONTH), endCalendar.get(Calendar.DAY_OF_MONTH));
                endDatePicker.show();
            }
        });
        timezoneView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                // The picker gets the current instant in the selected zone, plus that zone's id
                // and a search hint under the keys it reads.
                GregorianCalendar gc = new GregorianCalendar(TimeZone.getTimeZone(timezoneId));
                b.putLong("bundle_event_start_time", gc.getTimeInMillis());
                b.putString("bundle_event_time_zone", gc.getTimeZone().getID());
                b.putString("searchBoxHint", getResources().getString(R.string.timezone_search));
                timezoneDialog.setArguments(b);
                timezoneDialog.setOnTimeZoneSelectedListener(timezoneListener);
                timezoneDialog.show(getFragmentManager(), "timeZonePickerDialogFragment");
            }
        });


        this.recurrenceSpinner = root.findViewById(R.id.recurrence_spinner);
        this.recurrenceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position,
                                       long id) {

                // Spinner positions map to frequencies in this order; populateFromConference uses
                // the same order, so both must change together.
                switch (position) {
                    case 1:
                        conference.setFrequency(Frequency.Daily);
                        break;
                    case 2:
                        conference.setFrequency(Frequency.Weekly);
                        break;
                    case 3:
                        conference.setFrequency(Frequency.Biweekly);
                        break;
                    case 4:
                        conference.setFrequency(Frequency.Monthly);
                        break;
                    case 0:
                    default:
                        conference.setFrequency(Frequency.Never);
                        break;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        root.findViewById(R.id.add_conference_title).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScrollView scrollView = root.findViewById(R.id.conference_scrollview);
                scrollView.smoothScrollTo(0, 0);
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteConfirmation(conference);
            }
        });

        AppSettings settings = AppSettings.getInstance();
        // Without the time-zone setting, the zone row and its label are hidden, and the device
        // zone picked above is still used on save.
        if (settings.getBoolean(SettingKey.HasTimeZones, false) == false) {
            timezoneView.setVisibility(View.GONE);
            root.findViewById(R.id.timezone_textview).setVisibility(View.GONE);
        }

        participantsEdit = (DelayAutoCompleteTextView) root.findViewById(R.id.participants_edit_text);
        participantsAdapter = new ParticipantSuggestionAdapter(getActivity());
        // Suggestions appear only after two typed characters.
        participantsEdit.setThreshold(2);
        participantsEdit.setAdapter(participantsAdapter);
        participantsEdit.setLoadingIndicator((android.widget.ProgressBar) root.findViewById(R.id.pb_loading_indicator));
        participantsEdit.setTokenizer(new ParticipantTokenizer());
        participantsEdit.setMovementMethod(SpanClickMovementMethod.getInstance());
        participantsEdit.setAcceptExternals(true);
        registerForContextMenu(participantsEdit);

        // allow an empty participants list only without the collaboration
        // and rooms features
        if (!AppSettings.getInstance().getBoolean(SettingKey.FeatureCollaboration, false) && !AppSettings.getInstance().getBoolean(SettingKey.FeatureRooms, false)) {
            setSaveEnabled(true);
        } else {
            participantsEdit.setOnCountChangedListener(new DelayAutoCompleteTextView.OnCountChangedListener() {
                @Override
                public void onCountChanged(int count) {
                    if (count > 0) {
                        setSaveEnabled(true);
                    } else {
                        setSaveEnabled(false);
                    }
                }
            });
            setSaveEnabled(false);
        }


        streamRecurrenceLayout = root.findViewById(R.id.stream_layout_recurrence);
        linkStreamView = root.findViewById(R.id.link_stream_text_view);
        streamSpinner = (Spinner) root.findViewById(R.id.stream_spinner);

        // The stream picker and its layouts are set up only when the rooms feature is on.
        if (AppSettings.getInstance().getBoolean(SettingKey.FeatureRooms, false)) {
            setupStreamSpinner();
        }

        reminderSpinner = (Spinner) root.findViewById(R.id.remider_calendar_spinner);
        reminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions 0 to 6 map to 0, 5, …, 30 in steps of 5. Any other position leaves
                // value at 0, and the setter is called on every selection.
                long value = 0;
                switch (position) {
                    case 0:
                        value = 0;
                        break;
                    case 1:
                        value = 5;
                        break;
                    case 2:
                        value = 10;
                        break;
                    case 3:
                        value = 15;
                        break;
                    case 4:
                        value = 20;
                        break;
                    case 5:
                        value = 25;
                        break;
                    case 6:
                        value = 30;
                        break;

                }

                conference.setReminderTimeout(value);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        smsReminderSpinner = (Spinner) root.findViewById(R.id.reminder_sms_spinner);
        smsReminderSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Same position-to-value table as the reminder spinner; populateFromConference
                // reverses both tables.
                long value = 0;
                switch (position) {
                    case 0:
                        value = 0;
                        break;
                    case 1:
                        value = 5;
                        break;
                    case 2:
                        value = 10;
                        break;
                    case 3:
                        value = 15;
                        break;
                    case 4:
                        value = 20;
                        break;
                    case 5:
                        value = 25;
                        break;
                    case 6:
                        value = 30;
                        break;

                }

                conference.setSMSTimeout(value);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        meetingNoteEdit = root.findViewById(R.id.meeting_note_value_textview);
        meetingNoteEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The note is written to the conference on every edit, so save does not read this
                // field again.
                conference.setMeetingNote(s.toString());
            }
        });


        saveButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Save re-reads the name and times from the form. Start and end go through
                // formatIsoInZone with the chosen zone and back through parseIsoUtc, and that Date
                // is what gets stored. populateFromConference uses the reverse pair of helpers, so
                // the two must stay matched.
                conference.setName(nameEdit.getText().toString());
                String isoString = AppUtils.formatIsoInZone(startCalendar, timezoneId);
                Date startUtc = AppUtils.parseIsoUtc(isoString);
                isoString = AppUtils.formatIsoInZone(endCalendar, timezoneId);
                Date endUtc = AppUtils.parseIsoUtc(isoString);
                conference.setStartTime(startUtc);
                conference.setEndTime(endUtc);
                conference.setTimezone(timezoneId);
                // participants
                List<com.evrizo.mobile.android.conference.Participant> participants = participantsEdit.getParticipants();
                // The conference's list is cleared and refilled from the field, so participants
                // removed in the UI are dropped as well.
                conference.getParticipants().clear();
                for (com.evrizo.mobile.android.conference.Participant participant : participants) {
                    conference.getParticipants().add(participant);
                }

                // A stream id is copied only when it is not empty. Choosing the "none" entry gives
                // an empty id, so an existing binder id on the conference is left as it was.
                if (AppSettings.getInstance().getBoolean(SettingKey.FeatureRooms, false) && !TextUtils.isEmpty(binderId)) {
                    conference.setBinderId(binderId);
                }

                // Results go straight to the target fragment: RESULT_FIRST_USER + 2 for an edit
                // and + 1 for a new conference, with the Conference as the "Conference" extra. The
                // delete path uses RESULT_FIRST_USER alone.
                if (checkScheduleValid()) {
                    if (editMode) {
                        Intent i = new Intent();
                        i.putExtra("Conference", (Parcelable) conference);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_FIRST_USER + 2, i);
                    } else {
                        Intent i = new Intent();
                        i.putExtra("Conference", (Parcelable) conference);
                        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_FIRST_USER + 1, i);
                    }
                    dismiss();
                }


            }
        });

        // Filling the form must come after all the spinners and pickers are created above, because
        // populateFromConference sets their selections.
        if (editMode) {
            deleteButton.setVisibility(View.VISIBLE);
            populateFromConference();
        } else {
            deleteButton.setVisibility(View.GONE);
        }

        return root;
    }

    /**
     * Copies the conference back into the form. Each stored time passes through formatUtcIso and
     * parseIsoInZone with the chosen zone, and its parts are loaded into the picker and calendar.
     * Calendar.set changes only the date, hour and minute fields, so seconds and milliseconds keep
     * what the calendar held before.
     */
    private void populateFromConference() {
        if (conference == null) {
            return;
        }

        if (conference.getName() != null) {
            nameEdit.setText(conference.getName());
        }

        if (conference.getStartTime() != null) {
            String isoDate = AppUtils.formatUtcIso(conference.getStartTime());
            Date date = AppUtils.parseIsoInZone(isoDate, timezoneId);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            startDatePicker.updateDate(year, month, day);
            startTimePicker.updateTime(hour, minute);
            startCalendar.set(year, month, day);
            startDateView.setText(DateFormat.format("EEE", startCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(startCalendar.getTime()));
            startCalendar.set(Calendar.HOUR_OF_DAY, hour);
            startCalendar.set(Calendar.MINUTE, minute);
            startTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(startCalendar.getTime()));

        }

        if (conference.getEndTime() != null) {
            String isoDate = AppUtils.formatUtcIso(conference.getEndTime());
            Date date = AppUtils.parseIsoInZone(isoDate, timezoneId);
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);

            endDatePicker.updateDate(year, month, day);
            endTimePicker.updateTime(hour, minute);
            endCalendar.set(year, month, day);
            endDateView.setText(DateFormat.format("EEE", endCalendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(endCalendar.getTime()));
            endCalendar.set(Calendar.HOUR_OF_DAY, hour);
            endCalendar.set(Calendar.MINUTE, minute);
            endTimeView.setText(DateFormat.getTimeFormat(getActivity()).format(endCalendar.getTime()));

        }

        // Reverse of the recurrence listener; a null frequency leaves the spinner on its default.
        if (conference.getFrequency() != null) {
            switch (conference.getFrequency()) {
                case Never: {
                    this.recurrenceSpinner.setSelection(0);
                    break;
                }
                case Daily: {
                    this.recurrenceSpinner.setSelection(1);
                    break;
                }
                case Weekly: {
                    this.recurrenceSpinner.setSelection(2);
                    break;
                }
                case Biweekly: {
                    this.recurrenceSpinner.setSelection(3);
                    break;
                }
                case Monthly: {
                    this.recurrenceSpinner.setSelection(4);
                    break;
                }
            }
        }

        // A stored value outside 0 to 30 in steps of 5 matches no branch and leaves the spinner on
        // its default.
        if (conference.getReminderTimeout() == 0) {
            reminderSpinner.setSelection(0);
        } else if (conference.getReminderTimeout() == 5) {
            reminderSpinner.setSelection(1);
        } else if (conference.getReminderTimeout() == 10) {
            reminderSpinner.setSelection(2);
        } else if (conference.getReminderTimeout() == 15) {
            reminderSpinner.setSelection(3);
        } else if (conference.getReminderTimeout() == 20) {
            reminderSpinner.setSelection(4);
        } else if (conference.getReminderTimeout() == 25) {
            reminderSpinner.setSelection(5);
        } else if (conference.getReminderTimeout() == 30) {
            reminderSpinner.setSelection(6);
        }

        if (conference.getSMSTimeout() == 0) {
            smsReminderSpinner.setSelection(0);
        } else if (conference.getSMSTimeout() == 5) {
            smsReminderSpinner.setSelection(1);
        } else if (conference.getSMSTimeout() == 10) {
            smsReminderSpinner.setSelection(2);
        } else if (conference.getSMSTimeout() == 15) {
            smsReminderSpinner.setSelection(3);
        } else if (conference.getSMSTimeout() == 20) {
            smsReminderSpinner.setSelection(4);
        } else if (conference.getSMSTimeout() == 25) {
            smsReminderSpinner.setSelection(5);
        } else if (conference.getSMSTimeout() == 30) {
            smsReminderSpinner.setSelection(6);
        }

        if (conference.getMeetingNote() != null) {
            meetingNoteEdit.setText(conference.getMeetingNote());
        }

        // Each SDK participant is wrapped in the app's Participant type, and details are turned on
        // only for entries that isNewContact reports as new.
        List<Participant> participants = conference.getParticipants();
        for (Participant participant : participants) {
            com.evrizo.mobile.android.conference.Participant part = new com.evrizo.mobile.android.conference.Participant(participant);
            part.setIncludeDetails(com.evrizo.mobile.android.conference.Participant.isNewContact(part));
            this.participantsEdit.addParticipant(part);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment isn't showing as a dialog, so the window animation
        // is skipped.
        if (getDialog() == null) return;
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }

    private void showDeleteConfirmation(final Conference conference) {

        // The message is built from the confirmation string and the conference name in quotes; a
        // null name appears as "null".
        String message = this.getString(R.string.conference_delete_confirmation) + " \"" + conference.getName() + "\"?";

        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // delete conference
                        progressBar.setVisibility(View.VISIBLE);
                        // Deletes by conference id. On success the target gets RESULT_FIRST_USER
                        // with an empty intent. On failure an error alert is posted under the
                        // "conf" key, and the form closes in both cases.
                        EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().deleteConference(conference.getId(), new AsyncCompletion<Void>() {
                            @Override
                            public void onSuccess(AsyncResult<Void> result) {
                                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_FIRST_USER, new Intent());
                                progressBar.setVisibility(View.INVISIBLE);
                                dismiss();
                            }

                            @Override
                            public void onFailure(Throwable t) {
                                progressBar.setVisibility(View.INVISIBLE);
                                EvrizoAlertsManager.getInstance().addError("conf", AddConferenceFragment.this.getString(R.string.could_not_delete), true);
                                dismiss();
                            }
                        });
                    }
                }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create().show();
    }

    /**
     * Builds the stream spinner. The first entry is "none" with an empty value, followed by each
     * non-individual group chat as topic and id. It then selects the current binderId and disables
     * the picker once the meeting's start has passed.
     */
    private void setupStreamSpinner() {

        participantsAdapter.setCollaborationMode(false);
        this.streamRecurrenceLayout.setVisibility(View.VISIBLE);
        this.linkStreamView.setVisibility(View.VISIBLE);

        List<String[]> streamLabelList = new ArrayList<String[]>();

        String otherLabel = getString(R.string.none);

        streamLabelList.add(new String[]{otherLabel, ""});

        // Individual chats are skipped, so only group chats can be linked as streams.
        for (Chat c : BelrazoHelper.getInstance(getActivity().getApplication()).getGroupChats()) {
            if (c.isIndividualChat()) {
                continue;
            }
            streamLabelList.add(new String[]{c.getTopic(), c.getId()});
        }

        final ValueLabelAdapter adapter = new ValueLabelAdapter(getActivity(),
                R.layout.modal_view_spinner_item, streamLabelList);

        adapter.setDropDownViewResource(R.layout.modal_view_spinner_dropdown_item);
        streamChanged = false;
        this.streamSpinner.setAdapter(adapter);
        this.streamSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // ignore the selection that was set programmatically
                if (streamSpinner.getTag() != null && ((Integer) streamSpinner
                        .getTag()).intValue() == position) {
                    streamSpinner.setTag(null);
                    streamChanged = false;
                } else {
                    streamChanged = true;
                }

                // The participant field is rebuilt on every selection: the conference's own
                // participants first, then the chosen chat's members.
                participantsEdit.clear();

                binderId = adapter.getValue(position);

                // re-add the conference's own participants
                for (Participant participant : conference.getParticipants()) {
                    com.evrizo.mobile.android.conference.Participant part = new com.evrizo.mobile.android.conference.Participant(participant);
                    part.setIncludeDetails(com.evrizo.mobile.android.conference.Participant.isNewContact(part));
                    participantsEdit.addParticipant(part);
                }

                // add stream members to list
                ChatRepo repo = BelrazoHelper.getInstance(EvrizoApplication.getInstance()).getChatRepo();
                // The member fetch runs only when a repo exists and the id resolves to a chat; the
                // loading indicator is shown while it runs.
                if (repo != null) {
                    Chat chat = repo.getChatById(binderId);
                    if (chat != null) {
                        participantsEdit.setLoadingIndicatorVisible(true);
                        chat.getChatDetail().getMembers(new ApiCallback<List<ChatMember>>() {
                            @Override
                            public void onCompleted(List<ChatMember> members) {
                                // Own address is userName@userDomain. If either setting is empty,
                                // myname stays empty, so only a member with an empty id would be
                                // skipped.
                                String myname = "";
                                String userDomain = AppSettings.getInstance().getString(SettingKey.UserDomain, "");
                                String userName = AppSettings.getInstance().getString(SettingKey.UserName, "");
                                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userDomain)) {
                                    myname = userName + "@" + userDomain;
                                }
                                BelrazoHelper belrazo = BelrazoHelper.getInstance(EvrizoApplication.getInstance());
                                for (com.evrizo.mobile.android.conference.Participant part : belrazo.toParticipants(members)) {
                                    if (TextUtils.equals(part.getId(), myname)) {
                                        // skip my name
                                        continue;
                                    }
                                    participantsEdit.addParticipant(part);
                                }
                                participantsEdit.setLoadingIndicatorVisible(false);
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                // On error the indicator is hidden and the participants already
                                // added are kept.
                                participantsEdit.setLoadingIndicatorVisible(false);
                            }

                        });
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The tag is set along with the programmatic selection so that the listener above can
        // recognise that callback as not coming from the user.
        if (!TextUtils.isEmpty(binderId)) {
            int position = adapter.indexOfValue(binderId);
            streamSpinner.setSelection(position);
            streamSpinner.setTag(position);
        }

        // Once the start time is at or before now, the stream can no longer be changed.
        if (conference.getStartTime() != null) {
            if (conference.getStartTime().getTime() <= System.currentTimeMillis()) {
                // disable
                streamSpinner.setEnabled(false);
            }
        }
    }
}
