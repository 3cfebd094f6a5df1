/*
 * Exposes a LiveData holding a cursor over the contacts provider's history rows for one contact,
 * latest start time first, and requeries whenever that history URI changes. Callers call setArgs
 * with the bundle and then getContactEvents, which creates the LiveData and runs the first query;
 * loadContactEvents posts into that LiveData, so it must not run before getContactEvents. The
 * observer registered in the constructor reruns the query with the stored bundle on each change
 * until onCleared unregisters it.
 */
package app.event.ui;

import android.app.Application;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.providers.ContactsProvider;

import logging.Logger2;

public class ContactEventsViewModel extends AndroidViewModel {

    private MutableLiveData<Cursor> contactEvents;
    private Bundle args;

    private Handler handler = new Handler(Looper.getMainLooper());
    private ContentObserver observer =  new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange, final Uri uri) {

            Logger2.d("amk", "onChange Called for " + uri.toString());
            EvrizoApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // Reads args when the change arrives, so a later setArgs changes which contact
                    // is requeried; a null bundle makes the reload a no-op.
                    loadContactEvents(args);
                }
            });
        }
    };

    public ContactEventsViewModel(Application application) {
        super(application);

        // Passing true also reports changes to URIs beneath the history URI.
        EvrizoApplication.getInstance().getContentResolver().registerContentObserver(ContactsProvider.HISTORY_URI, true, observer);
    }

    public void loadContactEvents(Bundle arguments) {
        if(arguments == null)
            return;

        ContentResolver contentResolver = EvrizoApplication.getInstance().getContentResolver();
        // The bundle's "contact.id" string is bound to the contactId placeholder; all columns are
        // returned, sorted by startTime descending.
        Cursor cursor = contentResolver.query(ContactsProvider.HISTORY_URI, null, "contactId = ?",
                new String[] { arguments.getString("contact.id")}, "startTime desc");
        // postValue lets this run from any thread; observers receive the new cursor on the main
        // thread.
        contactEvents.postValue(cursor);
    }

    public MutableLiveData<Cursor> getContactEvents() {
        // Created only on the first call, which also runs the first query with the current args.
        if (contactEvents == null) {
            contactEvents = new MutableLiveData<Cursor>();
            loadContactEvents(args);
        }
        return contactEvents;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }

    @Override
    protected void onCleared() {
        super.onCleared();

        EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(observer);
    }
}
