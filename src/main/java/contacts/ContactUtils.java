/*
 * Helpers that decide whether a contact can be reached for chat and that compare email domains.
 */
package contacts;

import android.text.TextUtils;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

public class ContactUtils {

    public static boolean isLinkedOrgContact(ContactDTO contactDTO) {
        String userDomain = AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, "");
        boolean contactAllowed = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureLinkedOrgCollaboration, false);
        boolean isReachable = contactDTO.isReachable(userDomain, contactAllowed);

        // Being reachable under the stored user domain and linked-org setting is not enough on its
        // own; the chat menu must also be visible.
        return isReachable && MenuConfig.getInstance().isChatMenuVisible();
    }
    
    public static String extractDomain(String email) {
        if (TextUtils.isEmpty(email)) return null;
        if (!email.contains("@")) return null;
        int pos = email.indexOf("@");
        if (pos > 0 && pos + 1 < email.length()) {
            return email.substring(pos + 1);
        }
        
        return null;
    }
    
    public static boolean isSameDomain(String address, String domain) {
        String addressDomain = extractDomain(address);
        
        return !TextUtils.isEmpty(addressDomain) && !TextUtils.isEmpty(domain) &&
               addressDomain.equalsIgnoreCase(domain);
        
    }
}
