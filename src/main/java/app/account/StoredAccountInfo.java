/*
 * Account built from the values stored in app settings, with an empty string for any missing key.
 */
package app.account;

import com.evrizo.mobile.android.AppSettings;

public class StoredAccountInfo extends AccountInfo {

    public StoredAccountInfo() {
        super(
                AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, ""),
                AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, ""),
                AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, ""),
                AppSettings.getInstance().getString(AppSettings.SettingKey.ServerAddress, "")
        );
    }

    @Override
    public String getDomain() {
        // Reads the setting again on every call instead of returning the value captured at
        // construction, so a domain changed after this object was built is seen here.
        return AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, "");
    }
}
