// Stand-in for the embedded SDK's user entity: a handle on a user of the SDK core's store.
package com.belrazo.binder.model.entity;

/**
 * A user. As a plain handle the object id is the user id and the item id is null. Subclasses are
 * items that point at a user through their "user_id" property (binder members, team members,
 * session rosters, contacts); a property the item itself carries wins over the user's.
 */
public class UserObject extends EntityBase {
    /** Login type of bot accounts. */
    public static final int LOGIN_TYPE_BOT = 100;

    public UserObject() {
    }

    public UserObject(String objectId, String id) {
        super(objectId, id);
    }

    /** The handle on a user object, or null for an empty id. */
    public static UserObject of(String userId) {
        return userId == null || userId.isEmpty() ? null : new UserObject(userId, null);
    }

    public String getUserId() {
        return getId() == null ? getObjectId() : str("user_id");
    }

    /** The item's own value for the key, else the user's. */
    protected Object userValue(String key) {
        if (getId() != null) {
            Object own = value(key);
            if (own != null) {
                return own;
            }
        }
        String userId = getUserId();
        return userId == null ? null : store().value(userId, null, key);
    }

    protected String userStr(String key) {
        Object v = userValue(key);
        return v == null ? null : String.valueOf(v);
    }

    public String getEmail() {
        return userStr("email");
    }

    public String getFirstName() {
        return userStr("first_name");
    }

    public String getLastName() {
        return userStr("last_name");
    }

    /** The display name: first and last name, else the email. */
    public String getName() {
        String first = getFirstName();
        String last = getLastName();
        String name = ((first == null ? "" : first) + " " + (last == null ? "" : last)).trim();
        if (!name.isEmpty()) {
            return name;
        }
        String email = getEmail();
        return email != null ? email : "";
    }

    public String getInitials() {
        String first = getFirstName();
        String last = getLastName();
        StringBuilder sb = new StringBuilder();
        if (first != null && !first.isEmpty()) {
            sb.append(Character.toUpperCase(first.charAt(0)));
        }
        if (last != null && !last.isEmpty()) {
            sb.append(Character.toUpperCase(last.charAt(0)));
        }
        if (sb.length() == 0) {
            String name = getName();
            if (!name.isEmpty()) {
                sb.append(Character.toUpperCase(name.charAt(0)));
            }
        }
        return sb.toString();
    }

    public String getPicture() {
        return userStr("picture");
    }

    /** The user's picture as a local file. */
    public void downloadPicture(OnDownloadListener listener) {
        deliver(getPicture(), listener);
    }

    public String getPicture2x() {
        String p = userStr("picture2x");
        return p != null ? p : getPicture();
    }

    public String getPicture4x() {
        String p = userStr("picture4x");
        return p != null ? p : getPicture2x();
    }

    public int getLoginType() {
        return (int) toLong(userValue("login_type"));
    }

    public String getPhoneNum() {
        return userStr("phone_number");
    }

    public String getWorkPhoneNum() {
        return userStr("work_phone_number");
    }

    public String getExtPhoneNum() {
        return userStr("ext_phone_number");
    }

    public String getOrgId() {
        return userStr("org_id");
    }

    public String getUniqueId() {
        return userStr("unique_id");
    }

    /** Email of a signer or invitee who has no account. */
    public String getAnonymousEmail() {
        return getUserId() == null ? userStr("email") : null;
    }

    public boolean isAnonymousUser() {
        return toBool(userValue("is_anonymous"));
    }

    public String getSubtitle() {
        String title = userStr("job_title");
        String subtitle = title != null ? title : getEmail();
        return subtitle != null ? subtitle : "";
    }

    public int getSignFieldColor() {
        return (int) toLong(userValue("sign_field_color"));
    }

    public int getSignFieldHandlerColor() {
        return (int) toLong(userValue("sign_field_handler_color"));
    }

    public boolean isMyself() {
        String userId = getUserId();
        return userId != null && userId.equals(store().getCurrentUserId());
    }
}
