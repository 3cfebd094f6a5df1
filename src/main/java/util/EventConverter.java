package util;

import android.os.Parcel;
import android.os.Parcelable;

import com.evrizo.mobile.android.rx.services.events.model.Event;

/**
 * Hands an event to a screen that edits it (EventListFragment opening CreateEventDialog): the
 * screen gets a copy made through a Parcel, so its edits do not change the event the list shows
 * until the list is reloaded.
 */
public final class EventConverter {
    private EventConverter() {
    }

    public static Parcelable convert(Event event) {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(event, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(Event.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }
}
