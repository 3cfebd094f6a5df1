/*
 * Linear scans over collections of users, shared by the contact interactors. One finds a user by
 * exact user id. One compares a number with PhoneNumberUtils against each user's three phone
 * fields. One does a case-insensitive substring search in the name, email and the three phone
 * fields. The lookups return the first match in iteration order, or null. The search keeps the
 * collection's order.
 */
package com.belrazo.binder.model.interactor;

import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.UserContactSearchItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/**
 * How the contact interactors find users among the ones they know: by user id, by phone number,
 * or by a query in the name, email or a number.
 */
final class ContactMatcher {
    private ContactMatcher() {
    }

    static <T extends UserObject> T byUserId(Collection<T> users, String userId) {
        // An empty or null id never matches, even a user whose id is empty.
        if (TextUtils.isEmpty(userId)) {
            return null;
        }
        for (T user : users) {
            if (userId.equals(user.getUserId())) {
                return user;
            }
        }
        return null;
    }

    static <T extends UserObject> T byPhoneNum(Collection<T> users, String phoneNum) {
        if (TextUtils.isEmpty(phoneNum)) {
            return null;
        }
        for (T user : users) {
            // getPhoneNum, getWorkPhoneNum and getExtPhoneNum are tried in turn; samePhone skips
            // empty ones.
            if (samePhone(user.getPhoneNum(), phoneNum) || samePhone(user.getWorkPhoneNum(), phoneNum)
                    || samePhone(user.getExtPhoneNum(), phoneNum)) {
                return user;
            }
        }
        return null;
    }

    static List<UserContactSearchItem> search(Collection<? extends UserObject> users, String query) {
        List<UserContactSearchItem> result = new ArrayList<>();
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        // Both sides are lowercased with Locale.ROOT, so matching does not depend on the device's
        // language.
        String q = query.toLowerCase(Locale.ROOT);
        for (UserObject user : users) {
            // Example: "ann" matches the name "Joanna" or an email with "ANN" in it. Phone numbers
            // are plain text, so "555" matches "+1 555 0100" but "5550100" does not.
            if (contains(user.getName(), q) || contains(user.getEmail(), q) || contains(user.getPhoneNum(), q)
                    || contains(user.getWorkPhoneNum(), q) || contains(user.getExtPhoneNum(), q)) {
                result.add(new UserContactSearchItem(user));
            }
        }
        return result;
    }

    private static boolean samePhone(String number, String phoneNum) {
        return !TextUtils.isEmpty(number) && PhoneNumberUtils.compare(number, phoneNum);
    }

    private static boolean contains(String value, String lowerQuery) {
        return value != null && value.toLowerCase(Locale.ROOT).contains(lowerQuery);
    }
}
