/*
 * Runs a two-way message channel over repeated HTTP PUT long polls: each poll's body carries
 * queued outgoing SIP-style messages, and its response carries incoming ones. triggerLongPoll
 * builds the URL and body from sendQueue, sendRequest submits it through Volley, and on success
 * dispatchPacket handles each received message before the next poll starts. Until a CONNECTED
 * message supplies a session id, polls announce capabilities with a growing timeout. After that,
 * they resend unacknowledged requests and reliable responses and drain everything else. Listeners
 * are chosen per message by their MessageFilter, and the connected flag, sessionId and
 * pollRequests together decide whether another poll may start.
 */
package app.events2;

import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.evrizo.mobile.android.EvrizoApplication;

import app.lifecycle.ConnectCallback;
import app.network.StringRequest;
import logging.Logger2;
import network.LongPollRequest;

import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

public class EventChannel {

    private static final String TAG = "eventchannel";
    private final String url;
    /**
     * Outgoing messages: requests and reliable responses stay here and are resent by session polls
     * until a matching response or ACK arrives, while events, responses and ACKs leave once sent.
     */
    private final LinkedBlockingDeque<SipMessage> sendQueue;
    /**
     * Polls sent and not yet answered; while this is non-empty, triggerLongPoll(false) starts no
     * new poll.
     */
    private final LinkedBlockingDeque<LongPollRequest> pollRequests = new LinkedBlockingDeque<LongPollRequest>();

    private final String deviceId;
    private final String token;
    /**
     * Set from a CONNECTED message and cleared by a 410 for a poll that carried it; while null,
     * polls identify by device and carry setup packets instead of queued traffic.
     */
    private String sessionId;
    /**
     * True stops triggerLongPoll from sending and is reported to listeners as onDisconnected;
     * reconnect and CONNECTED set it back to false.
     */
    private boolean connected;
    /**
     * 0x708 is 1800, so until a CONNECTED message's Expires header replaces it, a session poll
     * would wait 0.9 × 1800 = 1620 s.
     */
    private int heartbeatSeconds;
    private final Set<ChannelListener> listeners;
    /**
     * Multiplier for sessionless poll timeouts: 1 gives 10 s, and each such poll adds one, so the
     * following polls wait 20 s, then 30 s; it is reset to 1 on CONNECTED.
     */
    private int reconnectCount;
    private Set<String> subscriptions;
    private Set<String> publishCaps;
    /**
     * Throttle state for isThrottled: failures counted in the current window, when that window
     * began, the allowed count (10) and the window length (10000 ms).
     */
    int failureCount;
    long windowStartMillis;
    int maxFailures;
    int windowMillis;

    private EventChannel(String url, String deviceId, String token, Set<String> capabilities, Set<String> subs, ChannelOptions options) {
        sendQueue = new LinkedBlockingDeque<SipMessage>();
        sessionId = null;
        connected = false;
        heartbeatSeconds = 0x708;
        listeners = new HashSet<ChannelListener>();
        reconnectCount = 1;
        failureCount = 0;
        windowStartMillis = 0L;
        maxFailures = 10;
        windowMillis = 10000;
        this.url = url;
        this.deviceId = deviceId;
        this.token = token;
        this.publishCaps = capabilities;
        // Subscriptions are copied into a new HashSet, but the capability set is kept as passed,
        // so buildPublishCapsPacket's additions also change the caller's set.
        this.subscriptions = subs == null ? null : new HashSet<String>(subs);
        // A channel with capabilities starts polling at once, from inside the constructor.
        if (capabilities != null) {
            sessionId = null;
            reconnect();

        }

    }

    /**
     * Drops every queued message of the given type whose call id equals key, which stops it being
     * resent; key must not be null.
     */
    private void removeByTypeAndKey(SipMessage.MessageType type, String key) {
        for (Iterator it = sendQueue.iterator(); it.hasNext(); ) {
            SipMessage msg = (SipMessage) it.next();
            if (msg.getType() == type && key.equals(msg.getCallId())) {
                it.remove();
            }
        }

    }

    private void removeListeners(Collection<ChannelListener> listeners) {
        // Null means no listener qualified, since addIfInterested returns null until it adds one.
        if (listeners == null) {
            return;
        }
        for (ChannelListener channelListener : listeners) {
            removeListener(channelListener);
        }

    }

    /**
     * Passing true notifies every listener through onDisconnected and blocks further polls;
     * passing false notifies onConnected and allows polling again.
     */
    private void setConnected(boolean connected) {
        this.connected = connected;
        for (ChannelListener listener : listeners) {
            boolean disconnected = this.connected;
            if (disconnected) {
                listener.onDisconnected();
            }
            else {
                listener.onConnected();
            }
        }

    }

    /**
     * Copies the collection so the channel owns its subscription set.
     */
    private void setSubscriptions(Collection<String> subscriptions) {
        this.subscriptions = new HashSet<String>(subscriptions);
    }

    /**
     * Sends one long poll unless polling is blocked or, with ignoreTimeout false, a poll is
     * already outstanding; the body depends on whether a session exists.
     */
    private void triggerLongPoll(final boolean ignoreTimeout) {
        Logger2.debug(TAG, "Entering TriggerLong Poll " + this);
        if (!connected) {
            Logger2.debug(TAG, "Triggered Long Poll : " + pollRequests.isEmpty());
            if (pollRequests.isEmpty() || ignoreTimeout) {
                // Trims the outstanding-poll record to 20 before this one is added; the catch
                // covers the deque being emptied by another thread between the size check and
                // removeFirst.
                for (; pollRequests.size() > 20; ) {
                    try {
                        pollRequests.removeFirst();
                    }
                    catch (NoSuchElementException e) {
                    }
                }
                // Session polls identify themselves by id and earlier polls by device; the token
                // is sent in every case.
                String url = this.url + "?t=" + token;
                if (sessionId != null) {
                    url += ("&id=" + sessionId);
                }
                else if (deviceId != null) {
                    url += ("&device=" + deviceId);
                }
                LongPollRequest request;
                StringBuilder payload;
                try {
                    request = new LongPollRequest(url, null, reconnectCount * 10000);
                    // Sessionless polls wait 10 s times reconnectCount and then raise it, so a
                    // server that never sends CONNECTED sees polls waiting 10, 20, 30 s and so on.
                    if (sessionId == null) {
                        request.setTimeoutMs((int) TimeUnit.SECONDS.toMillis(10 * reconnectCount));
                        reconnectCount++;
                    }
                    else {
                        // With a session, the poll ends before the heartbeat period does: Expires
                        // 60 gives 0.9 × 60 = 54 s, which is 54000 ms.
                        request.setTimeoutMs((int) TimeUnit.SECONDS.toMillis((long) (0.9 * heartbeatSeconds)));
                    }
                    payload = new StringBuilder();
                    if (sessionId != null) {
                        Date date = new Date();
                        SipMessage.MessageType type;
                        // Only a poll with a session carries queued traffic, so messages queued
                        // earlier wait until CONNECTED arrives.
                        for (Iterator it = sendQueue.iterator(); it.hasNext(); ) {
                            SipMessage msg = (SipMessage) it.next();
                            String id = msg.getCallId();
                            type = msg.getType();
                            switch (type) {
                                case REQUEST:
                                case RELIABLE_RESPONSE:
                                    // Resend unacknowledged messages at most every 15 seconds
                                    if (msg.getTimestamp() == null || (double) (date.getTime() - msg.getTimestamp().getTime()) > 15000D) {
                                        msg.setTimestamp(date);
                                        payload.append(msg.toString());
                                    }
                                    break;

                                // Unreliable kinds go out once and are removed here, so a poll
                                // that fails loses them.
                                case EVENT:
                                case RESPONSE:
                                case ACK:
                                    payload.append(msg.toString());
                                    it.remove();
                                    break;

                                default:
                                    break;

                            }

                        }
                    }
                    else {
                        // Without a session, the poll announces capabilities instead, and the
                        // packet goes both to the front of the queue and into this poll's body.
                        SipMessage publishCapsMsg = buildPublishCapsPacket();
                        if (publishCapsMsg != null) {
                            // Replaces the publish-caps an earlier poll without a session left
                            // unanswered, so repeated polls do not pile them up.
                            for (Iterator it = sendQueue.iterator(); it.hasNext(); ) {
                                if ("PUBLISH-CAPS".equals(((SipMessage) it.next()).getMethod())) {
                                    it.remove();
                                }
                            }
                            sendQueue.addFirst(publishCapsMsg);
                            payload.append(publishCapsMsg.toString());
                            final String callId = publishCapsMsg.getCallId();
                        }
                        SipMessage subscribeMsg = buildSubscribePacket();
                        if (subscribeMsg != null) {
                            sendQueue.addFirst(subscribeMsg);
                            payload.append(subscribeMsg.toString());
                            final String callId = subscribeMsg.getCallId();
                        }
                    }
                }
                catch (MalformedURLException e) {
                    // A bad URL ends the attempt without recording a poll, so no retry happens
                    // until something triggers another poll.
                    e.printStackTrace();
                    return;
                }
                try {
                    final String content = payload.toString();
                    Logger2.debug(TAG, "SENDING:\r\n" + content);

                    // Recorded before sending; both Volley callbacks remove it, which lets the
                    // next triggerLongPoll(false) proceed.
                    pollRequests.addLast(request);
                    sendRequest(request, content);

                }
                catch (Exception e) {
                    Logger2.error(TAG, "triggerLongPoll exception: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Only queues the message; it goes out with the next poll that has a session.
     */
    private void enqueue(SipMessage message) {
        Logger2.debug(TAG, "PLACED IN SEND QUEUE:\r\n" + message);

        sendQueue.addLast(message);
    }

    /**
     * Returns the collection, created on first use, with the listener added if it reports isActive
     * true; the dispatch methods then remove exactly these listeners, so an active listener
     * handles one matching message and is dropped.
     */
    private Collection<ChannelListener> addIfInterested(ChannelListener listener, Collection<ChannelListener> interested) {
        if (listener.isActive()) {
            if (interested == null) {
                interested = new ArrayList<ChannelListener>(1);
            }
            interested.add(listener);
        }
        return interested;
    }

    // Counts failures within a time window and reports when too many have occurred
    private boolean isThrottled() {
        // The first failure of a window stamps the window's start.
        if (failureCount == 0) {
            windowStartMillis = System.currentTimeMillis();
        }
        // Within the window, calls 1 to 10 return false while the count rises to 10, and the 11th
        // call reports throttled and starts counting over.
        if (windowStartMillis >= System.currentTimeMillis() - (long) windowMillis && failureCount >= maxFailures) {
            failureCount = 0;
            windowStartMillis = 0L;
            return true;
        }
        // Once the window has passed, counting restarts and the call is not throttled.
        if (windowStartMillis <= System.currentTimeMillis() - (long) windowMillis) {
            failureCount = 0;
            windowStartMillis = 0L;
            return false;
        }
        if (failureCount > maxFailures) {
            return true;
        }
        else {
            failureCount++;
            return false;
        }
    }

    /**
     * Returns null when the channel has no subscription set, when called with null (which also
     * empties the set) or when called with no arguments; otherwise builds a SUBSCRIBE request
     * whose Subscriptions header lists the set, and the arguments are added to the set only if it
     * was already non-empty.
     */
    private SipMessage buildSubscribePacket(String... subscriptions) {
        if (this.subscriptions == null) {
            return null;
        }
        if (subscriptions == null) {
            this.subscriptions.clear();
            return null;
        }
        final StringBuilder csv = new StringBuilder();
        if (!this.subscriptions.isEmpty()) {
            if (subscriptions.length > 0) {
                for (String subscription : subscriptions) {
                    this.subscriptions.add(subscription);
                }

            }
            // Joined in HashSet order with commas and no trailing comma, so a and b give "a,b".
            for (Iterator it = this.subscriptions.iterator(); it.hasNext(); ) {
                final String s = (String) it.next();
                csv.append(s);
                if (it.hasNext()) {
                    csv.append(",");
                }
            }

        }
        if (subscriptions.length == 0) {
            return null;
        }
        else {
            final SipMessage sipMessage = SipMessage.createRequest("SUBSCRIBE", "");
            sipMessage.addHeader("Subscriptions", csv.toString());
            sipMessage.addHeader("Subscription-Type", "Push");
            return sipMessage;
        }
    }

    /**
     * Returns null while there are no capabilities; otherwise it adds only the first argument, if
     * any, to the capability set and builds a PUBLISH-CAPS request listing the whole set in a Caps
     * header.
     */
    private SipMessage buildPublishCapsPacket(String... subscriptions) {
        if (publishCaps == null || publishCaps.isEmpty()) {
            return null;
        }
        if (subscriptions.length > 0) {
            publishCaps.add(subscriptions[0]);
        }
        final StringBuilder csv = new StringBuilder();
        for (Iterator it = publishCaps.iterator(); it.hasNext(); ) {
            final String s = (String) it.next();
            csv.append(s);
            if (it.hasNext()) {
                csv.append(",");
            }
        }

        final SipMessage sipMessage = SipMessage.createRequest("PUBLISH-CAPS", "");
        sipMessage.addHeader("Caps", csv.toString());
        return sipMessage;
    }

    /**
     * Blocks polling and notifies listeners through onDisconnected.
     */
    private void disconnect() {
        setConnected(true);
    }

    /**
     * Handles one received message: CONNECTED opens a session, and any other type is matched
     * against queued traffic and handed to filtered listeners.
     */
    private void dispatchPacket(SipMessage msg) {
        Logger2.debug(TAG, "RECEIVED:\r\n" + msg);
        if ("CONNECTED".equals(msg.getMethod())) {
            setConnected(false);
            // The session id comes from the message's second URI, and reconnectCount returns to 1
            // so a later sessionless phase starts again at 10 s.
            sessionId = msg.getUri2();
            reconnectCount = 1;
            heartbeatSeconds = msg.getIntHeader("Expires");
        }
        else {
            switch (msg.getType()) {
                case REQUEST:
                    // The 200 reply is passed to listeners before it is queued, so whatever
                    // onRequest adds to it goes out with the next session poll.
                    final SipMessage reply = SipMessage.createResponse(msg, 200, "Ok");
                    dispatchRequest(msg, reply);
                    enqueue(reply);
                    break;

                case RESPONSE:
                    // A response stops the resending of the request with the same call id.
                    removeByTypeAndKey(SipMessage.MessageType.REQUEST, msg.getCallId());
                    dispatchResponse(msg);
                    break;

                case RELIABLE_RESPONSE:
                    removeByTypeAndKey(SipMessage.MessageType.REQUEST, msg.getCallId());
                    // Reliable responses are acknowledged through the queue, and the ACK goes out
                    // once with the next session poll.
                    enqueue(SipMessage.createAck(msg));
                    dispatchResponse(msg);
                    break;

                case EVENT:
                    dispatchEvent(msg);
                    break;

                case ACK:
                    // An ACK from the peer stops the resending of the reliable response with that
                    // call id.
                    removeByTypeAndKey(SipMessage.MessageType.RELIABLE_RESPONSE, msg.getCallId());
                    break;
            }
        }

    }

    /**
     * Listeners are removed only after the loop, because removing from the HashSet while iterating
     * over it would throw ConcurrentModificationException.
     */
    private void dispatchEvent(SipMessage msg) {
        Collection<ChannelListener> interested = null;
        for (final ChannelListener listener : listeners) {
            if (listener.getFilter().matches(msg)) {
                listener.onEvent(msg);
                interested = addIfInterested(listener, interested);
            }
        }

        removeListeners(interested);
    }

    /**
     * Follows dispatchEvent's filter-then-remove pattern and also passes along the reply the
     * channel will queue.
     */
    private void dispatchRequest(SipMessage request, SipMessage response) {
        Collection<ChannelListener> listeners = null;
        for (final ChannelListener listener : this.listeners) {
            if (listener.getFilter().matches(request)) {
                listener.onRequest(request, response);
                listeners = addIfInterested(listener, listeners);
            }
        }
        removeListeners(listeners);
    }

    /**
     * Follows dispatchEvent's filter-then-remove pattern for responses.
     */
    private void dispatchResponse(SipMessage msg) {
        Collection<ChannelListener> interested = null;
        for (final ChannelListener listener : listeners) {
            if (listener.getFilter().matches(msg)) {
                listener.onResponse(msg);
                interested = addIfInterested(listener, interested);
            }
        }

        removeListeners(interested);
    }

    /**
     * Creates a channel without a connect callback.
     */
    public static EventChannel create(ChannelConfig cfg) {
        return createWithCallback(cfg, null);
    }

    /**
     * The config's token becomes the device id and its ticket the t parameter. Setup publishing
     * runs only when the config's media types are not all among the channel's capabilities, or
     * when its excluded types differ in count from the channel's subscriptions.
     */
    public static EventChannel createWithCallback(ChannelConfig config, ConnectCallback connectCallback) {
        final String url = config.getUrl();
        final String device = config.getToken();
        final String ticket = config.getTicket();
        final Set<String> mediaTypes = config.getMediaTypes();
        final Set<String> cmts = config.getExcludedTypes();
        config.getListener();
        final EventChannel channel = new EventChannel(url, device, ticket, mediaTypes, cmts, null);
        if (config.getMediaTypes() != null && !channel.publishCaps.containsAll(config.getMediaTypes())) {
            channel.setupChannel(config, connectCallback);
        }
        else if (config.getExcludedTypes() != null && config.getExcludedTypes().size() != channel.subscriptions.size()) {
            // Adopts the config's excluded types as subscriptions before setup sends them.
            channel.setSubscriptions(config.getExcludedTypes());
            channel.setupChannel(config, connectCallback);
        }
        return channel;

    }

    /**
     * Zero retries and a backoff of 1.0, so Volley makes a single attempt that waits the poll's
     * own timeout.
     */
    private RetryPolicy createRetryPolicy(int timeout) {
        return new DefaultRetryPolicy(timeout, 0, 1.0f);
    }

    /**
     * Submits the poll as a PUT with the payload; on success every parsed message is dispatched
     * before the next poll is triggered, so state set by CONNECTED is in place when that poll is
     * built.
     */
    private void sendRequest(final LongPollRequest request, final String content) {

        StringRequest requestHelper = new StringRequest(Request.Method.PUT, request.getUrl().toString(), content,
                null, new Response.Listener<String>() {
            public void onResponse(String responseString) {
                // Removing the record first frees triggerLongPoll(false) below to send.
                pollRequests.remove(request);

                for (SipMessage sipMessage : SipMessage.parseAll(responseString)) {
                    dispatchPacket(sipMessage);
                }

                triggerLongPoll(false);
            }
        },
                new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        pollRequests.remove(request);
                        // Extract the HTTP status code
                        int responseCode = 0;
                        // responseCode stays 0 when no HTTP response arrived, and the retry rules
                        // below treat that as a network failure.
                        if (error != null && error.networkResponse != null) {
                            responseCode = error.networkResponse.statusCode;
                        }
                        String message = "";
                        if (error != null) {
                            message = error.getMessage();
                        }
                        Logger2.error(TAG, responseCode + "");
                        // Only a 410 for a poll that carried the current session id ends the
                        // session; a 410 from a poll under an older id is ignored, and other codes
                        // above 200 are only logged.
                        if (responseCode != 410) {
                            if (responseCode > 200) {
                                Logger2.debug(TAG, "Failed to connect: " + responseCode + " " + message);
                            }
                        }
                        else if (request.getUrl() != null) {
                            if (!TextUtils.isEmpty(sessionId) && request.getUrl().toString().contains(sessionId)) {
                                sessionId = null;
                                // The reconnect is skipped when this is the 11th counted failure
                                // within 10 s, and the session then stays null.
                                if (!isThrottled()) {
                                    reconnect();
                                }
                            }
                        }

                        // Timeouts (Volley's TimeoutError, which carries no cause) poll again at
                        // once; SSL errors, server errors and other failures without a response
                        // retry after a delay; a socket error marks the channel disconnected
                        final Throwable t = (error != null ? error.getCause() : null);
                        if (error instanceof TimeoutError || t instanceof SocketTimeoutException) {
                            triggerLongPoll(false);
                        }
                        else if (t instanceof SSLException || (!TextUtils.isEmpty(message) && message.contains("SSL"))
                                || responseCode >= 500 || (responseCode == 0 && !(t instanceof SocketException))) {
                            // A new Timer retries after 15 s; triggerLongPoll(false) still sends
                            // nothing if another poll is outstanding by then.
                            Timer timer = new Timer();
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    triggerLongPoll(false);
                                }
                            };
                            timer.schedule(timerTask, 15000);
                        }
                        else if (t instanceof SocketException) {
                            // Socket errors block polling until reconnect is called.
                            setConnected(true);
                        }
                    }
                });
        requestHelper.setRetryPolicy(createRetryPolicy(request.getTimeoutMs()));
        requestHelper.setContentType("application/x-example-data-channel");
        // Long-poll responses are never cached by Volley.
        requestHelper.setShouldCache(false);
        requestHelper.setTag("ignoreAuthHeader");
        EvrizoApplication.getInstance().getServiceHub().getRequestQueue().add(requestHelper);

    }

    /**
     * Sends the first setup packet directly and returns its call id, or null when there is nothing
     * to send or sending fails; unlike triggerLongPoll, the URL carries both the session id and
     * the device id when they are set.
     */
    private String sendInitialPublish(ChannelConfig config) {
        final String url = this.url + "?t=" + token + (sessionId == null ? "" : ("&id=" + sessionId)) + (deviceId == null ? "" : ("&device=" + deviceId));
        SipMessage packet;
        try {
            final LongPollRequest request = new LongPollRequest(url, null, 10000);
            // Media types take precedence: with them a PUBLISH-CAPS packet is built, and otherwise
            // a SUBSCRIBE from the excluded types, where null clears the subscriptions.
            if (config.getMediaTypes() != null) {
                packet = buildPublishCapsPacket(config.getMediaTypes().toArray(new String[config.getMediaTypes().size()]));
            }
            else {
                packet = buildSubscribePacket(config.getExcludedTypes() != null ? config.getExcludedTypes().toArray(new String[config.getExcludedTypes().size()]) : null);
            }
            // A missing packet means setup failed, so polling is blocked and listeners get
            // onDisconnected before null is returned.
            if (packet == null) {
                onSetupFailed(config);
                return null;
            }
            sendQueue.addFirst(packet);
            final StringBuilder payload = new StringBuilder(packet.toString());
            try {
                final String content = payload.toString();
                Logger2.debug(TAG, "SENDING:\r\n" + content);
                // Recorded only when no poll is outstanding, unlike triggerLongPoll, which records
                // every poll it sends.
                if (pollRequests.isEmpty()) {
                    pollRequests.addLast(request);
                }
                sendRequest(request, content);
            }
            catch (Exception e) {
                return null;
            }
            // This call id is what SessionListener's filter matches incoming messages against.
            return packet.getCallId();
        }
        catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Registers a SessionListener keyed by the setup packet's call id; it is removed after its
     * first matching message, which reaches onSetupResponse if it is a response. A null id reports
     * setup failure instead.
     */
    private void setupChannel(ChannelConfig config, ConnectCallback connectCallback) {
        final String token = sendInitialPublish(config);
        if (token == null) {
            if (connectCallback != null) {
                connectCallback.onSetupFailed(new Exception("Failed to publish caps or setup subscriptions"));
            }
        }
        else {
            addListener(new SessionListener(this, token, connectCallback));
        }
    }

    /**
     * Forgets outstanding polls, unblocks polling with onConnected sent to listeners, and forces a
     * new poll.
     */
    public void reconnect() {
        Logger2.debug(TAG, "reconnect");
        for (; !pollRequests.isEmpty(); ) {
            try {
                pollRequests.removeFirst();
            }
            catch (NoSuchElementException e) {
            }
        }

        setConnected(false);
        triggerLongPoll(true);
    }

    public void removeListener(ChannelListener listener) {
        listeners.remove(listener);
    }

    /**
     * Queues the message and forces a poll even if one is outstanding.
     */
    public void send(SipMessage msg) {
        sendPacket(msg, true);
    }

    /**
     * With ignoreTimeout false, the message waits for the current poll to end before it goes out.
     */
    public void sendPacket(SipMessage message, boolean ignoreTimeout) {
        enqueue(message);
        triggerLongPoll(ignoreTimeout);
    }

    public void addListener(ChannelListener listener) {
        listeners.add(listener);
    }


    /**
     * Blocks polling if it is not already blocked.
     */
    public void onSetupFailed(ChannelConfig config) {
        if (!connected) {
            disconnect();
        }
    }

    /**
     * Null before CONNECTED and after a 410 drops the session.
     */
    public String getSessionId() {
        return sessionId;
    }



}
