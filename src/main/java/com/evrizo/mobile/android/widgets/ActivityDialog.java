/*
 * Lets the user pick one of the activities passed in the "acts" extra and then choose whether it
 * should end, across two chained managed dialogs, and hands the result to PersonalPresenceManager.
 * onCreate loads the list, queries the personal presence rows and shows dialog 1. Its adapter
 * marks the activity whose id matches the data1 column of the type-5 row. Choosing an item, in the
 * dialog or in the list, stores selectedActivity and shows dialog 2. There the radio buttons
 * toggle endTimeEnabled and the date and time pickers write into the shared calendar. OK builds an
 * update intent from selectedActivity and that state, then finishes the activity.
 */
package com.evrizo.mobile.android.widgets;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;

import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;
import java.util.Calendar;

import app.call.ui.UiUtils;

public class ActivityDialog extends ListActivity implements DatePicker.OnDateChangedListener,
        TimePicker.OnTimeChangedListener
{
    /**
     * Row model for the list adapter: checked adds a check mark on the right, and iconResId is the
     * drawable on the left, where 0 means none.
     */
    class ActivityDialogItem
    {
        boolean checked;
        int iconResId;
    }

    class ActivityDialogSelectableItem extends ActivityDialogItem
    {
        UserActivity activity;
        
        /**
         * ArrayAdapter fills each row's text from toString, so this is what puts the activity name
         * on the row.
         */
        public String toString()
        {
            return activity.getName();
        }
    }

    /**
     * Personal presence rows, where the type-5 row's data1 holds the current activity id; it is a
     * managed cursor, so it follows the activity's lifecycle.
     */
    private Cursor cursor;
    /**
     * End time sent when endTimeEnabled is set; only onDateChanged and onTimeChanged change it,
     * field by field, so any field they do not set keeps its value from construction.
     */
    private Calendar calendar;
    /**
     * True while the end-time radio button is chosen; decides whether OK sends a timestamp or
     * "never".
     */
    private boolean endTimeEnabled;
    /**
     * Dialog 2, kept once built so the picker callbacks, the radio handlers and onPrepareDialog
     * can retitle it.
     */
    private Dialog dialog;
    private ArrayList<ActivityDialogItem> items;
    private ActivityDialogAdapter adapter;
    private ArrayList<UserActivity> activities;
    /**
     * Activity chosen in dialog 1; dialog 2 reads its name, id and enabled flag, and it is saved
     * across recreation under "selected_act".
     */
    protected UserActivity selectedActivity;

    public ActivityDialog()
    {
        this.items = new ArrayList<ActivityDialogItem>();
        this.adapter = null;
        this.calendar = Calendar.getInstance();
        this.activities = new ArrayList<UserActivity>();
    }

    class ActivityDialogAdapter extends ArrayAdapter<ActivityDialogItem>
    {
        private ArrayList<ActivityDialogItem> items;

        public ActivityDialogAdapter(Context context, int textViewResourceId,
                ArrayList<ActivityDialogItem> items)
        {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Keeps ArrayAdapter's own text binding (the item's toString) and only adds the
            // compound drawables.
            View view = super.getView(position, convertView, parent);
            TextView tv = (TextView) view.findViewById(android.R.id.text1);
            int resid = items.get(position).checked ? R.drawable.ic_check_normal_light : 0;
            tv.setCompoundDrawablesWithIntrinsicBounds(items.get(position).iconResId, 0, resid, 0);
            // Converts 5dp to pixels with rounding: at density 2.0 this is 2.0*5+0.5 = 10.5, which
            // the cast truncates to 10 px.
            tv.setCompoundDrawablePadding((int) (getResources().getDisplayMetrics().density * 5.0f + 0.5f));

            return view;
        }
    }

    @Override
    public void onBackPressed()
    {
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        outState.putParcelable("selected_act", selectedActivity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Restores the chosen activity so dialog 2, which reads its name and id, still works after
        // the activity is recreated.
        if (savedInstanceState != null)
            selectedActivity = savedInstanceState.getParcelable("selected_act");

        UiUtils.setStatusBarColor(getWindow(), R.color.actionbar_color);

        // Without the "acts" extra the list stays the empty one made in the constructor.
        if (getIntent().hasExtra("acts"))
            this.activities = getIntent().getParcelableArrayListExtra("acts");

        cursor = getContentResolver().query(ContactsProvider.PERSONAL_PRESENCE_URI, null, null,
                null, null);
        startManagingCursor(cursor);

        // Managed dialog: onCreateDialog(1) runs on the first showing, and onPrepareDialog(1) runs
        // before every showing.
        showDialog(1);
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        switch (id) {
        case 1:
            // Fills items before the adapter exists, so the first showing already lists the
            // activities.
            populateItems();

            this.endTimeEnabled = false;
            // The adapter wraps the items list itself, so later populateItems calls refill it in
            // place and notifyDataSetChanged is enough.
            if (adapter == null) {
                adapter = new ActivityDialogAdapter(this, android.R.layout.select_dialog_item,
                        items);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.dialog_set_activity).setAdapter(adapter,
                    new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // which is the row position; it matches items because the adapter is
                            // backed by that list, and every entry populateItems adds is an
                            // ActivityDialogSelectableItem.
                            selectedActivity = ((ActivityDialogSelectableItem) items.get(which)).activity;
                            dialog.dismiss();
                            // Opens the end-time step; onPrepareDialog(2) resets its radio buttons
                            // and pickers first.
                            showDialog(2);
                        }
                    });
            builder.setOnCancelListener(
                    new DialogInterface.OnCancelListener()
                    {

                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                            finish();
                        }
                    });

            return builder.create();
        case 2:
            builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.dialog_set_end_time);

            // The datetime layout supplies the message text, both radio buttons, the
            // LinearLayout01 block shown only with an end time, the time picker and the OK button.
            final View v = LayoutInflater.from(this).inflate(R.layout.datetime,
                    (ViewGroup) this.findViewById(R.id.LinearLayout01));
            TextView tv = (TextView) v.findViewById(R.id.TextView01);
            seekToType(5);
            tv.setText(getString(R.string.dialog_set_end_time_message, selectedActivity.getName()));

            // Each click handler unchecks the other, so they act as one exclusive pair.
            final RadioButton noEndTimeButton = (RadioButton) v.findViewById(R.id.RadioButton02);
            final RadioButton endTimeButton = (RadioButton) v.findViewById(R.id.RadioButton01);
            noEndTimeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    endTimeEnabled = false;
                    endTimeButton.setChecked(false);
                    v.findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
                    // Drops the date-and-time title that was set while an end time was shown.
                    dialog.setTitle(R.string.dialog_set_end_time);
                }
            });
            endTimeButton.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View view)
                {
                    noEndTimeButton.setChecked(false);
                    endTimeEnabled = true;
                    v.findViewById(R.id.LinearLayout01).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.TimePicker01).setSelected(true);
                    // Shows the end time chosen so far as the title; the picker listeners keep it
                    // current from here on.
                    dialog.setTitle(AppUtils.formatDateAndTime(calendar.getTime(),
                            ActivityDialog.this));
                }
            });

            builder.setView(v);

            Button b = (Button) v.findViewById(R.id.OkButton);
            b.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    v.findViewById(R.id.TimePicker01).setSelected(false);

                    // The intent is handed straight to PersonalPresenceManager rather than
                    // broadcast.
                    Intent intent = new Intent(PersonalPresenceManager.updatePresenceAction);
                    intent.putExtra("set_act", selectedActivity.getId());
                    // set_timed carries the end time as a UTC ISO string, or the literal "never"
                    // when no end time is chosen.
                    if (endTimeEnabled)
                        intent.putExtra("set_timed",
                                AppUtils.formatUtcIso(calendar.getTime()));
                    else
                        intent.putExtra("set_timed", "never");
                    // Availability follows the chosen activity's enabled flag, the same flag that
                    // picked its green or red icon.
                    intent.putExtra("set_availability", selectedActivity.isEnabled());
                    v.findViewById(R.id.LinearLayout01).setVisibility(View.GONE);
                    intent.setPackage(getPackageName());
                    PersonalPresenceManager.getInstance().updatePresenceFromIntent(intent);
                    finish();
                    dialog.dismiss();
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener()
            {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    finish();
                }
            });

            // Kept in the field as well as returned, because the listeners and onPrepareDialog
            // reach the dialog through it.
            this.dialog = builder.create();
            return this.dialog;
        }

        return null;
    }

    private void populateItems()
    {
        // Takes the current activity id from the type-5 row's data1; if no row has type 5, the
        // cursor ends after the last row and no id is set.
        UserActivity activity = new UserActivity();
        seekToType(5);
        if (!cursor.isAfterLast())
            activity.setId(cursor.getString(cursor.getColumnIndex("data1")));
        
        if (items == null)
            items = new ArrayList<ActivityDialogItem>();
        else
            items.clear();

        // If the id is still null, the list stays empty after clearing, so dialog 1 shows no
        // activities.
        if (activity.getId() != null) {
            if (activities != null) {
                for (UserActivity a : activities) {
                    ActivityDialogSelectableItem item = new ActivityDialogSelectableItem();
                    item.activity = a;
                    // Only activities whose id equals the stored one get the check mark; several
                    // entries sharing that id would all be checked.
                    if (activity.getId().equals(a.getId()))
                        item.checked = true;

                    if (a.isEnabled())
                        item.iconResId = R.drawable.ic_presence_green;
                    else
                        item.iconResId = R.drawable.ic_presence_red;

                    items.add(item);
                }
            }
        }
    }

    // Moves the cursor to the first row whose "type" column matches the given type.
    private void seekToType(int type)
    {
        // Starts before the first row so each scan begins at the top; when nothing matches, the
        // cursor ends after the last row, which callers test with isAfterLast.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext())
        {
            // The type column is compared as text, so type 5 matches a row whose value reads "5".
            String phoneType = Integer.toString(type);
            String dbType = cursor.getString(cursor.getColumnIndex("type"));
            if (phoneType.equals(dbType))
                break;
        }
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth)
    {
        // DatePicker and Calendar both count months from zero, so the month is copied unchanged.
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        dialog.setTitle(AppUtils.formatDateAndTime(calendar.getTime(), this));
    }

    @Override
    public void onListItemClick(ListView parent, View view, int position, long id)
    {
        // Same path as a click in dialog 1, for clicks on the activity's own list.
        selectedActivity = ((ActivityDialogSelectableItem) items.get(position)).activity;
        showDialog(2);
    }

    @Override
    public void onPrepareDialog(int id, Dialog d)
    {
        switch (id)
        {
        case 1:
            // Refills the list on each reshowing so the check mark follows the activity stored at
            // that moment.
            populateItems();
            adapter.notifyDataSetChanged();
        break;
        case 2:
            final RadioButton noEndTimeButton = (RadioButton)d.findViewById(R.id.RadioButton02);
            final RadioButton endTimeButton = (RadioButton)d.findViewById(R.id.RadioButton01);
            // Every showing starts with the no-end-time option selected.
            noEndTimeButton.setChecked(true);
            endTimeButton.setChecked(false);
            
            // A local calendar: the pickers start at the current date and time, while the field
            // calendar only gets the values the user changes.
            final Calendar calendar = Calendar.getInstance();
            
            DatePicker dp = (DatePicker)d.findViewById(R.id.DatePicker01);
            // Passing this as the listener routes date changes to onDateChanged.
            dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH), this);
            
            TimePicker tp = (TimePicker)d.findViewById(R.id.TimePicker01);
            // Follows the device's 12- or 24-hour setting.
            tp.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getApplicationContext()));
            tp.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
            tp.setCurrentMinute(calendar.get(Calendar.MINUTE));
            tp.setOnTimeChangedListener(this);
            
            TextView tv = (TextView)d.findViewById(R.id.SetTime).findViewById(R.id.TextView01);
            tv.setText(getString(R.string.dialog_set_end_time_message, selectedActivity.getName()));
            // Resets a title that the pickers or the end-time button may have changed during an
            // earlier showing.
            dialog.setTitle(R.string.dialog_set_end_time);
        break;
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
    {
        // Only hour and minute are set here; the date part comes from onDateChanged.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);

        dialog.setTitle(AppUtils.formatDateAndTime(calendar.getTime(), this));
    }
}
