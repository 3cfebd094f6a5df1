/*
 * Static helpers for an Android calling app, grouped around date and time conversion and display,
 * phone-label and phone-number checks, JSON and cursor reads, connectivity and device-state
 * queries, and window-size measurement. None of the helpers need an instance. Many of them reach
 * the running application through EvrizoApplication.getInstance(), so they can only be called once
 * that singleton exists. The ISO helpers all use one pattern whose trailing Z is a fixed
 * character, so the time zone comes from the formatter or from explicit offset arithmetic, never
 * from the text. The only mutable shared state is the device report string cached by
 * getDeviceInfoReport.
 */
package com.evrizo.mobile.android;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Insets;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;

import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;

import deviceid.DeviceIdentifier;

import logging.Logger;

import util.StringUtils2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils
{
	/**
	 * Built by the first getDeviceInfoReport call and reused after that; it stays null until then.
	 */
	private static String cachedDeviceInfo;

	/**
	 * Accepts a local part of letters, digits, underscore, hyphen and plus, with optional
	 * dot-separated segments, then @, then a domain whose last label is at least two letters.
	 */
	private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
	/**
	 * Either an optional +country prefix, an optional 1 and parenthesised area group, and a digit
	 * run of at least three characters that may contain hyphens, spaces or dots and must end in a
	 * digit; or a bare two or three digit number.
	 */
	private static final Pattern PHONE_PATTERN = Pattern.compile("((\\+[0-9]+[\\- \\.]*)?(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))|([0-9]{2,3})");

	/**
	 * Compares as multisets: order is ignored but duplicates count. Both lists are sorted in
	 * place, so the caller's lists come back reordered. Two nulls are equal; one null never equals
	 * a list.
	 */
	public static boolean areStringListsEqual(List<String> list1, List<String> list2)
	{
		if (list1 == null && list2 == null)
		{
			return true;
		}
		if (list1 == null || list2 == null || list1.size() != list2.size())
		{
			return false;
		}
		Collections.sort(list1);
		Collections.sort(list2);
		return list1.equals(list2);
	}

	/**
	 * Scales to exactly width by height with filtering and no regard for aspect ratio, then
	 * encodes as JPEG at full quality.
	 */
	public static byte[] scaleToJpegBytes(Bitmap image, int width, int height) throws IOException
	{
		Bitmap scaledPic = Bitmap.createScaledBitmap(image, width, height, true);
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		scaledPic.compress(Bitmap.CompressFormat.JPEG, 100, byteStream);
		return byteStream.toByteArray();
	}

	public static String md5(String s)
	{
		try
		{
			// Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			// Hashes the string's bytes in the platform default charset, so callers must share
			// that charset to get matching hashes.
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();

			// Create Hex String
			StringBuffer hexString = new StringBuffer();
			for (int i = 0; i < messageDigest.length; i++)
			{
				// Masking with 0xFF turns a negative byte into its unsigned value; bytes below 16
				// give one hex digit and are padded, so the result is always two characters per
				// byte.
				String h = Integer.toHexString(0xFF & messageDigest[i]);
				while (h.length() < 2)
				{
					h = "0" + h;
				}
				hexString.append(h);
			}
			return hexString.toString();
		}
		catch (NoSuchAlgorithmException e)
		{
			e.printStackTrace();
		}
		// Reached only if the runtime has no MD5 provider; callers then get an empty string, not
		// null.
		return "";
	}

	/**
	 * Returns null when the text does not parse or is null.
	 */
	public static Date parseIsoInZone(String isoTime, String tzid)
	{
		SimpleDateFormat format;
		Date date = null;

		try
		{
			// With no zone set, the text is read as wall-clock time in the device's default zone.
			format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			date = new Date(format.parse(isoTime).getTime());
			// Shifts the instant forward by the target zone's offset at that instant, so with an
			// offset of +2h a parsed 10:00 becomes 12:00.
			date = new Date(date.getTime() + TimeZone.getTimeZone(tzid).getOffset(date.getTime()));
		}
		catch (Exception e)
		{
		}

		return date;
	}

	/**
	 * Reads the time in the device's default zone and returns null on any failure.
	 */
	public static Date parseIsoDateTime(String isoTime)
	{
		SimpleDateFormat format;
		Date date = null;

		try
		{
			format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			date = format.parse(isoTime);
		}
		catch (Exception e)
		{
		}

		return date;
	}

	/**
	 * Reads the time as UTC, so the result is the true instant the text names; returns null on
	 * failure.
	 */
	public static Date parseIsoUtc(String s)
	{
		SimpleDateFormat format;
		Date date = null;

		try
		{
			format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			format.setTimeZone(TimeZone.getTimeZone("UTC"));
			date = format.parse(s);
		}
		catch (Exception e)
		{
		}

		return date;
	}

	/**
	 * A parse failure gives a null date, which convertTimeZone turns into the current time, so bad
	 * input yields a calendar set to now, not an error.
	 */
	public static Calendar getCalendarInZone(String s, String tzid)
	{
		Date datein;
		TimeZone utcTimeZone = TimeZone.getTimeZone("UTC");
		TimeZone toTimeZone = TimeZone.getTimeZone(tzid);
		datein = parseIsoDateTime(s);
		// The UTC offset is 0, so this adds the target zone's offset; for a zone at +1h, 08:00
		// becomes 09:00.
		Date dateConverted = convertTimeZone(datein, utcTimeZone, toTimeZone);

		Calendar temp = Calendar.getInstance();
		temp.setTime(dateConverted);
		return temp;
	}

	/**
	 * Inverse shift of getCalendarInZone: subtracts the target zone's offset, then formats in the
	 * device's default zone.
	 */
	public static String formatIsoInZone(Calendar s, String tzid)
	{
		SimpleDateFormat format;
		Date date;

		format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		date = new Date(s.getTimeInMillis() - TimeZone.getTimeZone(tzid).getOffset(s.getTimeInMillis()));

		return format.format(date);
	}

	/**
	 * Moves the instant by the difference of the two offsets, so the new instant shows the target
	 * zone's wall clock when read in the source zone. With any null argument it returns the
	 * current time.
	 */
	public static Date convertTimeZone(Date date, TimeZone fromTimeZone, TimeZone toTimeZone)
	{
		Calendar result = Calendar.getInstance();

		if (date != null && fromTimeZone != null && toTimeZone != null)
		{
			Calendar tempThen = Calendar.getInstance();
			tempThen.setTime(date);

			long time = tempThen.getTimeInMillis();

			int fromTimeZoneOffset = fromTimeZone.getOffset(time);
			int toTimeZoneOffset = toTimeZone.getOffset(time);

			// From UTC (0) to a +1h zone: time -= (0 - 3600000), which adds one hour.
			time -= (fromTimeZoneOffset - toTimeZoneOffset);
			result.setTimeInMillis(time);
			// The returned Date has no zone, so setting it here has no effect on the result.
			result.setTimeZone(toTimeZone);

			return result.getTime();
		}

		return result.getTime();
	}

	/**
	 * Formats in UTC, giving text that parseIsoUtc reads back to the same second.
	 */
	public static String formatUtcIso(Date s)
	{
		SimpleDateFormat format;

		format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));

		return format.format(s);
	}

	/**
	 * Expects year/month/day, a space, then hours:minutes:seconds in the device's default zone;
	 * logs and returns null on failure.
	 */
	public static Date parseSlashDateTime(String dateTime)
	{
		SimpleDateFormat format;
		Date date = null;

		try
		{
			format = new SimpleDateFormat("yyyy'/'MM'/'dd' 'HH:mm:ss");
			date = format.parse(dateTime);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		return date;
	}

	public static boolean isServiceRunningInForeground(Context context, Class<?> serviceClass)
	{
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Integer.MAX_VALUE asks for every running service; each one is logged before matching.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			Logger.d("isServiceRunningInForeground", "Name: " + service.service.getClassName() + " , " + service.foreground);
			// Both the class name and the foreground flag must match; a running background
			// instance returns false.
			if (serviceClass.getName().equals(service.service.getClassName()) && service.foreground)
			{
				return true;
			}
		}
		return false;
	}

	public static String getUserAgentString()
	{
		String deviceName = Build.MANUFACTURER + " " + Build.MODEL;
		// The engine part is empty when no engine has been created yet.
		return "Example Softphone/Android/6.17.2.8572 (Engine: " + getEngineApiVersion() + "; Android: " + Build.VERSION.RELEASE + "; Device: " + deviceName + ")";
	}

	public static String getFullVersionString(Context context)
	{
		String full_version = "";
		try
		{
			// The version name and version code come from two separate package lookups.
			String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA).versionName;
			final long versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
			// With an empty name the result stays empty even when a version code exists; otherwise
			// it reads name.code.
			if (!TextUtils.isEmpty(versionName))
			{
				full_version = versionName + "." + versionCode;
			}
		}
		catch (PackageManager.NameNotFoundException ignored)
		{}
		return full_version;
	}

	/**
	 * Reads the weekday in the device's default zone and returns the localized short or full name
	 * from resources.
	 */
	public static String getWeekdayName(Date senddate, boolean shortName)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(senddate);

		String dayString;
		switch (calendar.get(Calendar.DAY_OF_WEEK))
		{
			case Calendar.MONDAY:
				dayString = EvrizoApplication.getInstance().getString(shortName ? R.string.monday : R.string.monday_fullname);
				break;

			case Calendar.TUESDAY:
				dayString = EvrizoApplication.getInstance().getString(shortName ? R.string.tuesday : R.string.tuesday_fullname);
				break;

			case Calendar.WEDNESDAY:
				dayString = EvrizoApplication.getInstance().getString(shortName ? R.string.wednesday : R.string.wednesday_fullname);
				break;

			case Calendar.THURSDAY:
				dayString = EvrizoApplication.getInstance().getString(shortName ? R.string.thursday : R.string.thursday_fullname);
				break;

			case Calendar.FRIDAY:
				dayString = EvrizoApplication.getInstance().getString(shortName ? R.string.friday : R.string.friday_fullname);
				break;

			case Calendar.SATURDAY:
				dayString = EvrizoApplication.getInstance().getString(shortName ? R.string.saturday : R.string.saturday_fullname);
				break;

			case Calendar.SUNDAY:
				dayString = EvrizoApplication.getInstance().getString(shortName ? R.string.sunday : R.string.sunday_fullname);
				break;

			default:
				dayString = "";
				break;
		}
		return dayString;
	}

	public static String formatIsoDateTime(String isoDateTime, Context context)
	{
		// The text must parse as UTC; a failed parse leaves null and getTime throws.
		long date = parseIsoUtc(isoDateTime).getTime();
		if (DateUtils.isToday(date))
		{
			return android.text.format.DateUtils.formatDateTime(context, date, android.text.format.DateUtils.FORMAT_SHOW_TIME);
		}
		else
		{
			// A relative date or weekday name joined by a space to the localized time.
			return formatRelativeDate(isoDateTime, false, true) + " " + android.text.format.DateUtils.formatDateTime(context, date, android.text.format.DateUtils.FORMAT_SHOW_TIME);
		}
	}

	/**
	 * Dates from today show only a time. Yesterday (when allowRelative) and anything older than
	 * seven days use the platform relative span at day granularity with abbreviated months. Dates
	 * between those show a weekday name.
	 */
	public static String formatRelativeDate(String isoDateTime, boolean shortName, boolean allowRelative)
	{
		Date date = parseIsoUtc(isoDateTime);
		long longDate = date.getTime();
		if (DateUtils.isToday(longDate))
		{
			return android.text.format.DateUtils.formatDateTime(EvrizoApplication.getInstance(), longDate, android.text.format.DateUtils.FORMAT_SHOW_TIME);
		}
		else if ((allowRelative && AppUtils.isYesterday(date)) || AppUtils.isOlderThanDays(date, 7))
		{
			return DateUtils.getRelativeTimeSpanString(longDate, System.currentTimeMillis(), android.text.format.DateUtils.DAY_IN_MILLIS, android.text.format.DateUtils.FORMAT_ABBREV_MONTH).toString();
		}
		else
		{
			return getWeekdayName(date, shortName);
		}
	}

	/**
	 * Example: 3725 seconds gives 1 hour, 125 seconds left, then 2 minutes and 5 seconds, so
	 * 01:02:05. Hours above 99 print with more digits.
	 */
	public static String formatDuration(int duration) // duration in seconds
	{
		int hours, minutes, seconds;
		hours = duration / 3600;
		duration = duration % 3600;

		minutes = duration / 60;
		seconds = duration % 60;

		return (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds;
	}

	public static String stripPhoneFormatting(String phone)
	{
		// Removes parentheses, whitespace and hyphens but keeps dots and plus, so "(555) 123-4567"
		// becomes "5551234567".
		return phone.replaceAll("[()\\s-]+", "");
	}

	/**
	 * Maps a case-insensitive type label to a string resource id. It returns 0 for null and for
	 * labels without "voice" unless they name both work and fax.
	 */
	public static int getPhoneTypeLabelRes(String phoneTypeLabel)
	{
		int ret = 0;
		if (phoneTypeLabel != null)
		{
			phoneTypeLabel = phoneTypeLabel.toLowerCase();
			if (phoneTypeLabel.contains("voice"))
			{
				// Order matters: a label with work and cell gives the cell title before the plain
				// work check can match, so "WORK;VOICE;CELL" maps to cell.
				if (phoneTypeLabel.contains("work") && phoneTypeLabel.contains("cell"))
				{
					ret = R.string.detail_cell_title;
				}
				else if (phoneTypeLabel.contains("work") && phoneTypeLabel.contains("pager"))
				{
					ret = R.string.detail_work_title;
				}
				else if (phoneTypeLabel.contains("work") && phoneTypeLabel.contains("pref"))
				{
					ret = R.string.detail_work_title;
				}
				else if (phoneTypeLabel.contains("work"))
				{
					ret = R.string.detail_work_title;
				}
				else if (phoneTypeLabel.contains("cell"))
				{
					ret = R.string.detail_cell_title;
				}
				else if (phoneTypeLabel.contains("pref"))
				{
					ret = R.string.detail_work_title;
				}
				else if (phoneTypeLabel.contains("home"))
				{
					ret = R.string.detail_home_title;
				}
				else
				{
					ret = R.string.detail_other_title;
				}
			}
			else
			{
				if (phoneTypeLabel.contains("work") && phoneTypeLabel.contains("fax"))
				{
					ret = R.string.detail_fax_title;
				}
			}
		}
		return ret;
	}

	public static boolean isValidPhoneNumber(String phoneNumber)
	{
		// matches() needs the whole string to fit the pattern, not just a substring.
		return PHONE_PATTERN.matcher(phoneNumber).matches();
	}

	public static String formatDateAndTime(Date date, Context context)
	{
		DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(context);
		// Date part in the user's locale order, then time in 24-hour or 12-hour form following the
		// system setting.
		return dateFormat.format(date.getTime()) + " " + android.text.format.DateFormat.format(android.text.format.DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa", date).toString();
	}

	public static String formatTime(Date date, Context context)
	{
		return android.text.format.DateFormat.format(android.text.format.DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa", date).toString();
	}

	/**
	 * Time only for today, otherwise date and time.
	 */
	public static String formatTimeOrDate(Date date, Context context)
	{
		if (DateUtils.isToday(date.getTime()))
		{
			return android.text.format.DateFormat.format(android.text.format.DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa", date).toString();
		}

		return formatDateAndTime(date, context);
	}

	/**
	 * Today is decided by year and day of year in the device calendar; other dates show
	 * abbreviated month and day with the time.
	 */
	public static String formatDateOrTime(Date date, Context context)
	{
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime(date);

		Calendar rightNow = Calendar.getInstance();

		if (dateCalendar.get(Calendar.YEAR) == rightNow.get(Calendar.YEAR)
				&& dateCalendar.get(Calendar.DAY_OF_YEAR) == rightNow.get(Calendar.DAY_OF_YEAR))
		{
			return android.text.format.DateFormat.format(android.text.format.DateFormat.is24HourFormat(context) ? "kk:mm" : "h:mm aa", date).toString();
		}
		else
		{
			return android.text.format.DateFormat.format(android.text.format.DateFormat.is24HourFormat(context) ? "MMM dd, kk:mm" : "MMM dd, h:mm aa", date).toString();
		}
	}

	/**
	 * True only when the date is strictly before this same time of day the given number of
	 * calendar days ago; with 7, a date six days and 23 hours back gives false.
	 */
	public static boolean isOlderThanDays(Date date, int days)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, -days);
		return calendar.getTime().compareTo(date) > 0;
	}

	public static boolean isYesterday(Date date)
	{
		// Adds exactly 24 hours and asks whether that lands on today.
		return DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS);
	}

	/**
	 * Accepts only a JSON object or array; a bare number or quoted string fails both parses and
	 * gives false.
	 */
	public static boolean isValidJson(String incoming)
	{
		try
		{
			JSONObject obj = new JSONObject(incoming);
			if (obj != null)
			{
				return true;
			}
		}
		catch (JSONException ignored)
		{}

		try
		{
			JSONArray obj = new JSONArray(incoming);
			if (obj != null)
			{
				return true;
			}
		}
		catch (JSONException ignored)
		{}

		return false;
	}

	/**
	 * Written in the device's default zone; the trailing Z is a fixed character, not derived from
	 * the zone.
	 */
	public static String formatCalendarIso(Calendar calendar)
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
		return sdf.format(new Date(calendar.getTimeInMillis()));
	}

	public static String formatDateIso(Date date)
	{
		// Going through a calendar keeps the same instant, so this formats the date just as
		// formatCalendarIso would.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault());
		return sdf.format(new Date(calendar.getTimeInMillis()));
	}

	public static String getNextQuarterHourIso(int increaseMinutes)
	{
		Calendar c = Calendar.getInstance();

		int minute = c.get(Calendar.MINUTE);
		// Always moves forward to the next multiple of five, even from an exact multiple: minute
		// 10 adds 5, minute 7 adds 3.
		int add = 5 - (minute % 5);
		// With minute 7 and increaseMinutes 15 the calendar moves 18 minutes, to minute 25.
		c.add(Calendar.MINUTE, add + increaseMinutes);
		// Seconds are zeroed but milliseconds are kept; the output format drops them anyway.
		c.set(Calendar.SECOND, 0);

		return formatUtcIso(c.getTime());
	}

	public static String getJsonString(JSONObject incomingJson, String name, String errorValue)
	{
		// isNull is true for a missing key as well as an explicit JSON null, so both give
		// errorValue.
		if (incomingJson.isNull(name))
		{
			return errorValue;
		}
		// Non-string values such as numbers come back as their text form.
		return incomingJson.optString(name, errorValue);
	}

	public static boolean isSimAbsent()
	{
		return ((TelephonyManager) EvrizoApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getSimState() == TelephonyManager.SIM_STATE_ABSENT;
	}

	public static boolean isDeviceUnlockedAndAwake()
	{
		PowerManager pm = (PowerManager) EvrizoApplication.getInstance().getSystemService(Context.POWER_SERVICE);
		KeyguardManager km = (KeyguardManager) EvrizoApplication.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
		// Both conditions are required: an unlocked device with the screen off reports false.
		return !km.isDeviceLocked() && pm.isInteractive();
	}

	/**
	 * Returns an empty string when the cursor is null, the name is empty or the column does not
	 * exist.
	 */
	public static String getStringColumn(Cursor cur, String colName)
	{
		String ret = "";

		if (cur != null && !TextUtils.isEmpty(colName))
		{
			try
			{
				int index = cur.getColumnIndexOrThrow(colName);
				ret = cur.getString(index);
			}
			catch (IllegalArgumentException e)
			{
				// Don't care.
			}
		}

		return ret;
	}

	/**
	 * Returns -1 when the cursor is null, the name is empty or the column does not exist.
	 */
	public static int getIntColumn(Cursor cur, String colName)
	{
		int ret = -1;

		if (cur != null && !TextUtils.isEmpty(colName))
		{
			try
			{
				int index = cur.getColumnIndexOrThrow(colName);
				ret = cur.getInt(index);
			}
			catch (IllegalArgumentException e)
			{
				// Don't care.
			}
		}

		return ret;
	}

	/**
	 * Returns 0 when the cursor is null, the name is empty or the column does not exist, so a
	 * missing column cannot be told apart from a stored zero.
	 */
	public static long getLongColumn(Cursor cur, String colName)
	{
		long ret = 0;

		if (cur != null && !TextUtils.isEmpty(colName))
		{
			try
			{
				int index = cur.getColumnIndexOrThrow(colName);
				ret = cur.getLong(index);
			}
			catch (IllegalArgumentException e)
			{
				// Don't care.
			}
		}

		return ret;
	}

	public static String getAppVersionName()
	{
		String appVersionName = "";
		try
		{
			PackageInfo packageInfo = EvrizoApplication.getInstance().getPackageManager().getPackageInfo(EvrizoApplication.getInstance().getPackageName(), 0);
			appVersionName = packageInfo.versionName;
			// Appends the engine API version in brackets; before the engine exists this gives an
			// empty pair of brackets.
			appVersionName = appVersionName.concat(" [" + AppUtils.getEngineApiVersion() + "]");
		}
		catch (PackageManager.NameNotFoundException ignored)
		{}

		return appVersionName;
	}

	public static String getVersionNumber()
	{
		String version = "6.17.2.8572";

		if (StringUtils2.countMatches(version, ".") > 2)
		{
			return StringUtils2.substringBeforeLast(version, ".");
		}

		return version;
	}

	/**
	 * Only the active network is checked. When READ_PHONE_STATE is not granted the answer is false
	 * even on a fast network.
	 */
	public static boolean isFastCellularNetwork(Context context)
	{
		if (context == null)
		{
			return false;
		}

		if (isCellularConnected(context))
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String[] permissions = new String[] {
					Manifest.permission.READ_PHONE_STATE
			};
			if (PackageManager.PERMISSION_GRANTED == ContextCompat.checkSelfPermission(context, permissions[0]))
			{
				switch (telephonyManager.getNetworkType())
				{
					// The listed 5G, LTE, 3G and EV-DO types count as fast; every other type,
					// including 2G and unknown, gives false.
					case TelephonyManager.NETWORK_TYPE_NR:
					case TelephonyManager.NETWORK_TYPE_LTE:

					case TelephonyManager.NETWORK_TYPE_UMTS:
					case TelephonyManager.NETWORK_TYPE_HSDPA:
					case TelephonyManager.NETWORK_TYPE_HSUPA:
					case TelephonyManager.NETWORK_TYPE_HSPA:
					case TelephonyManager.NETWORK_TYPE_HSPAP:
					case TelephonyManager.NETWORK_TYPE_EVDO_B:
					case TelephonyManager.NETWORK_TYPE_EHRPD:

					case TelephonyManager.NETWORK_TYPE_EVDO_0:
					case TelephonyManager.NETWORK_TYPE_EVDO_A:
						return true;

					default:
						break;
				}
			}
		}

		return false;
	}

	public static boolean isCellularConnected(Context context)
	{
		if (context == null)
		{
			return false;
		}

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
		{
			return false;
		}

		// Looks only at the current default network, so a cellular link idling behind Wi-Fi
		// reports false.
		Network network = connectivity.getActiveNetwork();
		if (network == null)
		{
			return false;
		}

		NetworkCapabilities nc = connectivity.getNetworkCapabilities(network);
		return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
	}

	/**
	 * The last activation was started in password login mode (the "activation" preferences that
	 * GettingStartedActivity keeps).
	 */
	public static boolean isPasswordLoginEnabled()
	{
		// Defaults to false, so a preference file with no such key reports password mode off.
		return EvrizoApplication.getInstance().getSharedPreferences("activation", Context.MODE_PRIVATE)
				.getBoolean("isLoginUsingPasswordMode", false);
	}

	/**
	 * A password login is waiting for its second factor, so activation must go on with the
	 * password form.
	 */
	public static boolean isPasswordLoginForced()
	{
		// Defaults to false, so the password form is forced only after the flag has been written.
		return EvrizoApplication.getInstance().getSharedPreferences("activation", Context.MODE_PRIVATE)
				.getBoolean("m2FAModeActivated", false);
	}

	public static boolean isWifiConnected(Context context)
	{
		if (context == null)
		{
			return false;
		}

		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
		{
			return false;
		}

		Network network = connectivity.getActiveNetwork();
		if (network == null)
		{
			return false;
		}

		NetworkCapabilities nc = connectivity.getNetworkCapabilities(network);
		return nc != null && nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI);
	}

	public static String getLocaleName()
	{
		return Locale.getDefault().toString();
	}

	/**
	 * Moves the calendar to the start of its own day in its own zone; a null calendar is ignored.
	 */
	public static void clearTimeOfDay(Calendar calendar)
	{
		if (calendar == null)
		{
			return;
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	public static boolean isPhoneTypeNone()
	{
		return ((TelephonyManager) EvrizoApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() == TelephonyManager.PHONE_TYPE_NONE;
	}

	// Self-managed calls go through the platform's Telecom service, which low-RAM devices and
	// devices without connection services do not offer.
	public static boolean isDeviceRestricted()
	{
		Context context = EvrizoApplication.getInstance();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Either condition alone is enough to report the device as restricted.
		return am.isLowRamDevice() || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CONNECTION_SERVICE);
	}

	public static boolean isBluetoothEnabled()
	{
		BluetoothManager bluetoothManager = (BluetoothManager) EvrizoApplication.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();

		// A device with no adapter reports false, as does one whose adapter is still turning on or
		// off.
		return bluetoothAdapter != null && bluetoothAdapter.isEnabled() && bluetoothAdapter.getState() == BluetoothAdapter.STATE_ON;
	}

	public static boolean isNetworkValidated(Context context)
	{
		// A null context counts as validated here, while the cellular and Wi-Fi checks answer
		// false for it.
		if (context == null)
		{
			return true;
		}

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null)
		{
			return false;
		}

		Network network = connectivityManager.getActiveNetwork();
		if (network == null)
		{
			return false;
		}

		NetworkCapabilities nc = connectivityManager.getNetworkCapabilities(network);
		if (nc == null)
		{
			return false;
		}

		// Validated means the platform has confirmed that this network reaches the internet, not
		// only that a link is up.
		return nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
	}

	public static String getDeviceId(Context context)
	{
		// A new identifier object is built on every call.
		DeviceIdentifier di = new DeviceIdentifier(context);

		return di.getIdentifier().toString();
	}

	public static String getDeviceInfoReport()
	{
		// Built once and reused, so the server version it holds is the one stored at the first
		// call.
		if (TextUtils.isEmpty(cachedDeviceInfo))
		{
			String eol = System.lineSeparator();

			cachedDeviceInfo = "App Version : 6.17.2.8572" + eol +
					"Server Version : " + AppSettings.getInstance().getString(AppSettings.SettingKey.ServerVersion, "") + eol +
					"OS : " + Build.VERSION.BASE_OS + eol +
					"RELEASE : " + Build.VERSION.RELEASE + eol +
					"DEVICE : " + Build.DEVICE + eol +
					"MODEL : " + Build.MODEL + eol +
					"PRODUCT : " + Build.PRODUCT + eol +
					"MANUFACTURER : " + Build.MANUFACTURER + eol +
					"BRAND : " + Build.BRAND + eol +
					"ABIs : " + Arrays.toString(Build.SUPPORTED_ABIS) + eol +
					"HARDWARE : " + Build.HARDWARE + eol +
					"DISPLAY : " + Build.DISPLAY + eol +
					"ID : " + Build.ID + eol;
		}

		return cachedDeviceInfo;
	}

	public static String getEngineApiVersion()
	{
		if (EvrizoApplication.getInstance().getMainController().getEngine() != null)
		{
			// Empty until the main controller has an engine.
			return EvrizoApplication.getInstance().getMainController().getEngine().getVersion().GetApiVersion();
		}

		return "";
	}

	/**
	 * Height between the system bars, or 0 without an activity. Example: bounds of 2400 with a top
	 * inset of 80 and a bottom inset of 120 give 2200.
	 */
	public static int getVisibleHeight(Activity activity)
	{
		if (activity == null)
			return 0;

		int heightLessBottomInset;
		int topInset;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
			// Ignoring visibility keeps the bar sizes even while the bars are hidden, so the
			// result does not change when they hide or show.
			Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
			heightLessBottomInset = metrics.getBounds().height() - insets.bottom;
			topInset = insets.top;
		}
		else
		{
			View view = activity.getWindow().getDecorView();
			if (view != null && view.getRootWindowInsets() != null)
			{
				// IgnoreVisibility needs API >= 30
				androidx.core.graphics.Insets insets = WindowInsetsCompat.toWindowInsetsCompat(view.getRootWindowInsets(), view).getInsets(WindowInsetsCompat.Type.systemBars());
				heightLessBottomInset = activity.getResources().getDisplayMetrics().heightPixels - insets.bottom;
				topInset = insets.top;
			}
			else
			{
				DisplayMetrics displayMetrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				// Without an attached decor view there are no insets, so the full display height
				// is returned.
				return displayMetrics.heightPixels;
			}
		}

		return heightLessBottomInset - topInset;
	}

	/**
	 * Width between the left and right system-bar insets, or 0 without an activity; it is measured
	 * the same way as getVisibleHeight.
	 */
	public static int getVisibleWidth(Activity activity)
	{
		if (activity == null)
			return 0;

		int widthLessLeftInset;
		int rightInset;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
		{
			WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
			Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
			widthLessLeftInset = metrics.getBounds().width() - insets.left;
			rightInset = insets.right;
		}
		else
		{
			View view = activity.getWindow().getDecorView();
			if (view != null && view.getRootWindowInsets() != null)
			{
				// IgnoreVisibility needs API >= 30
				androidx.core.graphics.Insets insets = WindowInsetsCompat.toWindowInsetsCompat(view.getRootWindowInsets(), view).getInsets(WindowInsetsCompat.Type.systemBars());
				widthLessLeftInset = activity.getResources().getDisplayMetrics().widthPixels - insets.left;
				rightInset = insets.right;
			}
			else
			{
				DisplayMetrics displayMetrics = new DisplayMetrics();
				activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
				// Without an attached decor view there are no insets, so the full display width is
				// returned.
				return displayMetrics.widthPixels;
			}
		}

		return widthLessLeftInset - rightInset;
	}

	/**
	 * Caches are purged only while the app is in the background, so no open screen loses what it
	 * shows.
	 */
	public static boolean canPurgeCaches(EvrizoApplication application)
	{
		// A missing setting reads as not in the foreground, so purging is allowed.
		return !AppSettings.getInstance().getBoolean(AppSettings.SettingKey.AppForeground, false);
	}

	public static String getMidnightTimeText()
	{
		String midnightTime = "00:00";
		// In 24-hour mode the fixed "00:00" is used; otherwise midnight today is formatted in the
		// 12-hour pattern, which gives "12:00 AM" in an English locale.
		if (!android.text.format.DateFormat.is24HourFormat(EvrizoApplication.getInstance()))
		{
			SimpleDateFormat formatter = new SimpleDateFormat("h:mm aa", Locale.getDefault());
			Calendar calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
			midnightTime = formatter.format(calendar.getTime());
		}
		return midnightTime;
	}
}
