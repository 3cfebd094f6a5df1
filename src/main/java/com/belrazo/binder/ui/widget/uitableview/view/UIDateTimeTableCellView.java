/*
 * Cell that holds a Date and shows it on a date button and a time button. Tapping a button opens a
 * picker dialog seeded from the stored date. The picked value is merged back into that date, the
 * button label is refreshed, and an optional listener is told. The date must be set, for example
 * through setTimeInMillis, before a picker opens or reports a value, because Calendar.setTime
 * throws on null. The context must be a FragmentActivity, and the host should call onResume so
 * that dialogs the fragment manager restores report back to this cell again. setMinDateTime limits
 * how early a value can be picked.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.app.Activity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;
import androidx.fragment.app.FragmentActivity;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.RadialPickerLayout;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import com.belrazo.binder.ui.util.DateFormatUtil;

import java.util.Calendar;
import java.util.Date;

public class UIDateTimeTableCellView extends AbsUITableCellView implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {
    private TextView titleView;
    private TextView dateView;
    private TextView timeView;
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;

    private Activity activity;
    private Date date;
    private OnTimeSetListener onTimeSetListener;
    private OnDateSetListener onDateSetListener;

    public UIDateTimeTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        // The context must be an Activity, and the dialogs later also cast it to FragmentActivity.
        activity = (Activity) context;
    }

    private void showDatePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar.MONTH is zero-based (January is 0), and the picker receives it unchanged.
        // Calendar.DATE is the day of the month.
        datePickerDialog.initialize(this, calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        // This tag must match the lookup in onResume, or a restored dialog will not be
        // reconnected.
        datePickerDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "Datepickerdialog");
    }

    private void showTimePicker() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        timePickerDialog.initialize(this, calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE), 0, true);
        // The dialog stays open across a pause, so after it is restored onResume has to attach
        // this cell as its listener again.
        timePickerDialog.dismissOnPause(false);
        // Hours step by 1 and minutes by 5, so the dialog offers only minutes that are multiples
        // of 5.
        timePickerDialog.setTimeInterval(1, 5);
        timePickerDialog.setAccentColor(OrgBranding.getInstance().getBrandingColor());
        timePickerDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "Timepickerdialog");
    }

    public Date getDate() {
        return date;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_date_time;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();

        titleView = (TextView) findViewById(R.id.title);
        dateView = (TextView) findViewById(R.id.btn_date);
        dateView.setOnClickListener(this);
        timeView = (TextView) findViewById(R.id.btn_time);
        timeView.setOnClickListener(this);

        datePickerDialog = new DatePickerDialog();
        timePickerDialog = new TimePickerDialog();
    }

    @Override
    public void onClick(View v) {
        // This replaces the base onClick. Taps on the cell itself have an id that matches neither
        // button, so they do nothing here and onCellClickListener is not called.
        int viewId = v.getId();
        if (viewId == R.id.btn_date) {
            showDatePicker();
        } else if (viewId == R.id.btn_time) {
            showTimePicker();
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        // Starts from the stored date so the time of day is kept and only the year, month and day
        // change.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(year, monthOfYear, dayOfMonth);
        date = calendar.getTime();

        if (dateView != null) {
            // true adds the abbreviated weekday, for example "Tue, Mar 4, 2025" rather than "Mar
            // 4, 2025".
            setDateInMillis(calendar.getTimeInMillis(), true);
        }
        if (onDateSetListener != null) {
            onDateSetListener.onDateSet(year, monthOfYear, dayOfMonth);
        }
    }

    public void onResume() {
        // These are the dialogs the fragment manager restored, which are different objects from
        // the fields created in initChildViews, so their callbacks are set again here.
        DatePickerDialog dpd = (DatePickerDialog)
                ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(
                        "Datepickerdialog");
        TimePickerDialog tpd = (TimePickerDialog)
                ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(
                        "Timepickerdialog");

        if (tpd != null) tpd.setOnTimeSetListener(this);
        if (dpd != null)dpd.setOnDateSetListener(this);

    }

    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Rounds any minute that is not a multiple of 5 up to the next one. For example, 7 gives
        // min 1 with remainder 2, so it becomes 10. A minute of 5 stays 5, and 0 is skipped. A
        // minute of 58 rounds to 60, which becomes minute 0 of the next hour. At 23:58 this makes
        // hourOfDay 24. The lenient Calendar rolls that to 00:00 of the next day, while the
        // listener still receives 24.
        if (minute > 0) {
            int min = (minute / 5);
            minute = ((minute % 5) > 0 ? (min + 1) : min) * 5;
            if (minute >= 60) {
                hourOfDay++;
                minute = 0;
            }
        }
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        date = calendar.getTime();

        if (timeView != null) {
            timeView.setText(
                    DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(),
                            DateUtils.FORMAT_SHOW_TIME |
                                    AndroidUtils.getSystemHourFormat(getContext())));
        }

        if (onTimeSetListener != null) {
            onTimeSetListener.onTimeSet(hourOfDay, minute);
        }
    }

    /**
     * Formats only the date label, without changing the stored date. With useAbbreviation the
     * weekday is added in short form.
     */
    public void setDateInMillis(long millis, boolean useAbbreviation) {
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        if (useAbbreviation) {
            flags |= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
        }
        dateView.setText(DateUtils.formatDateTime(getContext(), millis, flags));
    }

    @Override
    public void setEnabled(boolean state) {
        super.setEnabled(state);
        titleView.setEnabled(state);
        dateView.setEnabled(state);
        timeView.setEnabled(state);
    }

    public void setMinDateTime(Date dateMin) {
        // A null minimum is ignored and leaves any earlier limits in place.
        if (dateMin == null) {
            return;
        }
        Calendar minDateCal = Calendar.getInstance();
        minDateCal.setTime(dateMin);
        Calendar minTimeCal = Calendar.getInstance();
        minTimeCal.setTime(dateMin);
        if (datePickerDialog != null) datePickerDialog.setMinDate(minDateCal);

        // The time limit is worked out once, from the date stored at call time. If the user later
        // picks a different day, the limit does not change.
        boolean sameDay = true;
        if (date != null) sameDay = DateFormatUtil.isSameDay(date.getTime(), dateMin.getTime());

        if (timePickerDialog != null) {
            // The earliest time applies only when the stored date is on the same day as the
            // minimum, or when no date is stored yet. On any other day the limit is reset to
            // 00:00:00. For example, with a minimum of today 14:30, a stored date of today limits
            // the time to 14:30, but tomorrow allows any time.
            if (sameDay) {
                timePickerDialog.setMinTime(minTimeCal.get(Calendar.HOUR_OF_DAY),
                        minTimeCal.get(Calendar.MINUTE), minTimeCal.get(Calendar.SECOND));
            } else {
                timePickerDialog.setMinTime(0, 0, 0);
            }
        }
    }

    public void setOnDateSetListener(OnDateSetListener onDateSetListener) {
        this.onDateSetListener = onDateSetListener;
    }

    public void setOnTimeSetListener(OnTimeSetListener onTimeSetListener) {
        this.onTimeSetListener = onTimeSetListener;
    }

    public void setTimeInMillis(long millis) {
        // Same as the two-argument version without the weekday.
        this.setTimeInMillis(millis, false);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    /**
     * Stores the date, refreshes both labels and moves the time picker's start time to match. The
     * date picker needs no update here, because it reads the stored date each time it opens.
     */
    public void setTimeInMillis(long millis, boolean useAbbreviation) {
        date = new Date(millis);

        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_MONTH;
        if (useAbbreviation) {
            flags |= DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_ABBREV_WEEKDAY;
        }
        dateView.setText(DateUtils.formatDateTime(getContext(), millis, flags));
        timeView.setText(DateUtils.formatDateTime(getContext(), millis,
                DateUtils.FORMAT_SHOW_TIME | AndroidUtils.getSystemHourFormat(getContext())));
        if (timePickerDialog != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            timePickerDialog.setStartTime(calendar.get(Calendar.HOUR_OF_DAY),
                    calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND));
        }

    }

    public void setTitle(int title) {
        this.titleView.setText(title);
    }

    /**
     * month is zero-based, as the picker reports it.
     */
    public interface OnDateSetListener {
        public void onDateSet(int year, int month, int day);
    }

    public interface OnTimeSetListener {
        public void onTimeSet(int hour, int minute);
    }
}
