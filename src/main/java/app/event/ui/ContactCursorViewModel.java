package app.event.ui;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.providers.ContactsProvider;

import app.task.AsyncExecutor;

/**
 * Backs the details of a number that is no contact of the app: the device contact that has the
 * number (PhoneLookup) and the history rows of the number, newest first. The number comes from the
 * "number" argument.
 */
public class ContactCursorViewModel extends AndroidViewModel {

    private final MutableLiveData<Cursor> phoneLookup = new MutableLiveData<>();
    private final MutableLiveData<Cursor> contacts = new MutableLiveData<>();
    private Bundle arguments;

    public ContactCursorViewModel(Application application) {
        super(application);
    }

    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public MutableLiveData<Cursor> getPhoneLookup() {
        return phoneLookup;
    }

    public MutableLiveData<Cursor> getContacts() {
        return contacts;
    }

    /**
     * Runs both queries off the main thread and posts their cursors. Without a number nothing is
     * queried, and neither LiveData gets a value.
     */
    public void reloadContacts() {
        final String number = arguments != null ? arguments.getString("number") : null;
        if (TextUtils.isEmpty(number)) {
            return;
        }
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                ContentResolver resolver = getApplication().getContentResolver();
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                phoneLookup.postValue(resolver.query(lookupUri, new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY,
                        ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup.PHOTO_URI}, null, null, null));
                contacts.postValue(resolver.query(ContactsProvider.HISTORY_URI, null, "number = ?",
                        new String[]{number}, "startTime desc"));
            }
        });
    }
}
