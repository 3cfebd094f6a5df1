package app.history.sync;

import android.content.Context;
import android.content.SyncResult;
import android.database.Cursor;
import android.os.Bundle;

import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;

import java.util.ArrayList;
import java.util.List;

import app.task.AsyncExecutor;

/**
 * What the screens ask of the communication history: fetch it from the server (all of it, what is
 * newer than the local items, or a page older than them), and mark items seen or played or delete
 * them on the server and locally. Each request becomes a bundle for CommHistorySync.performSync,
 * which blocks on the network, so it runs on AsyncExecutor; the screens see the result through the
 * history provider's change notifications.
 */
public class CallLogRepository {

    private static final String[] ITEM_ID_PROJECTION = new String[]{"itemId"};

    private CallLogRepository() {
    }

    private static void run(final Bundle bundle) {
        AsyncExecutor.execute(new Runnable() {
            @Override
            public void run() {
                CommHistorySync.getInstance().performSync(bundle, new SyncResult());
            }
        });
    }

    private static void putTypes(Bundle bundle, String... itemTypes) {
        bundle.putInt("type_count", itemTypes.length);
        for (int i = 0; i < itemTypes.length; i++) {
            bundle.putString("itemType" + i, itemTypes[i]);
        }
    }

    private static void putItemIds(Bundle bundle, String... itemIds) {
        bundle.putInt("count", itemIds.length);
        for (int i = 0; i < itemIds.length; i++) {
            bundle.putString("itemId" + i, itemIds[i]);
        }
    }

    /**
     * Refreshes the whole history: every item the server lists is merged, and local items it no
     * longer lists are marked old.
     */
    public static void sync(Context context) {
        run(new Bundle());
    }

    /**
     * Fetches only the items newer than the newest local one.
     */
    public static void refresh(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("since", "");
        run(bundle);
    }

    /**
     * Refreshes one item type, or every type when itemType is empty. With fullRefresh false only
     * the items newer than the newest local one of that type are fetched.
     */
    public static void syncHistory(Context context, String itemType, boolean fullRefresh) {
        Bundle bundle = new Bundle();
        if (itemType != null && !itemType.isEmpty()) {
            bundle.putString("itemType", itemType);
        }
        if (!fullRefresh) {
            bundle.putString("since", "");
        }
        run(bundle);
    }

    /**
     * The first page of every item type.
     */
    public static void loadInitialItems(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("limit", "30");
        run(bundle);
    }

    public static void loadItemsOfType(Context context, String itemType, int limit) {
        Bundle bundle = new Bundle();
        bundle.putString("itemType", itemType);
        bundle.putString("limit", String.valueOf(limit));
        run(bundle);
    }

    public static void loadItemsOfTypes(Context context, int limit, String... itemTypes) {
        Bundle bundle = new Bundle();
        putTypes(bundle, itemTypes);
        bundle.putString("limit", String.valueOf(limit));
        run(bundle);
    }

    /**
     * The itemId of the oldest local item of these types (all types when none are given), where
     * the next page starts; null when there is none.
     */
    public static String getItemIds(Context context, String... itemTypes) {
        String where = null;
        if (itemTypes.length > 0) {
            StringBuilder in = new StringBuilder("itemType IN (");
            for (int i = 0; i < itemTypes.length; i++) {
                in.append(i == 0 ? "?" : ", ?");
            }
            where = in.append(")").toString();
        }
        Cursor cursor = context.getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI,
                ITEM_ID_PROJECTION, where, itemTypes.length > 0 ? itemTypes : null, "startTime ASC");
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * The page of every item type older than the item olderThanItemId.
     */
    public static void loadItemsByIds(Context context, String olderThanItemId, int limit) {
        Bundle bundle = new Bundle();
        bundle.putString("olderThan", olderThanItemId);
        bundle.putString("limit", String.valueOf(limit));
        run(bundle);
    }

    public static void loadItemsByIdsOfTypes(Context context, String olderThanItemId, int limit, String... itemTypes) {
        Bundle bundle = new Bundle();
        bundle.putString("olderThan", olderThanItemId);
        bundle.putString("limit", String.valueOf(limit));
        putTypes(bundle, itemTypes);
        run(bundle);
    }

    /**
     * The itemIds of the items not seen yet, newest first; all types when itemType is null.
     */
    public static String[] getUnseenItems(Context context, String itemType) {
        String where = "(isSeen IS NULL OR isSeen != 'true')";
        String[] args = null;
        if (itemType != null) {
            where += " AND itemType = ?";
            args = new String[]{itemType};
        }
        List<String> itemIds = new ArrayList<String>();
        Cursor cursor = context.getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI,
                ITEM_ID_PROJECTION, where, args, "startTime DESC");
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    itemIds.add(cursor.getString(0));
                }
            } finally {
                cursor.close();
            }
        }
        return itemIds.toArray(new String[itemIds.size()]);
    }

    /**
     * Marks the items seen on the server, and locally every item up to the newest of them.
     */
    public static void markSeen(Context context, String[] itemIds) {
        if (itemIds == null || itemIds.length == 0) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("sync_action", "read");
        bundle.putStringArray("itemId", itemIds);
        bundle.putString("untilItemId", itemIds[0]);
        run(bundle);
    }

    /**
     * Marks one item seen on the server.
     */
    public static void markRead(Context context, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("sync_action", "read");
        bundle.putString("itemId", itemId);
        run(bundle);
    }

    public static void markAsPlayed(Context context, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("sync_action", "played");
        putItemIds(bundle, itemId);
        run(bundle);
    }

    /**
     * Deletes every item of these types.
     */
    public static void deleteItemsOfTypes(Context context, String[] itemTypes) {
        Bundle bundle = new Bundle();
        bundle.putString("sync_action", "delete");
        putTypes(bundle, itemTypes);
        run(bundle);
    }

    public static void deleteItem(Context context, String itemId) {
        Bundle bundle = new Bundle();
        bundle.putString("sync_action", "delete");
        putItemIds(bundle, itemId);
        run(bundle);
    }

    /**
     * Deletes an item together with the call item it belongs to (a voicemail and its call).
     */
    public static void deleteItemWithCallId(Context context, String itemId, String callItemId) {
        Bundle bundle = new Bundle();
        bundle.putString("sync_action", "delete");
        putItemIds(bundle, itemId, callItemId);
        run(bundle);
    }
}
