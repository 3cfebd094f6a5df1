// Stands in for the company's server: the in-memory data of the stand-in REST server (StubServer).
// Tests reach it through StubServer.store() to seed users, groups and log items.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Everything the stand-in server holds. Handlers run while holding this object's lock; the event
 * channel waits on it for messages.
 */
public final class Store {

    /** Feature flags the stand-in serves, sent in the mobile config; a user can switch some off. */
    static final String[] SERVED_FEATURES = {"FeatureACD", "FeatureActivityDiversion", "FeatureAvailabilityOverride",
            "FeatureCollaboration", "FeatureConference", "FeatureConferenceEnhanced", "FeatureContactScheduledPresence",
            "FeatureContactStatus", "FeatureContactSync", "FeatureDirectoryFields", "FeatureDiversion",
            "FeatureDownloadVoiceMail", "FeatureGroups", "FeatureGroupsCallLog", "FeatureGroupsCallLogV2",
            "FeatureHTTPTransfer", "FeatureLegacyChat", "FeatureLinkedOrgCollaboration", "FeatureLog",
            "FeatureMobileVoipSettings", "FeatureOutboundCallerId", "FeaturePresenceActivity", "FeaturePresenceNote",
            "FeaturePresenceRole", "FeaturePresenceUntilNextWorkingDay", "FeatureRooms", "FeatureSchedulePresence",
            "FeatureTransfer", "FeatureUpdateUserPhoto", "FeatureUserDefinedDiversion", "FeatureVoip",
            "FeatureCTIV5", "FeatureCallRecordingControl"};
    /** Feature flags of services this stand-in does not have; always sent as disabled. */
    static final String[] UNSERVED_FEATURES = {"FeatureDrateRix",
            "FeatureDrateRixConfig", "FeatureFederatedQueues", "FeatureLinksAPI"};

    /** Presence activities offered to every user: {id, name, available, default, stateName}. */
    public final JsonArray activities = new JsonArray();
    /** Presence roles: {id, name, stateName}. */
    public final JsonArray roles = new JsonArray();

    /** Users by address "name@domain". */
    public final Map<String, User> users = new LinkedHashMap<>();
    /** Activated devices by ticket. */
    public final Map<String, Device> devices = new LinkedHashMap<>();
    public final Map<Integer, JsonObject> events = new LinkedHashMap<>();
    /** Web meet id of each conference id. */
    public final Map<String, String> conferenceMeets = new LinkedHashMap<>();
    public final Map<String, JsonObject> binders = new LinkedHashMap<>();
    /** Collaboration client secret of each domain, made on first use. */
    public final Map<String, String> orgSecrets = new LinkedHashMap<>();
    /** Calls the server placed or knows of, by call id; "sipInstances" lists the devices an incoming VoIP call rings. */
    public final Map<String, JsonObject> calls = new LinkedHashMap<>();
    public final Map<String, JsonObject> transfers = new LinkedHashMap<>();
    /** CTI call states by call id (CtiApi); an ended call stays, TERMINATED. */
    public final Map<String, CtiCall> ctiCalls = new LinkedHashMap<>();
    public final Map<Integer, Group> groups = new LinkedHashMap<>();
    /** Group call log items (GroupItem fields). */
    public final List<JsonObject> groupLog = new ArrayList<>();
    /** Voicemail and recording audio by communication log item id. */
    public final Map<String, byte[]> audio = new LinkedHashMap<>();
    /** Every IM the server routed: {from, to, body, time, delivered}. */
    public final List<JsonObject> messages = new ArrayList<>();
    /** Dial-in numbers of the conference bridge, comma separated, as every event carries them. */
    public String dialInNumbers = "+4681000100,+4721000100";
    /** Where each dial-in number is, paired with dialInNumbers by index. */
    public String dialInPlaces = "Stockholm,Oslo";
    /** Participant cap of a collaboration binder. */
    public int binderCap = 49;

    final Map<String, Session> sessions = new LinkedHashMap<>();
    /** Set when the server stops, so the held call state streams end. */
    boolean stopped;
    /** Session id of the sender of each routed IM, by call id, until the receiver answers. */
    final Map<String, String> pendingReplies = new LinkedHashMap<>();
    private int nextId = 1000;

    public Store() {
        activities.add(StubServer.obj("id", "available", "name", "Available", "available", true, "default", true, "stateName", "AVAILABLE"));
        activities.add(StubServer.obj("id", "busy", "name", "Busy", "available", false, "default", false, "stateName", "BUSY"));
        activities.add(StubServer.obj("id", "meeting", "name", "In a meeting", "available", false, "default", false, "stateName", "BUSY"));
        activities.add(StubServer.obj("id", "lunch", "name", "Lunch", "available", false, "default", false, "stateName", "AWAY"));
        activities.add(StubServer.obj("id", "away", "name", "Away", "available", false, "default", false, "stateName", "AWAY"));
        roles.add(StubServer.obj("id", "reception", "name", "Reception", "stateName", "RECEPTION"));
        roles.add(StubServer.obj("id", "support", "name", "Support", "stateName", "SUPPORT"));
    }

    synchronized int nextId() {
        return nextId++;
    }

    /**
     * Adds a directory user. It can activate by SMS code to mobile (set activationCode, or let the
     * GET request make one) or by name and password once password is set.
     */
    public synchronized User addUser(String domain, String name, String firstName, String lastName, String mobile) {
        User u = new User(domain, name);
        u.firstName = firstName;
        u.lastName = lastName;
        u.mobile = mobile;
        u.office = "+" + (100000 + nextId());
        u.presence = StubServer.obj("activity", StubServer.obj("id", defaultActivity().get("id").getAsString(),
                "expiration", "never", "available", true), "note", "", "role", "", "idle", false);
        users.put(u.address(), u);
        return u;
    }

    /** Adds a distribution (ACD) group with the given agents and supervisors (user addresses). */
    public synchronized Group addGroup(String domain, String name, String number, List<String> agents, List<String> supervisors) {
        Group g = new Group(nextId(), domain, name, number);
        g.agents.addAll(agents);
        g.supervisors.addAll(supervisors);
        groups.put(g.id, g);
        return g;
    }

    /** Adds an unhandled call (itemType ANSWERED, FORWARDED or MISSED) to a group's call log, now. */
    public synchronized JsonObject addGroupLogItem(Group g, String itemType, String callerNumber) {
        JsonObject item = StubServer.obj("itemId", nextId(), "groupId", g.id, "callCount", 1,
                "itemType", itemType, "forwardReason", "NONE", "callerNumber", callerNumber,
                "startTime", StubServer.now(), "callDuration", 0,
                "queueDuration", 0, "noteIncluded", false, "handledStatus", StubServer.obj("state", "UNHANDLED"));
        groupLog.add(item);
        return item;
    }

    /**
     * Adds a connected (ACTIVE) call of the user with number, recordable with a personal
     * recording; CTI streams of the user send it.
     */
    public synchronized CtiCall addCtiCall(User u, String number, boolean inbound) {
        CtiCall c = new CtiCall(UUID.randomUUID().toString(), u.address(), number, inbound);
        ctiCalls.put(c.id, c);
        changed(c);
        return c;
    }

    /** An external (company) recording of the call starts; the user may pause, resume, save or discard it. */
    public synchronized void startExternalRecording(CtiCall c) {
        c.externalRecording = true;
        c.externalPaused = false;
        c.externalSince = System.currentTimeMillis();
        c.externalRecordedMs = 0;
        c.externalSaved = null;
        c.event = "EXTERNAL_RECORDING_STARTED";
        changed(c);
    }

    /** The call ends (TERMINATED): the far end cleared it. */
    public synchronized void endCtiCall(CtiCall c) {
        c.status = "TERMINATED";
        c.event = "CLEARED";
        c.recording = false;
        c.externalRecording = false;
        changed(c);
    }

    /** A call's state changed: it gets a new state token and the streams wake up. */
    synchronized void changed(CtiCall c) {
        c.stateToken = UUID.randomUUID().toString();
        notifyAll();
    }

    /** Sends an IM from a user address to another; true when a connected device of the receiver got it. */
    public synchronized boolean sendIm(String from, String to, String text) {
        User sender = users.get(from);
        String name = sender != null ? sender.displayName() : from;
        EventChannel.Msg msg = EventChannel.Msg.request("MESSAGE", "sip:" + to, UUID.randomUUID().toString());
        msg.headers.put("From", "\"" + name + "\" <sip:" + from + ">");
        msg.body = text;
        return EventChannel.route(this, null, from, to, null, msg);
    }

    JsonObject activity(String id) {
        for (int i = 0; i < activities.size(); i++) {
            JsonObject a = activities.get(i).getAsJsonObject();
            if (a.get("id").getAsString().equals(id)) {
                return a;
            }
        }
        return null;
    }

    JsonObject defaultActivity() {
        for (int i = 0; i < activities.size(); i++) {
            JsonObject a = activities.get(i).getAsJsonObject();
            if (a.has("default") && a.get("default").getAsBoolean()) {
                return a;
            }
        }
        return activities.get(0).getAsJsonObject();
    }

    User userByTicket(String ticket) {
        Device d = ticket == null ? null : devices.get(ticket);
        return d == null ? null : users.get(d.user);
    }

    /** True when the user has a live event channel session, so it can take IMs. */
    boolean online(User u) {
        EventChannel.expireSessions(this);
        for (Session s : sessions.values()) {
            if (s.user.equals(u.address())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The presence document of a user as seen by viewer: an expired activity falls back to the
     * default one, capabilities follow the user's numbers, channel and collaboration, access rights follow who
     * asks.
     */
    JsonObject presenceOf(User u, User viewer) {
        JsonObject act = u.presence.getAsJsonObject("activity");
        String exp = act.has("expiration") ? act.get("expiration").getAsString() : "never";
        if (!"never".equals(exp) && !exp.isEmpty() && Instant.parse(exp).isBefore(Instant.now())) {
            JsonObject def = defaultActivity();
            u.presence.add("activity", StubServer.obj("id", def.get("id").getAsString(), "expiration", "never",
                    "available", def.get("available").getAsBoolean()));
        }
        JsonObject p = u.presence.deepCopy();
        p.addProperty("available", p.getAsJsonObject("activity").get("available").getAsBoolean());
        JsonArray caps = new JsonArray();
        if (u.mobile != null) {
            caps.add("SMS");
        }
        if (online(u)) {
            caps.add("MESSAGE");
        }
        if (!u.disabledFeatures.contains("FeatureCollaboration")) {
            caps.add("FULL_COLLABORATION");
        }
        p.add("capabilities", caps);
        String access = viewer == u ? "WRITE" : "READ";
        p.addProperty("activityAccess", access);
        p.addProperty("noteAccess", access);
        p.addProperty("roleAccess", access);
        p.addProperty("futurePresenceAccess", access);
        return p;
    }

    /** A directory user as a contact (ContactDTO fields) in the viewer's eyes. */
    JsonObject contactOf(User u, User viewer) {
        JsonObject c = StubServer.obj("id", u.address(), "firstname", u.firstName, "lastname", u.lastName,
                "company", u.company, "type", "USER", "image", u.imageVersion, "vcard", u.vcardVersion,
                "preferredNumber", u.office != null ? u.office : u.mobile,
                "inlist", viewer.list.contains(u.address()),
                "contactStatus", statusOf(viewer, u.address()),
                "collaboration", !u.disabledFeatures.contains("FeatureCollaboration"));
        c.add("presence", presenceOf(u, viewer));
        return c;
    }

    /** A distribution group as a function number contact. */
    JsonObject contactOf(Group g, User viewer) {
        String id = g.id + "@fnr";
        return StubServer.obj("id", id, "firstname", g.name, "lastname", "", "type", "FNR", "image", 0, "vcard", 0,
                "preferredNumber", g.number, "inlist", viewer.list.contains(id),
                "contactStatus", statusOf(viewer, id), "collaboration", false);
    }

    /** A personal contact with the viewer's list and status fields. */
    JsonObject contactOf(JsonObject personal, User viewer) {
        JsonObject c = personal.deepCopy();
        String id = c.get("id").getAsString();
        c.addProperty("inlist", true);
        c.addProperty("contactStatus", viewer.contactStatus.getOrDefault(id, "CONTACT"));
        return c;
    }

    /** The viewer's status of a contact: the one set, else CONTACT for a listed contact and none otherwise. */
    static String statusOf(User viewer, String id) {
        return viewer.contactStatus.getOrDefault(id, viewer.list.contains(id) ? "CONTACT" : "");
    }

    /** The contact with the given id as the viewer sees it, or null. */
    JsonObject contactById(String id, User viewer) {
        User u = users.get(id);
        if (u != null) {
            return contactOf(u, viewer);
        }
        if (viewer.personalContacts.containsKey(id)) {
            return contactOf(viewer.personalContacts.get(id), viewer);
        }
        for (Group g : groups.values()) {
            if (id.equals(g.id + "@fnr")) {
                return contactOf(g, viewer);
            }
        }
        return null;
    }

    /** One directory user. Fields are public so a test can seed what it needs. */
    public static final class User {
        public final String domain;
        public final String name;
        public String firstName;
        public String lastName;
        public String company;
        public String title;
        /** Mobile number: the uid of SMS activation and the OFFICE_MOBILE caller id. */
        public String mobile;
        /** Office number: the PRIMARY line and the OFFICE_FIXED caller id. */
        public String office;
        /** A second line (SECONDARY); none unless seeded. */
        public String secondLine;
        /** Password for password login; none unless seeded. */
        public String password;
        /** Password login then needs a verification code as well. */
        public boolean twoFactor;
        /** SMS activation code waiting to be used; made by the activation GET when null. */
        public String activationCode;
        /** Verification code of two-factor login waiting to be used. */
        public String verificationCode;
        public JsonObject presence;
        /** Ids of the contacts in the user's list. */
        public final Set<String> list = new LinkedHashSet<>();
        public final Map<String, String> contactStatus = new LinkedHashMap<>();
        public final Map<String, JsonObject> personalContacts = new LinkedHashMap<>();
        public final Map<String, JsonObject> presenceEvents = new LinkedHashMap<>();
        public final Map<String, JsonObject> fields = new LinkedHashMap<>();
        public byte[] photo;
        public int imageVersion = 1;
        public int vcardVersion = 1;
        /** The activity-scoped diversion number. */
        public String diversionNumber;
        /** Call diversion rules: line order type (PRIMARY, SECONDARY) to rule type to number. */
        public final Map<String, Map<String, String>> diversionRules = new LinkedHashMap<>();
        /** Activity id to diversion number. */
        public final Map<String, String> activityDiversion = new LinkedHashMap<>();
        public final Map<String, JsonObject> shortcuts = new LinkedHashMap<>();
        /** The active caller id as "TYPE/groupId"; the first offered one when null. */
        public String callerId;
        /** How many of the user's next event channel polls the server answers 503 (it is unavailable). */
        public int unavailablePolls;
        public final List<JsonObject> commLog = new ArrayList<>();
        /** VoIP settings by SIP instance id. */
        public final Map<String, JsonObject> voipSettings = new LinkedHashMap<>();
        public String firstDayOfWeek = "MO";
        /** Served feature flags switched off for this user. */
        public final Set<String> disabledFeatures = new HashSet<>();
        /** The external address book's address sent in the config (DrateRixURL), or null: the app keeps its device contacts sync account only while one is set. */
        public String drateRixUrl;

        User(String domain, String name) {
            this.domain = domain;
            this.name = name;
        }

        public String address() {
            return name + "@" + domain;
        }

        public String displayName() {
            return ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
        }

        /** Adds a directory field shown on the profile. */
        public void addField(String id, String label, String value, boolean editable) {
            fields.put(id, StubServer.obj("id", id, "label", label, "currentValue", value, "editable", editable));
        }

        /**
         * Adds a communication log item (itemType INCOMING_CALL, OUTGOING_CALL, MISSED_CALL,
         * VOICEMAIL or RECORDING) that happened now, unseen.
         */
        public JsonObject addLogItem(String itemType, String number, String contactId, String displayName) {
            JsonObject item = StubServer.obj("itemId", UUID.randomUUID().toString(), "itemType", itemType,
                    "number", number, "contactId", contactId, "displayName", displayName,
                    "startTime", StubServer.now(), "duration", 0,
                    "isSeen", false, "isPlayed", false);
            commLog.add(item);
            return item;
        }
    }

    /** An activated device. */
    public static final class Device {
        public final String ticket;
        public final String user;
        public final String instanceId;
        public final String deviceType;

        Device(String ticket, String user, String instanceId, String deviceType) {
            this.ticket = ticket;
            this.user = user;
            this.instanceId = instanceId;
            this.deviceType = deviceType;
        }
    }

    /** A distribution (ACD) group. */
    public static final class Group {
        public final int id;
        public final String domain;
        public final String name;
        public final String number;
        public boolean nightMode;
        public final List<String> agents = new ArrayList<>();
        public final List<String> supervisors = new ArrayList<>();
        public final Set<String> loggedIn = new LinkedHashSet<>();

        Group(int id, String domain, String name, String number) {
            this.id = id;
            this.domain = domain;
            this.name = name;
            this.number = number;
        }
    }

    /** A call of a user as CTI sees it; times in milliseconds. */
    public static final class CtiCall {
        public final String id;
        public final String user;
        /** The remote party's number. */
        public final String number;
        public final boolean inbound;
        public final long startedAt = System.currentTimeMillis();
        public String stateToken = "";
        /** ACTIVE, HELD or TERMINATED. */
        public String status = "ACTIVE";
        /** The last thing that happened to the call (CTICallStateDTO.Event); none at first. */
        public String event;
        public boolean recordable = true;
        public boolean recording;
        long recordingSince;
        long recordedMs;
        public boolean externalRecording;
        public boolean externalPaused;
        long externalSince;
        long externalRecordedMs;
        /** The log item the external recording's save added, or null while it is unsaved. */
        JsonObject externalSaved;

        CtiCall(String id, String user, String number, boolean inbound) {
            this.id = id;
            this.user = user;
            this.number = number;
            this.inbound = inbound;
        }
    }

    /** An event channel session of one device. */
    static final class Session {
        final String id;
        final String user;
        final String device;
        final List<String> caps = new ArrayList<>();
        final List<EventChannel.Msg> queue = new ArrayList<>();
        long lastPoll = System.currentTimeMillis();
        int poll;

        Session(String id, String user, String device) {
            this.id = id;
            this.user = user;
            this.device = device;
        }
    }
}
