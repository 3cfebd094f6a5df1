/*
 * Models a message in a line-based text format: a first line holding the method, the body length
 * in UTF-8 bytes and an optional URI, then "Name: value" headers, an empty line and the body.
 * Messages come from factories or from parseAll, which splits a buffer of back-to-back messages.
 * toString writes the same format back out. createRequest makes a fresh call id, while
 * createResponse and createAck copy it from the message they answer. The message kind travels as a
 * special header (Request, Response, R-Response or Ack) that becomes type and callId instead of a
 * map entry, and a message without one is an EVENT.
 */
package app.events2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class SipMessage {
    private static final Object HEADER_SEPARATOR = ": ";
    /**
     * These constants are typed Object, but equals still dispatches to String.equals, so header
     * names are compared by content.
     */
    private static final Object REQUEST_TYPE_NAME = "Request";
    private static final Object RESPONSE_TYPE_NAME = "Response";
    private static final Object RELIABLE_RESPONSE_TYPE_NAME = "R-Response";
    private static final Object ACK_TYPE_NAME = "Ack";
    private String body, uri, method;
    /**
     * Insertion order makes toString write headers in the order they were added or parsed. A
     * repeated name keeps its first position but takes the last value.
     */
    private LinkedHashMap<String,String> headers;
    private MessageType type;
    private String callId = null;
    /**
     * Parsing never sets this, so it stays null until setTimestamp is called.
     */
    private Date timestamp;
    /**
     * Stays 0, and reason stays null, for anything but responses.
     */
    private int statusCode = 0;
    private String reason = null;

    /**
     * Counts bytes, not chars: "é" is one char but two bytes. Every Java platform supports UTF-8,
     * so the fallback of 0 is not reached.
     */
    private static int utf8Length(String body) {
        try {
            return body.getBytes("UTF-8").length;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public enum MessageType {
        EVENT, REQUEST, RESPONSE, RELIABLE_RESPONSE, ACK
    }

    /**
     * Only the factories and parseAll create instances, and each sets type; toString and setStatus
     * switch on type, so type must never stay null.
     */
    private SipMessage() {
        headers = new LinkedHashMap<String, String>();
    }

    /**
     * The ack keeps the method and call id so it can be matched to its reliable response, and its
     * status stays 0.
     */
    public static SipMessage createAck(SipMessage reliableResp) {
        if(reliableResp.getType() != MessageType.RELIABLE_RESPONSE) {
            throw new IllegalArgumentException("Ack can only be created on a " + MessageType.RELIABLE_RESPONSE + ", this is a " + reliableResp.getType());
        }

        SipMessage ack = new SipMessage();
        ack.type = MessageType.ACK;
        ack.method = reliableResp.getMethod();
        // An empty, non-null uri makes toString write "METHOD 0 " with a trailing space. parseAll
        // reads that back as length 0 and an empty uri.
        ack.uri = "";
        ack.callId = reliableResp.callId;
        return ack;
    }

    public static SipMessage createRequest(String method, String uri) {
        SipMessage req = new SipMessage();
        req.type = MessageType.REQUEST;
        req.method = method;
        req.uri = uri;
        // A new random call id for each request; responses and acks reuse it.
        req.callId = UUID.randomUUID().toString();
        return req;
    }

    /**
     * Only a REQUEST can be answered. The reason may contain spaces, because parseResponseHeader
     * takes all text after the status.
     */
    public static SipMessage createResponse(SipMessage req, int status, String reason) {
        if(req.getType() != MessageType.REQUEST) {
            throw new IllegalArgumentException("Response can only be created on a " + MessageType.REQUEST + ", this is a " + req.getType());
        }

        SipMessage resp = new SipMessage();
        resp.type = MessageType.RESPONSE;
        resp.method = req.getMethod();
        resp.uri = "";
        resp.callId = req.callId;
        resp.statusCode = status;
        resp.reason = reason;
        return resp;
    }

    // Each message is a "<method> <bodyLength> [uri]" line, header lines, an empty line and the body.
    public static Collection<SipMessage> parseAll(String buffer) {
        Collection<SipMessage> result = new ArrayList<SipMessage>();
        int nextStartPos = 0;

        // Stops exactly at the end of the buffer. Any exception thrown for a later message
        // discards the messages already parsed.
        while (buffer.length() > nextStartPos) {
            SipMessage msg = new SipMessage();
            // The method runs up to the first space; a line with no space throws.
            int methodEndPos = buffer.indexOf(' ', nextStartPos);

            if(methodEndPos == -1) {
                throw new IllegalArgumentException("Message not complete in buffer");
            }

            msg.method = buffer.substring(nextStartPos, methodEndPos);
            int uriEndPos = buffer.indexOf(' ', methodEndPos + 1);
            int indexOfFirstEndOfLine =  buffer.indexOf('\n', methodEndPos + 1);
            int bodyLength;

            // A line end before any second space means there is no URI. "EVENT 12\r\n" gives
            // length 12 and uri "", while "MESSAGE 5 sip:a\r\n" gives 5 and "sip:a". trim removes
            // the '\r' of CRLF line ends.
            if(uriEndPos == -1 || indexOfFirstEndOfLine < uriEndPos) {
                String lengthString = buffer.substring(methodEndPos + 1, indexOfFirstEndOfLine).trim();
                // A length that is not a number throws NumberFormatException.
                bodyLength = Integer.parseInt(lengthString);
                msg.uri = "";
            } else {
                String lengthString = buffer.substring(methodEndPos + 1, uriEndPos).trim();
                bodyLength = Integer.parseInt(lengthString);
                msg.uri = buffer.substring(uriEndPos+1, indexOfFirstEndOfLine).trim();
            }

            int headerStartPos = indexOfFirstEndOfLine + 1;
            int headerEndPos;
            // A message stays an EVENT unless a type header is found.
            msg.type = MessageType.EVENT;

            while (true) {
                // The colon is searched from the start of the line and may lie on a later line,
                // which is why it is checked after the empty-line test.
                int separatorPos = buffer.indexOf(':', headerStartPos);
                headerEndPos = buffer.indexOf('\n', headerStartPos);

                if (headerEndPos == -1) {
                    throw new IllegalArgumentException("Malformed event message");
                }

                // An empty line ("\n" or "\r\n") ends the headers
                if (headerEndPos == headerStartPos || (headerEndPos == headerStartPos + 1 && buffer.charAt(headerStartPos) == '\r')) {
                    break;
                }

                // A non-empty header line with no ':' throws.
                if(separatorPos == -1 || separatorPos > headerEndPos) {
                    throw new IllegalArgumentException("Malformed event message");
                }

                // The key ends at the first colon and the value takes the rest, so values may
                // contain colons, as in "Contact: <sip:a:5060>".
                String headerKey = buffer.substring(headerStartPos, separatorPos).trim();
                String headerValue = buffer.substring(separatorPos + 1, headerEndPos).trim();

                // Type headers set type and callId and never reach the map, so
                // getHeader("Request") returns null. If several appear, the last one wins.
                if (REQUEST_TYPE_NAME.equals(headerKey)) {
                    msg.type = MessageType.REQUEST;
                    msg.callId = headerValue;
                } else if (RESPONSE_TYPE_NAME.equals(headerKey)) {
                    msg.type = MessageType.RESPONSE;
                    parseResponseHeader(headerValue, msg);
                } else if (RELIABLE_RESPONSE_TYPE_NAME.equals(headerKey)) {
                    msg.type = MessageType.RELIABLE_RESPONSE;
                    parseResponseHeader(headerValue, msg);
                } else if (ACK_TYPE_NAME.equals(headerKey)) {
                    msg.type = MessageType.ACK;
                    msg.callId = headerValue;
                } else {
                    msg.headers.put(headerKey, headerValue);
                }

                headerStartPos = headerEndPos + 1;
            }

            // Negative lengths are rejected here; a length of 0 gives an empty body, because
            // appendUtf8Bytes returns early.
            if (bodyLength < 0) {
                throw new IllegalArgumentException("Malformed event message");
            }

            int bodyStartPos = headerEndPos + 1;
            String bodyText = buffer.substring(bodyStartPos);
            // The length counts UTF-8 bytes, so the body is cut by bytes and decoded again. If
            // fewer bytes remain than declared, the body is simply shorter and no error is raised.
            String body = truncateUtf8(bodyText, bodyLength);
            // Advances by the decoded body's chars, not bytes. For the body "é!" with length 3
            // (three bytes), body.length() is 2, so the next message starts 2 chars later.
            int bodyEndPos = bodyStartPos + body.length();
            msg.body = body;
            result.add(msg);
            nextStartPos = bodyEndPos;
        }

        return result;
    }

    // Value format: "<callId> <statusCode> <reason>"
    private static void parseResponseHeader(String headerValue, SipMessage msg) {
        int firstSpace = headerValue.indexOf(' ');

        if(firstSpace == -1) {
            throw new IllegalArgumentException("Malformed response header value");
        }

        int secondSpace = headerValue.indexOf(' ', firstSpace + 1);

        if(secondSpace == -1) {
            throw new IllegalArgumentException("Malformed response header value");
        }

        msg.callId = headerValue.substring(0, firstSpace).trim();
        msg.statusCode = Integer.parseInt(headerValue.substring(firstSpace + 1, secondSpace).trim());
        msg.reason = headerValue.substring(secondSpace + 1).trim();
    }

    /**
     * Returns the longest prefix of text that fits in maxLength UTF-8 bytes, or all of text if it
     * is shorter.
     */
    private static String truncateUtf8(String text, int maxLength) {
        StringBuilder result = new StringBuilder();
        appendUtf8Bytes(result, text, 0, maxLength);
        return result.toString();
    }

    // Appends the text of the given range of the UTF-8 bytes of text
    private static void appendUtf8Bytes(StringBuilder result, String text, int offset, int length) {
        try {
            byte[] bytes = text.getBytes("UTF-8");

            // A zero length appends nothing and returns before the range checks.
            if(length == 0) {
                return;
            }

            // The sum is done in long so offset + length can't overflow, and end is clamped to the
            // byte count.
            int end = (int) Math.min((long) offset + length, (long) bytes.length);

            // offset > end happens when offset lies past the last byte.
            if(length < 0 || offset < 0 || offset > end) {
                throw new IllegalArgumentException("Malformed event message");
            }

            byte[] part = Arrays.copyOfRange(bytes, offset, end);
            // A slice that ends inside a multi-byte character decodes that character as U+FFFD.
            String partText = new String(part, "UTF-8");
            result.append(partText);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public String getBody() {
        return body;
    }

    public String getUri2() {
        return uri;
    }

    /**
     * The value is wrapped without being parsed; each getter parses it on its own call, so a
     * malformed value shows up only when read.
     */
    public ServiceInfo getAddressHeader(String header) {
        String rawText = headers.get(header);

        if(rawText == null) {
            return null;
        }

        return new SipAddressImpl(rawText);
    }

    public int getIntHeader(String header) {
        // A missing header passes null to parseInt, which throws NumberFormatException.
        return Integer.parseInt(getHeader(header));
    }

    public String getHeader(String header) {
        return headers.get(header);
    }

    public String getCallId() {
        return callId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public String getMethod() {
        return method;
    }

    public MessageType getType() {
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder();

        result.append(method);
        result.append(" ");

        // The length is written in UTF-8 bytes so parseAll can cut the body exactly: a body of "é"
        // writes 2.
        if(body != null) {
            result.append(utf8Length(body));
        } else {
            result.append('0');
        }

        if(uri != null) {
            result.append(" ");
            result.append(uri);
        }

        // Lines end with CRLF; parseAll trims the '\r' or treats "\r\n" as the empty line.
        result.append("\r\n");

        // EVENT has no case, so events carry no type header, and parseAll reads that as EVENT.
        switch (type) {
            case REQUEST:
                result.append(REQUEST_TYPE_NAME);
                result.append(HEADER_SEPARATOR);
                result.append(callId);
                result.append("\r\n");
                break;
            case RESPONSE:
                result.append(RESPONSE_TYPE_NAME);
                result.append(HEADER_SEPARATOR);
                result.append(callId);
                result.append(" ");
                result.append(statusCode);
                result.append(" ");
                result.append(reason);
                result.append("\r\n");
                break;
            case RELIABLE_RESPONSE:
                result.append(RELIABLE_RESPONSE_TYPE_NAME);
                result.append(HEADER_SEPARATOR);
                result.append(callId);
                result.append(" ");
                result.append(statusCode);
                result.append(" ");
                result.append(reason);
                result.append("\r\n");
                break;
            case ACK:
                result.append(ACK_TYPE_NAME);
                result.append(HEADER_SEPARATOR);
                result.append(callId);
                result.append("\r\n");
                break;
        }

        // Ordinary headers follow the type header, in the map's insertion order.
        for(Map.Entry<String,String> entry : headers.entrySet()) {
            result.append(entry.getKey());
            result.append(HEADER_SEPARATOR);
            result.append(entry.getValue());
            result.append("\r\n");
        }

        result.append("\r\n");

        if(body != null) {
            result.append(body);
        }

        // Encoding to UTF-8 and decoding back leaves well-formed text unchanged. The final return
        // covers the checked exception.
        try {
            byte[] bytes = result.toString().getBytes("UTF-8");

            return new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    /**
     * Only responses and reliable responses carry a status; any other type throws
     * IllegalStateException.
     */
    public void setStatus(int code, String text) {
        switch (type) {
            case RESPONSE:
            case RELIABLE_RESPONSE:
                statusCode = code;
                reason = text;
                break;
            default:
                throw new IllegalStateException("Message type is " + type + " cannot update response status");
        }
    }

    /**
     * Reads a raw address value such as "\"Desk\" <sip:u1;x=1>;tag=7". Each getter parses the text
     * again, and nothing is cached.
     */
    private static class SipAddressImpl implements ServiceInfo {

        private final String value;

        public SipAddressImpl(String value) {
            this.value = value;
        }

        @Override
        public String getId() {
            // For "<sip:u1;x=1>" the URI is "sip:u1;x=1" and the id is "u1". The prefix check is
            // case-sensitive, and a URI without "sip:" gives null.
            String uri = getUri();

            if(uri.startsWith("sip:")) {
                String strippedUri = uri.substring(4);
                int userDelimiter = strippedUri.indexOf(';');

                if(userDelimiter != -1) {
                    return strippedUri.substring(0, userDelimiter);
                } else {
                    return strippedUri;
                }
            }

            return null;
        }

        @Override
        public String resolveUrl(String paramName) {
            // Parameters are searched only after the first '>', so those inside the brackets are
            // ignored and an address without brackets gives null. With "<sip:u1>;tag=7;x=1", the
            // name "tag" gives "7".
            int uriEnd = value.indexOf('>');

            if(uriEnd == -1) {
                return null;
            }

            int paramStart = value.indexOf(paramName + "=", uriEnd);

            if(paramStart == -1) {
                return null;
            }

            int paramEnd = value.indexOf(";", paramStart);

            if(paramEnd == -1) {
                paramEnd = value.length();
            }

            return value.substring(paramStart + paramName.length() + 1, paramEnd);
        }

        @Override
        public String getDisplayName() {
            // Returns the text between the first two double quotes. With no quote it returns null,
            // and an unclosed quote throws.
            int displayNameStartPos = value.indexOf('"');

            if(displayNameStartPos == -1) {
                return null;
            }

            int displayNameEndPos = value.indexOf('"', displayNameStartPos + 1);

            if(displayNameEndPos == -1) {
                throw new IllegalArgumentException("Error in address format: " + value);
            }

            return value.substring(displayNameStartPos + 1, displayNameEndPos);
        }

        @Override
        public String getUri() {
            int uriStartPos = value.indexOf('<');

            // Without angle brackets the address is its URI, and what follows the first ';' are
            // the address's parameters: "sip:u1;tag=7" gives "sip:u1".
            if(uriStartPos == -1) {
                int paramStart = value.indexOf(';');
                return (paramStart == -1 ? value : value.substring(0, paramStart)).trim();
            }

            int uriEndPos = value.indexOf('>', uriStartPos);
            return value.substring(uriStartPos + 1, uriEndPos);
        }
    }
}
