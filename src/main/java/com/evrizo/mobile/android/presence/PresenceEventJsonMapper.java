/*
 * Converts between PresenceEvent objects and the JSON used for presence data. Serialization writes
 * only keys that hold values, so missing keys and their defaults (null strings, priority -1, false
 * flags) match what parsing falls back to. Parsing accepts "presence" and "instances" as either an
 * array or a single object. A JSONException is caught and printed, and whatever was built so far
 * is returned.
 */
package com.evrizo.mobile.android.presence;

import android.text.TextUtils;

import app.presence.FuturePresenceManager;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PresenceEventJsonMapper {

    public PresenceEventJsonMapper() {
    }

    /**
     * String fields go out only when non-empty, so null and "" both leave the key out. deleted and
     * modifiable are always written. If put throws, the keys added so far are still returned.
     */
    private JSONObject serializeEvent(PresenceEvent event) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (!TextUtils.isEmpty(event.getActivity()))
                jsonObject.put("activity", event.getActivity());
            if (!TextUtils.isEmpty(event.getName())) {
                String name = new String(event.getName().getBytes(), StandardCharsets.UTF_8);
                jsonObject.put("name", name);
            }
            // Unlike name, note is written whenever it is non-null, so an empty note is sent as
            // "note": "".
            if (event.getNote() != null) {
                String note = new String(event.getNote().getBytes(), StandardCharsets.UTF_8);
                jsonObject.put("note", note);
            }
            if (!TextUtils.isEmpty(event.getPresenceId()))
                jsonObject.put("presenceId", event.getPresenceId());
            if (!TextUtils.isEmpty(event.getRole()))
                jsonObject.put("role", event.getRole());
            if (!TextUtils.isEmpty(event.getDtStart()))
                jsonObject.put("dt-start", event.getDtStart());
            if (!TextUtils.isEmpty(event.getDtEnd()))
                jsonObject.put("dt-end", event.getDtEnd());
            if (event.getRecurrence() != null)
                jsonObject.put("recur", serializeRecurrence(event.getRecurrence()));
            // -1 stands for no priority and is not sent; any other value, including 0, is.
            if (event.getPriority() != -1) {
                jsonObject.put("priority", event.getPriority());
            }
            // Both flags are written even when false, so the receiver always sees them.
            jsonObject.put("deleted", event.isDeleted());
            jsonObject.put("modifiable", event.isModifiable());
            if (event.getPriority() != -1) {
                jsonObject.put("priority", event.getPriority());
            }
            if (!TextUtils.isEmpty(event.getSource())) {
                jsonObject.put("source", event.getSource());
            }
            // tzid is sent only when the HasTimeZones setting is true. The setting defaults to
            // false, so with no stored value the time zone is dropped even if the event has one.
            boolean hasTimeZones = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.HasTimeZones, false);
            if (hasTimeZones) {
                if (!TextUtils.isEmpty(event.getTzid()))
                    jsonObject.put("tzid", event.getTzid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * A null recurrence yields an empty JSON object rather than null.
     */
    private JSONObject serializeRecurrence(Recurrence recur) {
        JSONObject jsonObject = new JSONObject();
        if (recur != null) {
            try {
                // getFrequencyName indexes Frequency2 by ordinal, so a frequency outside 0 to 3
                // throws ArrayIndexOutOfBoundsException, which this catch does not handle.
                jsonObject.put("freq", recur.getFrequencyName());
                // With mask 0x22, byday is written as "MO,FR". A zero mask leaves the key out
                // altogether.
                if (recur.getByDayMask() != 0) {
                    jsonObject.put("byday", recur.getByDay());
                }
                if (recur.getUntil() != null) {
                    jsonObject.put("until", recur.getUntil());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonObject;
    }

    /**
     * Defaults are frequency 0 (DAILY), no until date and an empty mask, so a null or empty object
     * still yields a daily Recurrence.
     */
    private Recurrence parseRecurrence(JSONObject jsonObject) {
        String until = null;
        int freq = 0;
        int byDayMask = 0;
        if (jsonObject != null) {
            String frequencyEnum = AppUtils.getJsonString(jsonObject, "freq", null);
            if (!TextUtils.isEmpty(frequencyEnum)) {
                // stringToEnum matches names exactly and falls back to DAILY, so "weekly" in lower
                // case parses as DAILY. The emptiness check keeps null away from valueOf.
                Recurrence.Frequency2 freqEnum = Recurrence.Frequency2.stringToEnum(frequencyEnum);
                if (freqEnum != null) freq = freqEnum.ordinal();
            }
            until = AppUtils.getJsonString(jsonObject, "until", null);
            String byday = AppUtils.getJsonString(jsonObject, "byday", null);
            // Each day is found by substring, so order and separators don't matter: "TU,MO" and
            // "MOTU" both give 0x2 | 0x4 = 0x6.
            if (!TextUtils.isEmpty(byday)) {
                if (byday.contains("MO"))
                    byDayMask = byDayMask | 0x2;
                if (byday.contains("TU"))
                    byDayMask = byDayMask | 0x4;
                if (byday.contains("WE"))
                    byDayMask = byDayMask | 0x8;
                if (byday.contains("TH"))
                    byDayMask = byDayMask | 0x10;
                if (byday.contains("FR"))
                    byDayMask = byDayMask | 0x20;
                if (byday.contains("SA"))
                    byDayMask = byDayMask | 0x40;
                // Sunday takes the lowest bit, the same layout Recurrence.getByDay decodes.
                if (byday.contains("SU"))
                    byDayMask = byDayMask | 0x1;
            }
        }
        return new Recurrence(freq, until, byDayMask);
    }

    /**
     * Missing keys leave the strings null and deleted false. A null object gives an instance with
     * every field unset.
     */
    private RecurrenceInstance parseInstance(JSONObject jsonObject) {
        RecurrenceInstance instance = new RecurrenceInstance();
        if (jsonObject != null) {
            instance.setDtEnd(AppUtils.getJsonString(jsonObject, "dt-end", null));
            instance.setDtStart(AppUtils.getJsonString(jsonObject, "dt-start", null));
            instance.setDeleted(jsonObject.optBoolean("deleted", false));
            instance.setInstanceId(AppUtils.getJsonString(jsonObject, "instanceId", null));
        }
        return instance;
    }

    /**
     * Returns an empty object for a null event, so callers never receive null.
     */
    public JSONObject toJson(PresenceEvent event) {
        JSONObject jsonObject = new JSONObject();
        if (event != null) {
            jsonObject = serializeEvent(event);
        }
        return jsonObject;
    }

    /**
     * Reads the top-level "presence" key as an array of events or as one event object. Input that
     * is not valid JSON, or has no "presence", yields an empty list. If one element fails to
     * parse, the events before it are still returned.
     */
    public ArrayList<PresenceEvent> parseEvents(String eventString) {
        ArrayList<PresenceEvent> eventsArray = new ArrayList<PresenceEvent>();
        try {
            JSONObject jsonObject = new JSONObject(eventString);
            JSONArray jsonArray = jsonObject.optJSONArray("presence");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    eventsArray.add(parseEvent(jsonArray.getJSONObject(i)));
                }
            } else if (jsonObject.optJSONObject("presence") != null) {
                eventsArray.add(parseEvent(jsonObject.optJSONObject("presence")));
            }
            FuturePresenceManager.getInstance().setUserId(AppUtils.getJsonString(jsonObject, "calendar-sync-status", ""));
            FuturePresenceManager.getInstance().setUserEmail(AppUtils.getJsonString(jsonObject, "calendar-sync-end-date", ""));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return eventsArray;
    }

    /**
     * Always returns an event. On a null object, or on an exception part way through, the fields
     * not yet reached keep their defaults.
     */
    public PresenceEvent parseEvent(JSONObject eventObject) {
        PresenceEvent event = new PresenceEvent();
        if (eventObject != null) {
            try {
                // Activity
                event.setActivity(AppUtils.getJsonString(eventObject, "activity", null));
                // Presence Start Date
                event.setDtStart(AppUtils.getJsonString(eventObject, "dt-start", null));
                // Presence End Date
                event.setDtEnd(AppUtils.getJsonString(eventObject, "dt-end", null));
                // Name
                String name = AppUtils.getJsonString(eventObject, "name", null);

                // An empty name stays null instead of being set to "", so it round-trips with
                // serializeEvent, which skips empty names.
                if (!TextUtils.isEmpty(name)) {
                    String newName = new String(name.getBytes(), StandardCharsets.UTF_8);
                    event.setName(newName);
                }

                // Priority
                event.setPriority(eventObject.optInt("priority", -1));
                // Note
                String note = AppUtils.getJsonString(eventObject, "note", null);
                // An empty note is likewise left null. serializeEvent would write an empty note,
                // but it never receives one from here.
                if (!TextUtils.isEmpty(note)) {
                    String newName = new String(note.getBytes(), StandardCharsets.UTF_8);
                    event.setNote(newName);
                }
                // Id
                event.setPresenceId(AppUtils.getJsonString(eventObject, "presenceId", null));
                // Role
                event.setRole(AppUtils.getJsonString(eventObject, "role", null));
                // Recurrence
                if (eventObject.optJSONObject("recur") != null) {
                    event.setRecurrence(parseRecurrence(eventObject.optJSONObject("recur")));
                }
                // Modifiable
                event.setModifiable(eventObject.optBoolean("modifiable", false));
                // Deleted
                event.setDeleted(eventObject.optBoolean("deleted", false));

                event.setSource(AppUtils.getJsonString(eventObject, "source", null));
                event.setTzid(AppUtils.getJsonString(eventObject, "tzid", null));
                // Goes through the setter so accessRight is derived as well. A missing key passes
                // null to PresenceAccessRight.getEnum.
                event.setFuturePresenceAccess(AppUtils.getJsonString(eventObject, "futurePresenceAccess", null));
                // Instances
                if (eventObject.has("instances")) {
                    ArrayList<RecurrenceInstance> instances = new ArrayList<RecurrenceInstance>();
                    JSONArray jsonArray = eventObject.optJSONArray("instances");
                    if (jsonArray != null) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A non-object element throws JSONException, which leaves the event
                            // without any instance list, since the list is only set after the
                            // loop.
                            instances.add(parseInstance(jsonArray.getJSONObject(i)));
                        }
                    } else if (eventObject.optJSONObject("instances") != null) {
                        instances.add(parseInstance(eventObject.optJSONObject("instances")));
                    }
                    event.setRecurrenceInstances(instances);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return event;
    }
}
