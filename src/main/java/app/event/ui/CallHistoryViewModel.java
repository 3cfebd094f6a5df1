/*
 * Loads call-history rows from content providers on a background executor, turns each cursor row
 * into a CallLogItem and publishes the list through a LiveData that getHistory creates.
 * fetchHistory takes a query type and an optional contact filter from a Bundle. queryHistory then
 * picks the provider URI and extends the selection by type and by whether the voicemail menu item
 * is visible. A ContentObserver, attached by registerObserver and detached by unregisterObserver
 * or onCleared, reruns fetchHistory with the Bundle stored by setExtras. getHistory must run
 * before fetchHistory, or fetches do nothing.
 */
package app.event.ui;

import android.app.Application;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.util.ArrayList;

import app.task.AsyncExecutor;
import app.calllog.CallLogItem;
import logging.Logger2;

public class CallHistoryViewModel extends AndroidViewModel {
  /** The history lists the newest item first. */
  private static final String NEWEST_FIRST = "startTime DESC, _id DESC";
  /**
   * Passed to the ContentObserver so its onChange callbacks are delivered on the main thread.
   */
  private final Handler handler = new Handler(Looper.getMainLooper());
  /**
   * Null until getHistory runs, and fetchHistory returns without querying while it is null;
   * written from the executor thread with postValue.
   */
  private MutableLiveData<ArrayList<CallLogItem>> history;
  /**
   * Bundle the observer hands to fetchHistory on each change; null means uriType with no contact
   * filter.
   */
  private Bundle extras;
  /**
   * Query type used when the Bundle has no uri_type key: 20 reads missed calls, 21 the inbox URIs,
   * anything else the full history.
   */
  private int uriType;
  /**
   * Read only for type 21, where true selects VOICEMAILS_URI before the menu check is made.
   */
  private boolean filterEnabled = false;

  private final ContentObserver contentObserver = new ContentObserver(handler) {
    @Override
    public void onChange(boolean selfChange, Uri uri) {
      Logger2.debug("ComHistListFragmentViewModel", "onChange Called for *!*!*!*!*!*" + uri + " , selfChange:" + selfChange);
      // Any change reloads the whole list with the last stored extras rather than updating single
      // rows.
      EvrizoApplication.runOnMainThread(new Runnable() {
        @Override
        public void run() {
          fetchHistory(extras);
        }
      });
    }
  };

  public CallHistoryViewModel(Application application) {
    super(application);
  }

  /**
   * Maps each cursor row to a CallLogItem in cursor order. A null cursor skips the loop body and
   * yields an empty list, and a cursor with no rows returns an empty list at the first check. Once
   * rows are read, the finally block closes the cursor even if a conversion throws.
   */
  private ArrayList<CallLogItem> readHistory(Cursor cursor) {

    if (cursor != null && !cursor.moveToFirst()) {
      return (new ArrayList<CallLogItem>());
    }
    ArrayList<CallLogItem> list = new ArrayList<CallLogItem>();
    try {
      do {
        if (cursor != null) {
          CallLogItem callLogItem = new CallLogItem();
          callLogItem.setId(AppUtils.getStringColumn(cursor, "itemId"));
          // Enum.valueOf needs itemType to spell a CallType constant exactly; any other value,
          // null included, throws and aborts the whole read.
          callLogItem.setType(CommunicationHistoryProvider.CallType.valueOf(AppUtils.getStringColumn(cursor, "itemType")));
          callLogItem.setContactId(AppUtils.getStringColumn(cursor, "contactId"));
          callLogItem.setCallItemId(AppUtils.getStringColumn(cursor, "data2"));
          callLogItem.setClick2CallUri(AppUtils.getStringColumn(cursor, "data6"));
          callLogItem.setIsSeen("true".equals(AppUtils.getStringColumn(cursor, "isSeen")));
          String name = AppUtils.getStringColumn(cursor, "displayName");
          String number = AppUtils.getStringColumn(cursor, "number");
          // Blank names or the literal text null fall back to the number, then to the
          // hidden-number string; e.g. displayName "null" with number "1234" shows "1234", and
          // both empty shows the hidden_number resource.
          if (TextUtils.isEmpty(name) || TextUtils.equals("null", name)) {
            if (!TextUtils.isEmpty(number)) {
              name = number;
            } else {
              name = EvrizoApplication.getInstance().getString(R.string.hidden_number);
            }
          }
          callLogItem.setName(name);
          callLogItem.setNumber(number);
          callLogItem.setPresenceActId(AppUtils.getStringColumn(cursor, "act_id"));
          callLogItem.setInCall("1".equals(AppUtils.getStringColumn(cursor, "incall")));
          callLogItem.setIsPresenceAvailable("1".equals(AppUtils.getStringColumn(cursor, "avail")));
          callLogItem.setStartTime(AppUtils.getStringColumn(cursor, "startTime"));
          callLogItem.setUrl(AppUtils.getStringColumn(cursor, "data4"));
          String caps = AppUtils.getStringColumn(cursor, "caps");
          // Capabilities are substring matches on one text column, so caps "SMS,MESSAGE" enables
          // both chat and SMS, and an empty value clears both.
          if (!TextUtils.isEmpty(caps)) {
            callLogItem.setCapChat(caps.contains("MESSAGE"));
            callLogItem.setCapSms(caps.contains("SMS"));
          } else {
            callLogItem.setCapChat(false);
            callLogItem.setCapSms(false);
          }
          String isCollaboration = AppUtils.getStringColumn(cursor, "collaboration");
          // With collaboration equal to 1 these flags are only ever set to true, so a missing
          // marker in caps leaves that flag as CallLogItem already holds it.
          if (!TextUtils.isEmpty(isCollaboration) && TextUtils.equals("1", isCollaboration)) {
            callLogItem.setLicenseCollaboration(true);

            String pCaps = AppUtils.getStringColumn(cursor, "caps");
            if (!TextUtils.isEmpty(pCaps)) {
              if (pCaps.contains("FULL_COLLABORATION")) {
                callLogItem.setCapCollaboration(true);
              }
              if (pCaps.contains("PARTIAL_COLLABORATION")) {
                callLogItem.setCapPartialCollaboration(true);
              }
            }

          } else {
            callLogItem.setCapCollaboration(false);
            callLogItem.setCapPartialCollaboration(false);
          }
          // Boolean.parseBoolean gives true only for "true" in any letter case and false for null.
          callLogItem.setPlayed(Boolean.parseBoolean(AppUtils.getStringColumn(cursor, "data5")));

          list.add(callLogItem);
        }
      } while (cursor != null && cursor.moveToNext());
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }
    return list;
  }

  /**
   * The lock covers only the hand-off to AsyncExecutor; the provider query runs later on another
   * thread, which is why results go out with postValue. The caller's selection is extended with
   * AND, so its ? placeholders still line up with selectionArgs.
   */
  private synchronized void queryHistory(final int type, final String selection, final String[] selectionArgs) {
    AsyncExecutor.execute(new Runnable() {
      @Override
      public void run() {
        if (type == 20) { // only get missed calls here
          String filter = selection;
          // With the voicemail menu item hidden, rows flagged hidden are dropped; e.g. "contactId
          // = ?" becomes "contactId = ? AND hidden is not '1'".
          if (!MenuConfig.getInstance().isMenuItemVisible("menu_voicemail", EvrizoApplication.getInstance())) {
            if (!TextUtils.isEmpty(filter)) {
              filter = filter + " AND hidden is not '1'";
            } else {
              filter = "hidden is not '1'";
            }
          }
          Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.MISSED_CALLS_URI,
                  null, filter, selectionArgs, NEWEST_FIRST);
          history.postValue(readHistory(cursor));
        } else if (type != 21) {
          String filter = "hidden is not '1'";
          // A visible voicemail menu item replaces the hidden filter with an exclusion of
          // VOICEMAIL items. Otherwise the hidden filter stays and the caller's selection is
          // joined in front of it.
          if (MenuConfig.getInstance().isMenuItemVisible("menu_voicemail", EvrizoApplication.getInstance())) {
            if (TextUtils.isEmpty(selection)) {
              filter = "itemType NOT IN ('VOICEMAIL')";
            } else {
              filter = selection + " AND itemType NOT IN ('VOICEMAIL')";
            }
          } else if (!TextUtils.isEmpty(selection)) {
            filter = selection + " AND " + filter;
          }
          Cursor cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.HISTORY_URI, null,
                  filter, selectionArgs, NEWEST_FIRST);
          history.postValue(readHistory(cursor));
        } else {
          Cursor cursor;
          // Type 21 passes the selection unchanged and only chooses the URI: VOICEMAILS_URI when
          // filterEnabled, otherwise INBOX_NO_VOICEMAIL_URI or INBOX_URI by menu visibility.
          if (filterEnabled) {
            cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.VOICEMAILS_URI,
                    null, selection, selectionArgs, NEWEST_FIRST);
          } else if (MenuConfig.getInstance().isMenuItemVisible("menu_voicemail", EvrizoApplication.getInstance())) {
            cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.INBOX_NO_VOICEMAIL_URI,
                    null, selection, selectionArgs, NEWEST_FIRST);
          } else {
            cursor = EvrizoApplication.getInstance().getContentResolver().query(ContactsProvider.INBOX_URI,
                    null, selection, selectionArgs, NEWEST_FIRST);
          }
          ArrayList<CallLogItem> list = readHistory(cursor);
          history.postValue(list);
        }
      }
    });
  }

  /**
   * Reads the Bundle argument, not the extras field: a uri_type key overrides uriType, and a
   * contact_id key restricts rows to that contact. A null Bundle queries uriType with no
   * selection.
   */
  public synchronized void fetchHistory(Bundle extras) {
    Logger2.debug("callLog", "Fetch com hist log called");
    if (history == null) {
      return;
    }
    String selection = null;
    String[] selectionArgs = null;
    int type = uriType;
    if (extras != null) {
      if(extras.containsKey("uri_type")) {
        type = extras.getInt("uri_type");
      }
      if (extras.containsKey("contact_id")) {
        selection = "contactId = ?";
        selectionArgs = new String[]{extras.getString("contact_id")};
      }
    }
    queryHistory(type, selection, selectionArgs);
  }

  /**
   * Creates the LiveData on the first call and returns the same instance afterwards; the Bundle
   * argument is not read.
   */
  public MutableLiveData<ArrayList<CallLogItem>> getHistory(Bundle extras) {
    if (history == null) {
      history = new MutableLiveData<ArrayList<CallLogItem>>();
    }
    return history;
  }

  public void setExtras(Bundle arguments) {
    this.extras = arguments;
  }

  public void setUriType(int uriType) {
    this.uriType = uriType;
  }

  /**
   * Each call registers the same observer object; pair it with unregisterObserver, which onCleared
   * also calls.
   */
  public void registerObserver() {
    // notifyForDescendants is false, so only changes to HISTORY_URI itself trigger a refetch.
    EvrizoApplication.getInstance().getContentResolver().registerContentObserver(CommunicationHistoryProvider.HISTORY_URI, false, contentObserver);
    Logger2.debug("ComHistListFragmentViewModel", "observer set *!*!*!*!*!*");
  }

  public void setFilterEnabled(boolean enabled) {
    this.filterEnabled = enabled;
  }

  public void unregisterObserver() {
    EvrizoApplication.getInstance().getContentResolver().unregisterContentObserver(contentObserver);
    Logger2.debug("ComHistListFragmentViewModel", "observer cleared *!*!*!*!*!*");
  }

  @Override
  protected void onCleared() {
    super.onCleared();
    // The anonymous observer holds a reference to this ViewModel, so leaving it registered would
    // keep refetching into a cleared model.
    unregisterObserver();
  }
}
