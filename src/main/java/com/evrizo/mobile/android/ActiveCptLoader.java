/*
 * Collects the localCpt value of every row in the IM sessions table whose active flag is 1 and
 * hands the list to a callback. The provider query runs on a new thread, so the callback also runs
 * on that thread rather than on the caller's.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.database.Cursor;

import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;

public class ActiveCptLoader {


    interface ActiveCptCallback {
        void onLoaded(ArrayList<String> activeCpts);
    }

    /**
     * The thread and cursor are not cancelled, so the callback always fires, with an empty list
     * when no session is active.
     */
    public static void load(final Context context, final ActiveCptCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<String> cpts = new ArrayList<String>();

                final Cursor c = context.getContentResolver().query(ContactsProvider.IM_SESSIONS_URI, new String[]{"localCpt"}, "active=1", null, null);

                // A zero count skips reading, yet the cursor is still closed and the empty list is
                // delivered.
                if (c.getCount() > 0) {
                    if (c.moveToFirst()) {
                        cpts.add(c.getString(c.getColumnIndex("localCpt")));

                        while (c.moveToNext()) {
                            cpts.add(c.getString(c.getColumnIndex("localCpt")));
                        }
                    }
                }

                c.close();

                callback.onLoaded(cpts);
            }
        }).start();
    }
}
