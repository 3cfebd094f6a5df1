/*
 * A bound service that gives the system account manager the binder of an account authenticator.
 * That authenticator can only add one account, built from the stored app settings; every other
 * operation it offers returns null. onBind hands out the binder only for the authenticator action
 * intent, and creates the authenticator on first use. The authenticator sits in a static field, so
 * every instance of this service shares one authenticator for the life of the process, and its
 * context is the service that created it first.
 */
package com.evrizo.mobile.android.auth;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.NetworkErrorException;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.AppSettings;
import logging.Logger2;

public class AccountAuthenticatorService extends Service
{
    /**
     * Set by getAuthenticator on the first qualifying bind and never reset afterwards.
     */
    private static AccountAuthenticator authenticator = null;

    public AccountAuthenticatorService()
    {
    }

    /**
     * The first call builds the authenticator with this service as its context; every later call
     * returns that same static instance, even from another service instance.
     */
    private AccountAuthenticator getAuthenticator()
    {
        if(authenticator == null)
        {
            authenticator = new AccountAuthenticator(this);
        }
        return authenticator;
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder ret = null;
        // Any other action leaves ret null, and a null binder refuses the bind.
        if(intent.getAction().equals(android.accounts.AccountManager.ACTION_AUTHENTICATOR_INTENT))
        {
            ret = getAuthenticator().getIBinder();
        }

        return ret;
    }

    private static class AccountAuthenticator extends AbstractAccountAuthenticator
    {

        private Context context;


        public AccountAuthenticator(Context context)
        {
            super(context);
            // Kept so that addAccount can reach the account manager through the application
            // context.
            this.context=context;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            return null;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {

            Logger2.info("amk", "Going to add account");

            // The reply stays null unless the user configuration reports ready, so before then
            // addAccount adds nothing and returns null.
            Bundle reply = null;
            if (UserConfigManager.getInstance().isConfigReady()) {
                reply = new Bundle();

            // The account name is the stored user address. The type is a fixed string that must
            // match the account type this authenticator is declared for, or the account manager
            // rejects the add.
            Account account = new Account(AppSettings.getInstance().getUserAddress(), "com.evrizo.mobile.android.tele2latvia");

            AccountManager am = AccountManager.get(context.getApplicationContext());
            // Copies four settings under their enum key names; a setting that is missing is stored
            // as an empty string.
            Bundle userData = new Bundle();
            userData.putString(AppSettings.SettingKey.UserDomain.name(), AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, ""));
            userData.putString(AppSettings.SettingKey.ServerAddress.name(), AppSettings.getInstance().getString(AppSettings.SettingKey.ServerAddress, ""));
            userData.putString(AppSettings.SettingKey.Ticket.name(), AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, ""));
            userData.putString(AppSettings.SettingKey.UserName.name(), AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, ""));

            // Adds the account with no password. addAccountExplicitly returns false when it fails,
            // for example when an account with this name and type already exists, and the reply is
            // then reset to null.
            boolean result = am.addAccountExplicitly(account, null, userData);
            if (result) {
                // On success the reply carries the account name and type, the keys the account
                // manager expects in an add-account result.
                reply.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
                reply.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            } else {
                reply = null;
            }
            }
            return reply;
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) throws NetworkErrorException {
            return null;
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            return null;
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType, Bundle options) {
            return null;
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
            return null;
        }
    }

}
