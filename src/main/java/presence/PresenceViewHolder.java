/*
 * Binds one user-activity row in a RecyclerView and passes itself to the binding as its view
 * model, exposing a description flag and a presence icon. Its two update methods build an Intent
 * with the activity id, an end value and the current enabled flag. The Intent is handed directly
 * to the presence manager, and then the hosting activity is finished. sendAvailability uses a
 * fixed end value, while showTimePicker chains a date dialog into a time dialog and sends the
 * chosen local moment formatted as UTC ISO text.
 */
package presence;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;

import app.ui.binding.UserActivityBinding;

import logging.Logger2;

import java.util.Calendar;

public class PresenceViewHolder extends RecyclerView.ViewHolder {
    private AppCompatActivity activity;
    /**
     * Recreated on each showTimePicker call, then filled in by the date listener and then the time
     * listener, in that order.
     */
    private Calendar calendar;
    private UserActivityBinding presenceItem;
    /**
     * Built before the date dialog is shown so that the date listener can open it; replaced on
     * every showTimePicker call.
     */
    private TimePickerDialog timePicker;

    public PresenceViewHolder(UserActivityBinding userActivityBinding, AppCompatActivity appCompatActivity) {
        super(userActivityBinding.getRoot());
        this.presenceItem = userActivityBinding;
        this.activity = appCompatActivity;
    }

    /**
     * Must run before the other getters, which all read the user back from the binding.
     */
    public void bindActivity(UserActivity userActivity) {
        this.presenceItem.setUser(userActivity);
        this.presenceItem.setViewModel(this);
    }

    public String getSubtitle() {
        return "";
    }

    public boolean hasDescription() {
        // True only when the activity text is non-null and non-empty.
        return !TextUtils.isEmpty(this.presenceItem.getUser().getActivityText());
    }

    public Drawable getPresenceIcon() {
        // Green icon for an enabled activity, red otherwise.
        if (this.presenceItem.getUser().isEnabled()) {
            return androidx.core.content.ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.ic_presence_green);
        }
        return androidx.core.content.ContextCompat.getDrawable(this.itemView.getContext(), R.drawable.ic_presence_red);
    }

    public void sendAvailability() {
        Intent intent = new Intent(PersonalPresenceManager.updatePresenceAction);
        intent.putExtra("set_act", this.presenceItem.getUser().getId());
        // Sends the literal "never" where the timed path sends a formatted date.
        intent.putExtra("set_timed", "never");
        intent.putExtra("set_availability", this.presenceItem.getUser().isEnabled());
        intent.setPackage("com.evrizo.mobile.android.tele2latvia");
        // The intent is not broadcast; it goes straight to the manager, and the screen closes
        // right after.
        PersonalPresenceManager.getInstance().updatePresenceFromIntent(intent);
        this.activity.finish();
    }

    public void showTimePicker() {
        Logger2.logEvent("click", "timed");
        this.calendar = Calendar.getInstance();
        // The time picker is shown after a date has been chosen in the date picker below
        this.timePicker = new TimePickerDialog(this.activity, new TimePickerDialog.OnTimeSetListener() {
            public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                // Seconds are zeroed, so picking 14:30 gives 14:30:00 local time on the chosen date.
                PresenceViewHolder.this.calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                PresenceViewHolder.this.calendar.set(Calendar.MINUTE, minute);
                PresenceViewHolder.this.calendar.set(Calendar.SECOND, 0);
                Intent intent = new Intent(PersonalPresenceManager.updatePresenceAction);
                intent.putExtra("set_act", PresenceViewHolder.this.presenceItem.getUser().getId());
                intent.putExtra("set_timed", AppUtils.formatUtcIso(PresenceViewHolder.this.calendar.getTime()));
                intent.putExtra("set_availability", PresenceViewHolder.this.presenceItem.getUser().isEnabled());
                intent.setPackage("com.evrizo.mobile.android.tele2latvia");
                PersonalPresenceManager.getInstance().updatePresenceFromIntent(intent);
                PresenceViewHolder.this.activity.finish();
            }
        }, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), DateFormat.is24HourFormat(this.activity));
        DatePickerDialog datePickerDialog = new DatePickerDialog(this.activity);
        datePickerDialog.setOnDateSetListener(new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // Month is zero-based in both the dialog and Calendar, so it is passed on
                // unchanged. Cancelling either dialog sends no update, because only the set
                // listeners send.
                PresenceViewHolder.this.calendar.set(year, month, dayOfMonth);
                PresenceViewHolder.this.timePicker.show();
            }
        });
        datePickerDialog.show();
    }
}
