package com.belrazo.binder.ui.task;

import android.os.AsyncTask;

import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.property.Photo;

/**
 * Reads a contact file (vCard) in the background: the first card of the file at the path given
 * to execute. For a large file the card's photos are dropped, so the screen does not decode big
 * pictures. The callback hears only of success; a file that cannot be read is logged.
 */
public class ContactFileLoadTask extends AsyncTask<String, Void, VCard> {
    private static final String TAG = "ContactFileLoadTask";
    private final boolean largeFile;
    private final CallBack callBack;

    public ContactFileLoadTask(boolean largeFile, CallBack callBack) {
        this.largeFile = largeFile;
        this.callBack = callBack;
    }

    @Override
    protected VCard doInBackground(String... paths) {
        try {
            VCard vCard = Ezvcard.parse(new File(paths[0]).toPath()).first();
            if (vCard != null && largeFile) {
                vCard.removeProperties(Photo.class);
            }
            return vCard;
        } catch (IOException e) {
            Log.e(TAG, "cannot read {}", paths[0], e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(VCard vCard) {
        if (vCard != null && callBack != null) {
            callBack.onLoadSuccess(vCard);
        }
    }

    public interface CallBack {
        void onLoadSuccess(VCard vCard);
    }
}
