/*
 * Keeps one Android account of a fixed type, named after the user address from AppSettings and
 * registered for contact sync, and asks the sync framework to run against it. ensureSyncAccount
 * finds or creates that account, removing a cached one whose name no longer matches the address
 * and, in that case, raising the wizard's "show" flag. findSyncAccount only looks the account up,
 * and removeSyncAccounts deletes every account of the type. forceLocalSync limits manual syncs to
 * one per ten minutes unless told to ignore that limit, and sends the request from a fresh Timer
 * thread. The cached syncAccount field is shared by all of these calls.
 */
package com.evrizo.mobile.android.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.evrizo.mobile.android.AppSettings;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import logging.Logger2;

import contactsync.ContactSyncSettings;

import sync.AbstractSyncHelper;

public class SyncHelperApi5 extends AbstractSyncHelper {

    private Account syncAccount;

    /**
     * Replaced on every forceLocalSync, so at most one scheduled sync request from this helper is
     * pending at a time.
     */
    private Timer syncTimer = new Timer();

    /**
     * 24 hours is 86,400 seconds; addPeriodicSync takes its interval in seconds, not milliseconds.
     */
    private static final long SYNC_INTERVAL_SECONDS = TimeUnit.HOURS.toSeconds(24);

    private final long MIN_FORCE_SYNC_INTERVAL_MS = TimeUnit.MINUTES.toMillis(10);
    /**
     * Volatile because the timer thread writes it and the calling thread reads it. Starting at 0
     * lets the first forceLocalSync pass the ten-minute check, since the current time minus 0 is
     * far larger than 600,000 ms.
     */
    private volatile long lastForceSyncTime = 0;

    @Override
    public void ensureSyncAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());

        // The search runs only when nothing is cached. The loop does not break, so if several
        // accounts share the address, the last one wins.
        if (null == syncAccount) {
            Account[] accounts = accountManager.getAccountsByType("com.evrizo.mobile.android.tele2latvia");
            for (Account account : accounts) {
                if (account.name.equals(AppSettings.getInstance().getUserAddress())) {
                    syncAccount = account;
                }
            }
        }
        // A cached account whose name still equals the current address is kept as is. A name that
        // differs means the user changed, so the old account is removed and a new one is built
        // below.
        if (null != syncAccount) {
            if (syncAccount.name.equals(AppSettings.getInstance().getUserAddress())) {
                return;
            } else {
                // reset wizard
                accountManager.removeAccount(syncAccount, null, null);
                syncAccount = null;
                // The flag is only rewritten to true when the "show" key already exists; a missing
                // key is left missing.
                if (context.getSharedPreferences("com.evrizo.mobile.android.wizard", 0).contains("show")) {
                    Logger2.info("SyncHelperApi5", "show wizard");
                    SharedPreferences.Editor edit = context.getSharedPreferences("com.evrizo.mobile.android.wizard", 0).edit();
                    edit.putBoolean("show", true);
                    edit.apply();
                }
            }
        }

        // Create a new account for the sync adapter
        Account newAccount = new Account(AppSettings.getInstance().getUserAddress(), "com.evrizo.mobile.android.tele2latvia");
        // Domain, server address, ticket and user name are stored as account user data under the
        // enum names. Any missing setting is stored as an empty string.
        Bundle bundle = new Bundle();
        bundle.putString(AppSettings.SettingKey.UserDomain.name(), AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, ""));
        bundle.putString(AppSettings.SettingKey.ServerAddress.name(), AppSettings.getInstance().getString(AppSettings.SettingKey.ServerAddress, ""));
        bundle.putString(AppSettings.SettingKey.Ticket.name(), AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, ""));
        bundle.putString(AppSettings.SettingKey.UserName.name(), AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, ""));
        accountManager.addAccountExplicitly(newAccount, null, bundle);

        syncAccount = newAccount;
        // Marks the account syncable for the contacts authority, lets it sync on its own, and adds
        // the 24-hour periodic sync.
        ContentResolver.setIsSyncable(newAccount, ContactsContract.AUTHORITY, 1);
        ContentResolver.setSyncAutomatically(newAccount, ContactsContract.AUTHORITY, true);
        ContentResolver.addPeriodicSync(newAccount, ContactsContract.AUTHORITY, new Bundle(), SYNC_INTERVAL_SECONDS);

    }

    @Override
    public void resyncIfNeeded(Context context) {
        // Does nothing when no matching account exists. Passes false, so the ten-minute limit
        // still applies.
        if (findSyncAccount(context)) {
            forceLocalSync(context, false);
        }
    }

    @Override
    public boolean findSyncAccount(Context context) {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        Account[] accounts = accountManager.getAccountsByType("com.evrizo.mobile.android.tele2latvia");
        for (Account account : accounts) {
            if (account.name.equals(AppSettings.getInstance().getUserAddress())) {
                syncAccount = account;
                return true;
            }
        }
        return false;
    }

    @Override
    public void removeSyncAccounts(Context context) {
        AccountManager accountManager = AccountManager.get(context.getApplicationContext());
        // Lists accounts of every type and filters by type. Each match is removed, its pending
        // contact sync is cancelled and it is marked not syncable. The cache is then cleared.
        Account[] accounts = accountManager.getAccounts();
        for (Account account : accounts) {
            if (account.type.equals("com.evrizo.mobile.android.tele2latvia")) {
                Logger2.info("SyncHelperApi5", "removeSyncAccount -> " + account.type);
                accountManager.removeAccountExplicitly(account);
                ContentResolver.cancelSync(account, ContactsContract.AUTHORITY);
                ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 0);
            }
        }
        syncAccount = null;
    }

    public void forceLocalSync(final Context context, boolean ignoreTimer) {
        // Until contact sync settings report ready, returns without scheduling anything and
        // without touching the timestamp.
        if(!ContactSyncSettings.Companion.isReady())
            return;

        // Example: last sync at 1,000,000 ms and now 1,300,000 ms gives 300,000, which is under
        // 600,000, so the call returns unless ignoreTimer is true.
        long timeSinceLastSync = System.currentTimeMillis() - lastForceSyncTime;

        if (!ignoreTimer && timeSinceLastSync < MIN_FORCE_SYNC_INTERVAL_MS) {
            return;
        }

        Logger2.debug("SyncHelperApi5", "forceLocalSync...start timer!");
        try {
            // The weak reference keeps the pending task from holding the context alive.
            final WeakReference<Context> contextRef = new WeakReference<Context>(context);
            // Cancelling the old timer discards any task it still had scheduled, so a newer
            // request replaces an older one.
            if (null != syncTimer) {
                syncTimer.cancel();
                syncTimer.purge();
            }
            syncTimer = null;
            syncTimer = new Timer();
            // A delay of 0 runs the task at once, but on the timer's own background thread.
            syncTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Logger2.debug("SyncHelperApi5", "forceLocalSync...Start sync now!!!");

                    final AccountManager accountManager = AccountManager.get(contextRef.get());
                    Account[] accounts = accountManager.getAccountsByType("com.evrizo.mobile.android.tele2latvia");

                    // Prefers the account whose name equals the current address and otherwise uses
                    // the first account of the type. If there are no accounts, no request is made.
                    if (accounts.length > 0) {
                        Account account = accounts[0];
                        for (Account accountItem : accounts) {
                            if (accountItem.name.equals(AppSettings.getInstance().getUserAddress())) {
                                account = accountItem;
                            }
                        }
                        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);
                        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
                        Bundle bundle = new Bundle();
                        // The manual and expedited extras ask the sync framework to start this
                        // sync now instead of waiting for its normal schedule.
                        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                        bundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, true);
                        ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);

                        // Set only after a request is actually sent, so the ten-minute window
                        // counts from real requests.
                        lastForceSyncTime = System.currentTimeMillis();
                    }
                }
            }, 0);
        } catch (Exception ex) {
            // Only exceptions from creating or scheduling the timer reach this handler. Exceptions
            // inside run() happen on the timer thread.
            Logger2.info("SyncHelperApi5", "forceLocalSync..." + ex);
            ex.printStackTrace();
        }
    }
}
