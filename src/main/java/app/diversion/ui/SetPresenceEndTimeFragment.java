/*
 * Lets the user choose when a presence activity ends (at a set date and time, until the next
 * workday, or never), along with the activity, an availability override and call diversion, and
 * hands the choices back in an Intent bundle. onCreateView reads the arguments, seeds the shared
 * calendar and wires every control. The date and time pickers write into that calendar, and
 * submitResult reads it together with the radios and spinners. The result goes to the target
 * fragment's onActivityResult with code 1 on done or 2 on back navigation. Feature settings decide
 * which sections are shown and which keys the result carries.
 */
package app.diversion.ui;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.widget.Toolbar;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;

import de.hdodenhof.circleimageview.CircleImageView;

import diversion3.DiversionService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import logging.Logger2;

import io.reactivex.Observer;

import com.wdullaer.materialdatetimepicker.Utils;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * Dialog fragment for activity end time
 */
public class SetPresenceEndTimeFragment extends ActionBarDialogFragment
{
	/**
	 * Show the chosen end date and time; both labels are rewritten whenever a picker changes the
	 * calendar.
	 */
	private TextView endDateText;
	private TextView endTimeText;

	private DatePickerDialog datePicker;
	private TimePickerDialog timePicker;
	/**
	 * End date-time shared by both pickers, both labels and submitResult; onCreateView always sets
	 * it before the pickers are built, and the later null checks would only recreate it as the
	 * current time.
	 */
	private Calendar calendar = null;

	private Toolbar toolbar;

    private RadioButton untilNextWorkdayRadio;
    private RadioButton neverEndsRadio;
    private RadioButton setEndTimeRadio;
    private Spinner activitySpinner;
    private Spinner availabilitySpinner;
    private Spinner diversionSpinner;
    private EditText diversionNumberEdit;

    /**
     * Raw expiry argument: null, empty or "never" selects the never-ends option, and anything else
     * is parsed as an ISO UTC time.
     */
    String expiryTime = null;
    /**
     * Activity id preset by the caller; the spinner listeners reset it to null once the user picks
     * another activity or a non-default availability.
     */
    private String activityId = null;
    /**
     * Availability preset from the arguments, true when absent; true maps to availability spinner
     * position 0 and false to 1.
     */
    private boolean availability = true;

    /**
     * Diversion number fetched from the service, with an empty value or the text "null" normalised
     * to an empty string.
     */
    private String savedDiversionNumber = null;

	/**
	 * Applies a picked date while keeping the hour and minute already in the calendar, then
	 * redraws the label as weekday plus medium date and pulses it.
	 */
	private final DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
	{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
		{
			Logger2.debug("SetPresenceEndTimeFragment", "Selected Date is : Year: " + year + " Month: " + monthOfYear + " Day: " + dayOfMonth);

			if(calendar == null)
				calendar = Calendar.getInstance();
			calendar.set(year, monthOfYear, dayOfMonth);
			endDateText.setText(DateFormat.format("EEE", calendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(calendar.getTime()));
			Utils.getPulseAnimator(endDateText, 0.95f, 1.05f).start();
		}
	};

	/**
	 * Applies a picked time with seconds zeroed while keeping the calendar's date, so the
	 * submitted expiry lands on a whole minute.
	 */
	private final TimePickerDialog.OnTimeSetListener timeSetListener = new TimePickerDialog.OnTimeSetListener()
	{
		@Override
		public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute)
		{
			if(calendar == null)
				calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
			calendar.set(Calendar.MINUTE, minute);
			calendar.set(Calendar.SECOND, 0);
			endTimeText.setText(DateFormat.getTimeFormat(getActivity()).format(calendar.getTime()));
			Utils.getPulseAnimator(endTimeText, 0.95f, 1.05f).start();
		}
	};

	/**
	 * Dims the toolbar's done item to half opacity (alpha 128 of 255) and disables it, or restores
	 * it; does nothing when the menu or the item is absent. Called from the diversion spinner and
	 * the number field.
	 */
	public void setDoneEnabled(boolean enable) {
        Menu menu = toolbar.getMenu();
        if (menu == null)
            return;

        MenuItem doneMenuItem = menu.findItem(R.id.rp_picker_done_item);
        if(doneMenuItem != null)
        {
            doneMenuItem.getIcon().setAlpha(enable ? 255 : 128);
            doneMenuItem.setEnabled(enable);
        }
    }

    /**
     * Fetches the stored diversion number on an IO thread and applies it on the main thread: a
     * non-empty number selects diversion option 2 and fills the number field, otherwise option 0
     * is selected. Errors are ignored, which leaves the spinner as it was.
     */
    private void loadSavedDiversionNumber() {
        DiversionService.INSTANCE.fetchDiversionNumber().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(String numberToCall) {
                        savedDiversionNumber = TextUtils.isEmpty(numberToCall) || numberToCall.equals("null") ? "" : numberToCall;
                        if (!TextUtils.isEmpty(savedDiversionNumber)) {
                            diversionSpinner.setSelection(2);
                            diversionNumberEdit.setText(savedDiversionNumber);
                        } else
                            diversionSpinner.setSelection(0);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Get the selected activity from the spinner, or null when it is empty
	 */
	private UserActivity getSelectedActivity() {
		// Both a missing spinner and an empty adapter are checked, since there is no selected item
		// to cast in either case.
		if(activitySpinner != null && activitySpinner.getCount() > 0)
			return (UserActivity) activitySpinner.getSelectedItem();
		return null;
	}

	/**
	 * Builds the result: selected_option is until_next, never or set_end_time, and only the last
	 * also carries expiry_time, formatted as UTC ISO from the calendar. activity_id is added
	 * whenever an activity is selected. The dialog is dismissed before the target fragment
	 * receives result code 1.
	 */
	private void submitResult()
	{
		Intent intent = new Intent();
        Bundle bundle = new Bundle();
		if (this.untilNextWorkdayRadio.isChecked()) {
			bundle.putString("selected_option", "until_next");
		} else if (this.neverEndsRadio.isChecked()) {
			bundle.putString("selected_option", "never");
		} else if (this.setEndTimeRadio.isChecked()) {
			bundle.putString("selected_option", "set_end_time");
			bundle.putBoolean("expiry_time_changed", true);
            bundle.putString("expiry_time", AppUtils.formatUtcIso(calendar.getTime()));
        }

        // Availability is sent only with the override feature on; position 0 means available
        // (true), 1 means unavailable (false), and any other position adds no key.
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureAvailabilityOverride, false)) {
            if (this.availabilitySpinner != null) {
                if (this.availabilitySpinner.getSelectedItemPosition() == 0) {
                    bundle.putBoolean("availability", true);
                } else if (this.availabilitySpinner.getSelectedItemPosition() == 1) {
                    bundle.putBoolean("availability", false);
                }
            }
        }

        // The diversion keys depend only on the feature flag, so they are still sent when contacts
        // presence has hidden the diversion section; the number is read only for option 2.
        if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureDiversion, false)) {
            bundle.putInt("diversion_option", this.diversionSpinner.getSelectedItemPosition());
            if (this.diversionSpinner.getSelectedItemPosition() == 2) {
                bundle.putString("diversion_number", this.diversionNumberEdit.getText().toString());
            }
        }


        final UserActivity activity = getSelectedActivity();
        if (activity != null) {
            bundle.putString("activity_id", activity.getId());
        }

		intent.putExtras(bundle);

		dismiss();
		// Without a target fragment no result is delivered, though the dialog has already been
		// dismissed.
		if (getTargetFragment() != null)
			getTargetFragment().onActivityResult(getTargetRequestCode(), 1, intent);
	}

    /**
     * This method is used to round up time to nearest half hour.
     */
    private Calendar roundUpToHalfHour(Calendar instance) {
        // Adds the minutes up to the next multiple of 30, so 10:17 becomes 10:30 and 10:45 becomes
        // 11:00. A time already on the half hour, such as 10:30, moves a full 30 minutes to 11:00.
        // Seconds and milliseconds are untouched, and the passed instance itself is changed and
        // returned.
        int minute = instance.get(Calendar.MINUTE);
        int rounding = 30 - (minute % 30);
        instance.add(Calendar.MINUTE, rounding);
        return instance;
    }

	/**
     * Setup toolbar
     */
    private void setupToolbar()
    {
        toolbar.setTitle(R.string.custom_activity);
        // Any menu item click submits, not only the done item.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                submitResult();
                return false;
            }
        });
        // Back navigation dismisses and reports result code 2 with an empty Intent, so the caller
        // can tell it apart from a submit.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                dismiss();
                if (getTargetFragment() != null)
                    getTargetFragment().onActivityResult(getTargetRequestCode(), 2, intent);
            }
        });
    }

	/**
	 * On create view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Controls are wired in an order that matters: the calendar is seeded before the pickers
		// are built from it, and the spinner listeners are attached before the initial
		// availability selection is made.
		View bodyView = inflater.inflate(R.layout.set_presence_end_time_layout, container, false);
        boolean contactsPresenceActive;

        untilNextWorkdayRadio = (RadioButton) bodyView.findViewById(R.id.until_next_workday_checkbox);
        neverEndsRadio = (RadioButton) bodyView.findViewById(R.id.activity_never_ends_checkbox);
        setEndTimeRadio = (RadioButton) bodyView.findViewById(R.id.activity_set_end_time_checkbox);
		toolbar = (Toolbar) bodyView.findViewById(R.id.toolbar);
		setupToolbar();

		endDateText = (TextView) bodyView.findViewById(R.id.end_date_spinner);
		endTimeText = (TextView) bodyView.findViewById(R.id.end_time_spinner);
		//Set elements text color same as EditText text color
		EditText tempEditText = new EditText(getActivity());
		endDateText.setTextColor(tempEditText.getTextColors().getDefaultColor());
		endTimeText.setTextColor(tempEditText.getTextColors().getDefaultColor());

        // Arguments are required here; there is no null check before reading them.
        Bundle args = this.getArguments();
        this.expiryTime = args.getString("expiry_time");
        contactsPresenceActive = args.getBoolean("contacts_presence", false);

        if (args.containsKey("activity_id")) {
            this.activityId = args.getString("activity_id");
        }
        if (args.containsKey("availability")) {
            this.availability = args.getBoolean("availability");
        }

        //Preselect the end option from the given expiry time
        if (null == this.expiryTime || "never".equals(this.expiryTime) || TextUtils.isEmpty(this.expiryTime)) {
            this.setEndTimeRadio.setChecked(false);
            this.untilNextWorkdayRadio.setChecked(false);
            this.neverEndsRadio.setChecked(true);
        } else {
            // A given expiry is parsed as ISO UTC and becomes the starting calendar value, with
            // the set-end-time option preselected.
            final Date expiry = AppUtils.parseIsoUtc(this.expiryTime);
            calendar = Calendar.getInstance();
            calendar.setTime(expiry);
            this.setEndTimeRadio.setChecked(true);
            this.untilNextWorkdayRadio.setChecked(false);
            this.neverEndsRadio.setChecked(false);
        }
        // Reached only when no expiry was given: the default is the next half hour with seconds
        // zeroed, moved 5 more minutes if under 5 minutes away. At 10:27:40 rounding gives
        // 10:30:40, zeroing gives 10:30:00, which is 140 s ahead, so the default becomes 10:35; at
        // 10:12 it stays 10:30.
        if (calendar == null) {
            calendar = Calendar.getInstance();
            calendar = roundUpToHalfHour(calendar);
            //Check if less than 5 mins, then add 5 mins, if greater than this, then continue with same rounded off 30 mins time.
            calendar.set(Calendar.SECOND, 0);
            long diffMS = calendar.getTimeInMillis() - Calendar.getInstance().getTimeInMillis();
            if (diffMS / 1000 < (5L * 60L)) {
                calendar.add(Calendar.MINUTE, 5);
            }
        }

		// Both pickers start on the calendar's value; the time picker follows the device's 24-hour
		// setting.
		this.datePicker = new DatePickerDialog(getContext(), this.dateSetListener,  calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		this.timePicker = new TimePickerDialog(getContext(), this.timeSetListener,  calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(EvrizoApplication.getInstance()));
		// Tapping either label selects the set-end-time option and refreshes the picker to the
		// calendar's current value before showing it, since the picker still holds the value it
		// was created with.
		endTimeText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setEndTimeRadio.setChecked(true);
				untilNextWorkdayRadio.setChecked(false);
				neverEndsRadio.setChecked(false);
				if(calendar == null)
					calendar = Calendar.getInstance();

				timePicker.updateTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
				timePicker.show();
			}
		});

		endDateText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setEndTimeRadio.setChecked(true);
				untilNextWorkdayRadio.setChecked(false);
				neverEndsRadio.setChecked(false);

				if(calendar == null)
					calendar = Calendar.getInstance();

				datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				datePicker.show();
			}
		});

		// Labels show the starting value before any picker is used, in the same formats the
		// listeners use.
		endTimeText.setText(DateFormat.getTimeFormat(getActivity()).format(calendar.getTime()));
		endDateText.setText(DateFormat.format("EEE", calendar.getTime()) + ", " + DateFormat.getMediumDateFormat(getActivity()).format(calendar.getTime()));

        // Each row forwards taps to its radio button, so the whole row acts as the control.
        bodyView.findViewById(R.id.RadioLayout1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEndTimeRadio.performClick();
            }
        });

        bodyView.findViewById(R.id.RadioLayout2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                untilNextWorkdayRadio.performClick();
            }
        });

        bodyView.findViewById(R.id.RadioLayout3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                neverEndsRadio.performClick();
            }
        });

        // The three options are kept mutually exclusive by hand: checking any one unchecks the
        // other two. Unchecking makes no further change, so the listeners don't call each other in
        // a cycle.
        setEndTimeRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    untilNextWorkdayRadio.setChecked(false);
                    neverEndsRadio.setChecked(false);
                }
            }
        });

        untilNextWorkdayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    setEndTimeRadio.setChecked(false);
                    neverEndsRadio.setChecked(false);
                }
            }
        });

        neverEndsRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    untilNextWorkdayRadio.setChecked(false);
                    setEndTimeRadio.setChecked(false);
                }
            }
        });

        // Each optional section is shown only when its feature setting is on, and stays hidden
        // when the setting is absent.
        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeaturePresenceUntilNextWorkingDay, false)) {
            bodyView.findViewById(R.id.RadioLayout2).setVisibility(View.GONE);
        } else {
            bodyView.findViewById(R.id.RadioLayout2).setVisibility(View.VISIBLE);
        }


        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureAvailabilityOverride, false)) {
            bodyView.findViewById(R.id.availability_header).setVisibility(View.GONE);
            bodyView.findViewById(R.id.availability_layout).setVisibility(View.GONE);
        } else {
            bodyView.findViewById(R.id.availability_header).setVisibility(View.VISIBLE);
            bodyView.findViewById(R.id.availability_layout).setVisibility(View.VISIBLE);
        }

        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureDiversion, false)) {
            bodyView.findViewById(R.id.call_diverstion_header).setVisibility(View.GONE);
            bodyView.findViewById(R.id.diversion_number_layout).setVisibility(View.GONE);
        } else {
            bodyView.findViewById(R.id.call_diverstion_header).setVisibility(View.VISIBLE);
            bodyView.findViewById(R.id.diversion_number_layout).setVisibility(View.VISIBLE);
        }

        this.diversionSpinner = (Spinner) bodyView.findViewById(R.id.diversion_options_spinner);
        this.availabilitySpinner = (Spinner) bodyView.findViewById(R.id.availability_spinner);

        this.activitySpinner = (Spinner) bodyView.findViewById(R.id.activity_spinner);
        // The adapter lists the configured activities; a preset id is turned into a position,
        // which falls back to the first entry when no activity matches.
        final ActivitySpinnerAdapter adapter = new ActivitySpinnerAdapter(getActivity(),
                android.R.layout.simple_spinner_item,
                UserConfigManager.getInstance().getActivities());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        activitySpinner.setAdapter(adapter);
        if (!TextUtils.isEmpty(activityId)) {
            activitySpinner.setSelection(adapter.findPositionById(activityId));
        }

        // Picking an activity other than the preset one clears the preset and moves the
        // availability spinner to that activity's default: enabled gives 0, disabled gives 1.
        // Callbacks that arrive while the spinner has no selected view are skipped.
        activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (activitySpinner.getSelectedView() != null) {
                    UserActivity act = (UserActivity) activitySpinner.getAdapter().getItem(position);
                    //If another activity was picked, unset the preset activity id and preselect the activity's default availability
                    if (!TextUtils.equals(activityId, act.getId())) {
                        activityId = null;
                        if (act.isEnabled()) {
                            availabilitySpinner.setSelection(0);
                        } else
                            availabilitySpinner.setSelection(1);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // When no preset remains or the chosen position differs from the preset availability, the
        // preset id is cleared and the selected activity's icon is redrawn green for 0 or red for
        // 1. While the preset still holds and the default position is chosen, the icon drawn by
        // the adapter is left as it is.
        availabilitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                if (activitySpinner != null && activitySpinner.getSelectedView() != null) {
                    int defaultAvailabilityPosition = availability ? 0 : 1;
                    //Unset the preset activity id and show the chosen availability on the selected activity
                    if (activityId == null || position != defaultAvailabilityPosition) {
                        activityId = null;
                        TextView text = (TextView) activitySpinner.getSelectedView().findViewById(R.id.text1);
                        CircleImageView circleImageView = (CircleImageView) activitySpinner.getSelectedView().findViewById(R.id.image1);
                        circleImageView.setVisibility(View.VISIBLE);
                        if (position == 0) {
                            circleImageView.setImageResource(R.drawable.ic_presence_green);
                        } else if (position == 1) {
                            circleImageView.setImageResource(R.drawable.ic_presence_red);
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Options 0 and 1 hide and disable the number field and always allow done; option 2 shows
        // it and allows done only for a valid phone number.
        diversionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    diversionNumberEdit.setEnabled(false);
                    diversionNumberEdit.setVisibility(View.GONE);
                    setDoneEnabled(true);
                } else if (position == 1) {
                    diversionNumberEdit.setEnabled(false);
                    diversionNumberEdit.setVisibility(View.GONE);
                    setDoneEnabled(true);
                } else if (position == 2) {
                    diversionNumberEdit.setEnabled(true);
                    diversionNumberEdit.setVisibility(View.VISIBLE);
                    if (AppUtils.isValidPhoneNumber(diversionNumberEdit.getText().toString()))
                        setDoneEnabled(true);
                    else
                        setDoneEnabled(false);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

		// Initial availability from the arguments, applied after the listeners above are attached.
		if (this.availability) {
            this.availabilitySpinner.setSelection(0);
        } else {
            this.availabilitySpinner.setSelection(1);
        }

        // The number field is looked up before the fetch starts, because the fetch result writes
        // into it.
        this.diversionNumberEdit = (EditText) bodyView.findViewById(R.id.diversion_number_edittext);
        loadSavedDiversionNumber();
        // Strips phone formatting as the user types. When stripping changed the text, setText runs
        // this watcher again with the stripped text, which then matches and ends the recursion,
        // and the cursor is moved to the end. Done follows the number's validity on every change.
        diversionNumberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
                String str = s.toString();
                if (!TextUtils.isEmpty(str)) {
                    str = AppUtils.stripPhoneFormatting(str);
                    if (!TextUtils.equals(str, s.toString())) {
                        diversionNumberEdit.setText(str);
                        diversionNumberEdit.setSelection(str.length());
                    }
				}
				setDoneEnabled(AppUtils.isValidPhoneNumber(str));
			}
		});

        // With contacts presence active, the diversion section is hidden even when the diversion
        // feature is on.
        if (contactsPresenceActive) {
            bodyView.findViewById(R.id.diversion_number_layout).setVisibility(View.GONE);
            bodyView.findViewById(R.id.call_diverstion_header).setVisibility(View.GONE);
        }

        return bodyView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	/**
	 * On start
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		// getDialog is null when the fragment is not shown as a dialog; then no window animation
		// is set.
		if(getDialog() == null)
			return;
		getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
	}

	/**
	 * Adapter showing activities with their availability icon
	 */
	public class ActivitySpinnerAdapter extends ArrayAdapter<UserActivity> {

        /**
         * Own copy of the activities, read by getItem; the base adapter holds a second copy in the
         * same order, so positions agree between getItem and super.getItem.
         */
        private final ArrayList<UserActivity> activities;

        /**
         * The base constructor gets no objects and they are added afterwards, so both lists are
         * filled from the same collection.
         */
        public ActivitySpinnerAdapter(Context context, int resource, Collection<UserActivity> objects) {
            super(context, resource);
            activities = new ArrayList<>(objects);
            addAll(new LinkedList(objects));
        }

        @Override
        public UserActivity getItem(int position) {
            // Returns null only for an empty adapter; an out-of-range position on a non-empty list
            // throws.
            if (getCount() > 0)
                return activities.get(position);
            else
                return null;
        }

        /**
         * Linear search by id that returns 0, the first entry, when nothing matches; the id must
         * be non-null.
         */
        public int findPositionById(String id) {
            for (int i=0;i<getCount();i++) {
                if (id.equals(getItem(i).getId())) {
                    return i;
                }
            }
            return 0;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            UserActivity userActivity = super.getItem(position);

            // The NO_ACTIVITY_SET entry always gets a freshly inflated row even when a recycled
            // view is offered, because that entry never sets the icon and would otherwise keep the
            // icon of the recycled row.
            if ( (userActivity != null) && (convertView == null || "NO_ACTIVITY_SET".equals(userActivity.getId()))) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);
            }

            // Show the activity name
            if (userActivity != null)
                ((TextView) convertView.findViewById(R.id.text1)).setText(userActivity.getName());
            // Only real activities get the availability icon: green when enabled, red otherwise.
            if ((userActivity != null) && !"NO_ACTIVITY_SET".equals(userActivity.getId())) {
                CircleImageView circleImageView = (CircleImageView) convertView.findViewById(R.id.image1);
                circleImageView.setVisibility(View.VISIBLE);
                if (userActivity.isEnabled()) {
                    circleImageView.setImageResource(R.drawable.ic_presence_green);
                } else {
                    circleImageView.setImageResource(R.drawable.ic_presence_red);
                }
            }

            //Pad 10dp on left, top and bottom
            int px = (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
            // 10dp is converted to pixels for the display density, for example 20 px at density
            // 2.0; the existing right padding is kept.
            convertView.setPadding(px, px, convertView.getPaddingRight(), px);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Unlike the drop-down rows, the selected view always shows the availability icon and
            // hides the secondary text line.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);
            }

            UserActivity userActivity = super.getItem(position);

            // Show the activity name and its availability icon
            ((TextView) convertView.findViewById(R.id.text1)).setText(userActivity.getName());
 
            CircleImageView circleImageView = (CircleImageView) convertView.findViewById(R.id.image1);
            circleImageView.setVisibility(View.VISIBLE);
            if (userActivity.isEnabled()) {
                circleImageView.setImageResource(R.drawable.ic_presence_green);
            } else if (!userActivity.isEnabled()) {
                circleImageView.setImageResource(R.drawable.ic_presence_red);
            }

            convertView.findViewById(androidx.core.R.id.text2).setVisibility(View.GONE);

            return convertView;
        }
    }

}
