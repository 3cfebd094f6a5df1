/*
 * Builds the text used to show and sort people: names for users, binder members and session roster
 * entries, initials, and pinyin forms of Chinese text. Each name getter tries a fixed order of
 * fields and keeps the first non-empty one. Members flagged as teams, and in getDisplayName also
 * orgs, are named by their team name instead. Initials come from getInitials(String, String),
 * which turns a leading Chinese character into a Latin letter through getChineseSortLetters. All
 * pinyin work shares one static output format set up once when the class loads.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import util.StringUtils2;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import net.sourceforge.pinyin4j.PinyinHelper;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class UserNameUtil {
    private static final String LOG_TAG = UserNameUtil.class.getSimpleName();
    /**
     * Matches runs of characters in U+4E00–U+9FA5, the CJK unified ideographs block. Callers use
     * find(), so a single such character anywhere in the input is enough for a match.
     */
    private static Pattern CHINESE_PATTERN = Pattern.compile("[\u4e00-\u9fa5]+");
    private static Pattern UPPERCASE_PATTERN = Pattern.compile("[A-Z]");
    private static final Pattern DIGIT_PATTERN = Pattern.compile("[0-9]");

    /**
     * Set once in the static block and shared by every pinyin call: lowercase output, the tone
     * written as a trailing digit, and ü written as "u:". For example, 王 becomes "wang2".
     */
    private static HanyuPinyinOutputFormat PINYIN_FORMAT;

    static {
        PINYIN_FORMAT = new HanyuPinyinOutputFormat();
        PINYIN_FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        PINYIN_FORMAT.setToneType(HanyuPinyinToneType.WITH_TONE_NUMBER);
        PINYIN_FORMAT.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
    }

    private UserNameUtil() {
        // private constructor
    }

    /**
     * Get actor's first name
     */
    public static String getActorFirstName(UserObject actor) {
        if (actor == null)
            return "";

        // A team member is named by its team name. That value is returned as is, without the empty
        // check that personal names get below.
        if (actor instanceof BinderMember) {
            BinderMember member = (BinderMember) actor;
            if (member.isTeam())
                return member.getTeamName();
        }

        // The fallback order is first name, last name, full name, then email. The first non-empty
        // value wins.
        String name = actor.getFirstName();
        if (StringUtils2.isEmpty(name)) {
            name = actor.getLastName();
        }
        if (StringUtils2.isEmpty(name)) {
            name = actor.getName();
        }
        if (StringUtils2.isEmpty(name)) {
            name = actor.getEmail();
        }
        // This turns a null or empty email into "", so this method does not hand back null.
        if (StringUtils2.isEmpty(name))
            return "";
        return name;
    }

    /**
     * Overload used when the declared type is BinderMember. Teams get their team name; everyone
     * else goes through the UserObject version.
     */
    public static String getActorFullName(BinderMember actor) {
        if (actor == null)
            return "";
        if (actor.isTeam())
            return actor.getTeamName();

        // The cast is required. Without it the call would resolve to this same overload and
        // recurse forever.
        return getActorFullName((UserObject) actor);
    }

    public static String getActorFullName(UserObject actor) {
        if (actor == null)
            return "";
        // The order here starts with the full name, unlike getActorFirstName, which starts with
        // the first name.
        String name = actor.getName();
        if (StringUtils2.isEmpty(name))
            name = actor.getFirstName();
        if (StringUtils2.isEmpty(name))
            name = actor.getLastName();
        if (StringUtils2.isEmpty(name))
            name = actor.getEmail();
        // When every field is empty, the result is the localized "Member" string in lowercase
        // instead of an empty string.
        return name == null || TextUtils.isEmpty(name) ? ApplicationDelegate.getString(R.string.Member).toLowerCase() : name;
    }

    public static String getEffectedActorFullNameFromFeed(BinderFeed bf) {
        // Returns "" when the feed or its affected user is missing.
        if (bf != null && bf.getEffectedUser() != null)
            return getActorFullName(bf.getEffectedUser());
        return "";
    }

    public static String getActorFullNameFromFeed(BinderFeed feed) {
        if (feed == null) {
            Log.w(LOG_TAG, "getActorFullNameFromFeed: no feed object!");
            return "";
        }
        BinderMember bm = feed.getActor();
        // Casting to UserObject picks the generic overload. A team actor is therefore named by its
        // personal fields, not its team name.
        if (bm != null)
            return getActorFullName((UserObject) bm);
        Log.w(LOG_TAG, "getActorFullNameFromFeed: no feed actor! feed={}", feed);
        return "";
    }

    public static String getDisplayName(BinderMember member) {
        if (member == null) {
            return "";
        }
        // Both teams and orgs resolve to the team name. Otherwise only the full name and email are
        // tried, with no first-name or last-name fallback.
        if (member.isTeam() || member.isOrg()) {
            return member.getTeamName();
        }
        String name = member.getName();
        if (StringUtils2.isEmpty(name)) {
            name = member.getEmail();
        }
        if (StringUtils2.isEmpty(name))
            return "";
        return name;
    }

    public static String getDisplayName(UserObject user) {
        if (user == null)
            return "";
        // Dispatches on the runtime type. A BinderMember passed under a UserObject reference still
        // gets the team and org handling.
        if (user instanceof BinderMember) {
            return getDisplayName((BinderMember) user);
        }
        String name = user.getName();
        if (StringUtils2.isEmpty(name)) {
            name = user.getEmail();
        }
        if (StringUtils2.isEmpty(name))
            return "";
        return name;
    }

    public static String getFirstName(UserObject user) {
        if (user == null)
            return "";
        // Order is first name, last name, full name. Unlike getActorFirstName, there is no email
        // fallback.
        String name = user.getFirstName();
        if (StringUtils2.isEmpty(name)) {
            name = user.getLastName();
        }
        if (StringUtils2.isEmpty(name)) {
            name = user.getName();
        }
        if (StringUtils2.isEmpty(name))
            return "";
        return name;
    }

    public static String getFirstName(SessionRoster sessionRoster) {
        if (null == sessionRoster) return "";

        // Same first, last, full-name order as the UserObject version, applied to roster fields.
        String name = sessionRoster.getFirstName();
        if (StringUtils2.isEmpty(name)) {
            name = sessionRoster.getLastName();
        }
        if (StringUtils2.isEmpty(name)) {
            name = sessionRoster.getName();
        }
        if (StringUtils2.isEmpty(name)) return "";
        return name;
    }

    public static String getInitials(UserObject user) {
        if (user == null)
            return "#";
        String firstName = user.getFirstName();
        String lastName = user.getLastName();
        // The full name, or else the email, is used only when both name parts are empty. For
        // example, first "anna" and last "lee" give "AL", while an empty first and last with name
        // "bob" give "B".
        if (StringUtils2.isEmpty(firstName) && StringUtils2.isEmpty(lastName)) {
            String name = user.getName();
            if (!StringUtils2.isEmpty(name)) {
                return getInitials(name, null);
            } else {
                return getInitials(user.getEmail(), null);
            }
        } else {
            return getInitials(firstName, lastName);
        }
    }

    public static String getInitials(SessionRoster sessionRoster) {
        if (null == sessionRoster) return "#";

        String firstName = sessionRoster.getFirstName();
        String lastName = sessionRoster.getLastName();

        // A roster entry with no name parts goes straight to its email; its full name is not
        // tried.
        if (StringUtils2.isEmpty(firstName) && StringUtils2.isEmpty(lastName)) {
            return getInitials(sessionRoster.getEmail(), null);
        } else {
            return getInitials(firstName, lastName);
        }
    }

    /**
     * Each non-empty part adds at most one character, taken from its first character after
     * uppercasing. A–Z is kept, a Chinese character becomes its pinyin initial, and a digit is
     * kept. Anything else adds nothing, so the result can be "" rather than "#". Example: ("王",
     * "smith") gives "W" + "S" = "WS".
     */
    public static String getInitials(String firstName, String lastName) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils2.isEmpty(firstName)) {
            String f = firstName.substring(0, 1).toUpperCase();
            Matcher m = UPPERCASE_PATTERN.matcher(f);
            if (m.find()) {
                sb.append(f);
            } else {
                Matcher cm = CHINESE_PATTERN.matcher(f);
                if (cm.find()) {
                    sb.append(getChineseSortLetters(f));
                } else {
                    Matcher digit = DIGIT_PATTERN.matcher(f);
                    if (digit.find()) {
                        sb.append(f);
                    }
                }
            }
        }
        if (!StringUtils2.isEmpty(lastName)) {
            String f = lastName.substring(0, 1).toUpperCase();
            Matcher m = UPPERCASE_PATTERN.matcher(f);
            if (m.find()) {
                sb.append(f);
            } else {
                Matcher cm = CHINESE_PATTERN.matcher(f);
                if (cm.find()) {
                    sb.append(getChineseSortLetters(f));
                } else {
                    Matcher digit = DIGIT_PATTERN.matcher(f);
                    if (digit.find()) {
                        sb.append(f);
                    }
                }
            }
        }
        return sb.toString();
    }

    public static String getSortString(String chines) {
        // The input must be non-null, and surrounding whitespace is trimmed. Each Chinese
        // character is replaced by its first pinyin reading, and other characters are copied
        // unchanged. For example, "王a" becomes "wang2a". A Chinese character with no reading is
        // dropped.
        char[] chars = chines.trim().toCharArray();
        StringBuilder sb = new StringBuilder();
        try {
            for (char curChar : chars) {
                String s = Character.toString(curChar);
                if (s.matches("[\\u4E00-\\u9FA5]+")) {
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(curChar, PINYIN_FORMAT);
                    if (pinyin != null && pinyin.length != 0)
                        sb.append(pinyin[0]); // when there are more than 1 formats, use
                                              // the first one.
                } else {
                    sb.append(curChar);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            // If this exception is raised, the characters converted so far are still returned.
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }

        return sb.toString();
    }

    public static boolean isChineseString(String str) {
        // Returns true if any character in the string is Chinese, not only the first. The input
        // must be non-null.
        Matcher m = CHINESE_PATTERN.matcher(str);
        if (m.find()) {
            return true;
        }

        return false;
    }

    public static boolean isStartWithChinese(String chinese) {
        if (StringUtils2.isEmpty(chinese)) {
            return false;
        }

        // Trimming first means leading spaces do not hide a Chinese first character. A string of
        // only whitespace returns false.
        chinese = chinese.trim();
        if (chinese.isEmpty()) {
            return false;
        }
        String s = chinese.substring(0, 1);
        if (s.matches("[\\u4E00-\\u9FA5]+")) {
            return true;
        }

        return false;
    }

    /**
     * Non-Chinese characters are skipped. The first Chinese character that has a reading yields
     * the uppercased first letter of its first pinyin; for example, "A王" gives "W". An empty
     * input, or one with no convertible Chinese character, yields "#".
     */
    public static String getChineseSortLetters(String chinese) {
        if (StringUtils2.isEmpty(chinese)) {
            return "#";
        }

        char[] chars = chinese.trim().toCharArray();

        try {
            for (int i = 0; i < chars.length; i++) {
                String s = Character.toString(chars[i]);
                Matcher m = CHINESE_PATTERN.matcher(s);
                if (m.find()) {
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(chars[i], PINYIN_FORMAT);
                    if (pinyin == null || pinyin.length == 0)
                        continue;
                    char c = pinyin[0].charAt(0);
                    c = Character.toUpperCase(c);
                    return String.valueOf(c);
                }
            }
        } catch (BadHanyuPinyinOutputFormatCombination badHanyuPinyinOutputFormatCombination) {
            badHanyuPinyinOutputFormatCombination.printStackTrace();
        }

        return "#";
    }
}
