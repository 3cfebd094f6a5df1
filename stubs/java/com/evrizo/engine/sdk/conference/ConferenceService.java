// Stand-in for the engine SDK's conference service (native SIP/VoIP engine SDK, not part of the
// sources).
package com.evrizo.engine.sdk.conference;

import com.evrizo.engine.sdk.Configuration;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.AuthorizationException;
import com.evrizo.engine.sdk.conference.impl.ConferenceImpl;
import com.evrizo.engine.sdk.conference.impl.ParticipantImpl;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;

/**
 * The signed-in user's scheduled conferences, kept in memory. Requests need an activated device
 * (else AuthorizationException); outcomes reach the completion on the main thread. Callers always
 * get copies, so a conference changes only through updateConference.
 */
public class ConferenceService {

    private final Configuration configuration;
    private final LinkedHashMap<String, ConferenceImpl> conferences = new LinkedHashMap<>();
    private final Random random = new Random();

    public ConferenceService(Configuration configuration) {
        this.configuration = configuration;
    }

    private <T> boolean authorized(AsyncTransaction<T> transaction) {
        if (configuration.getDeviceActivationInfo() == null) {
            transaction.fail(new AuthorizationException("The device is not activated"));
            return false;
        }
        return true;
    }

    private String digits(int count) {
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < count; i++) {
            digits.append(random.nextInt(10));
        }
        return digits.toString();
    }

    /** All conferences, earliest start first. */
    public synchronized AsyncTransaction<List<Conference>> getConferences(AsyncCompletion<List<Conference>> completion) {
        AsyncTransaction<List<Conference>> transaction = new AsyncTransaction<>(completion);
        if (authorized(transaction)) {
            List<Conference> result = new ArrayList<>();
            for (ConferenceImpl conference : conferences.values()) {
                result.add(new ConferenceImpl(conference));
            }
            result.sort((first, second) -> Long.compare(
                    first.getStartTime() == null ? 0 : first.getStartTime().getTime(),
                    second.getStartTime() == null ? 0 : second.getStartTime().getTime()));
            transaction.succeed(result);
        }
        return transaction;
    }

    /** The result is null when there is no such conference. */
    public synchronized AsyncTransaction<Conference> getConference(String conferenceId, AsyncCompletion<Conference> completion) {
        AsyncTransaction<Conference> transaction = new AsyncTransaction<>(completion);
        if (authorized(transaction)) {
            ConferenceImpl conference = conferences.get(conferenceId);
            transaction.succeed(conference == null ? null : new ConferenceImpl(conference));
        }
        return transaction;
    }

    /**
     * Stores a new conference organized by the signed-in user, with a new id and PIN, and no web meet
     * id: its web meet is the one the server starts for it.
     */
    public synchronized AsyncTransaction<Conference> createConference(Conference conference, AsyncCompletion<Conference> completion) {
        AsyncTransaction<Conference> transaction = new AsyncTransaction<>(completion);
        if (authorized(transaction)) {
            DeviceActivationInfo info = configuration.getDeviceActivationInfo();
            ConferenceImpl created = new ConferenceImpl(conference);
            created.setId(UUID.randomUUID().toString());
            ParticipantImpl organizer = new ParticipantImpl();
            organizer.setId(String.format(Locale.ROOT, "%s@%s", info.getUserName(), info.getDomain()));
            created.setPincode(digits(6));
            // The organizer is named as the server names the user (its login name when the server cannot say).
            new Thread(() -> {
                org.json.JSONObject user = contact(info);
                synchronized (this) {
                    organizer.setFirstName(user != null ? user.optString("firstname") : info.getUserName());
                    organizer.setLastName(user != null ? user.optString("lastname") : "");
                    created.setOrganizer(organizer);
                    conferences.put(created.getId(), created);
                    transaction.succeed(new ConferenceImpl(created));
                }
            }).start();
        }
        return transaction;
    }

    /** The user as the server's directory has it (first and last name apart), or null. */
    private static org.json.JSONObject contact(DeviceActivationInfo info) {
        try {
            java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(String.format(Locale.ROOT, "%s/api/contacts/info/%2$s/%3$s@%2$s",
                    info.getServerAddress(), info.getDomain(), info.getUserName())).openConnection();
            connection.setRequestProperty("Authorization", "Bearer " + info.getTicket());
            try (java.io.InputStream in = connection.getInputStream()) {
                return new org.json.JSONObject(new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            return null;
        }
    }

    /** Replaces what the user can edit; id, organizer, PIN and meet id stay. */
    public synchronized AsyncTransaction<Conference> updateConference(Conference conference, AsyncCompletion<Conference> completion) {
        AsyncTransaction<Conference> transaction = new AsyncTransaction<>(completion);
        if (authorized(transaction)) {
            ConferenceImpl stored = conferences.get(conference.getId());
            if (stored == null) {
                transaction.fail(new IllegalArgumentException("No conference " + conference.getId()));
                return transaction;
            }
            ConferenceImpl updated = new ConferenceImpl(conference);
            updated.setOrganizer(stored.getOrganizer());
            updated.setPincode(stored.getPincode());
            updated.setMeetId(stored.getMeetId());
            conferences.put(updated.getId(), updated);
            transaction.succeed(new ConferenceImpl(updated));
        }
        return transaction;
    }

    public synchronized AsyncTransaction<Void> deleteConference(String conferenceId, AsyncCompletion<Void> completion) {
        AsyncTransaction<Void> transaction = new AsyncTransaction<>(completion);
        if (authorized(transaction)) {
            if (conferences.remove(conferenceId) == null) {
                transaction.fail(new IllegalArgumentException("No conference " + conferenceId));
            } else {
                transaction.succeed(null);
            }
        }
        return transaction;
    }

    /**
     * Asks the conference to call the user back at the given place. Without a telephony network
     * nothing rings; the request succeeds when the conference exists.
     */
    public synchronized AsyncTransaction<Void> joinConference(String conferenceId, AnswerPlace answerPlace, AsyncCompletion<Void> completion) {
        AsyncTransaction<Void> transaction = new AsyncTransaction<>(completion);
        if (authorized(transaction)) {
            if (conferences.containsKey(conferenceId)) {
                transaction.succeed(null);
            } else {
                transaction.fail(new IllegalArgumentException("No conference " + conferenceId));
            }
        }
        return transaction;
    }
}
