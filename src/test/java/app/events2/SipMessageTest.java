/*
 * Round-trips the event channel's frames: messages built by createRequest and createResponse are
 * written with toString, joined, and parseAll must split them back in order, keeping type,
 * headers, body and call id.
 */
package app.events2;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

// The event channel's frames: what one side writes, parseAll reads back, several to a buffer.
public class SipMessageTest {

    @Test
    public void framesWrittenByToStringAreReadBackInOrder() {
        SipMessage request = SipMessage.createRequest("MESSAGE", "sip:bob@example.com");
        request.addHeader("From", "alice");
        request.setBody("héllo");
        SipMessage response = SipMessage.createResponse(request, 200, "OK");

        // Both frames share one string, so parseAll must find where the request ends; the
        // non-ASCII body checks it is read back whole.
        List<SipMessage> read = new ArrayList<>(SipMessage.parseAll(request.toString() + response.toString()));

        assertEquals(2, read.size());
        assertEquals(SipMessage.MessageType.REQUEST, read.get(0).getType());
        assertEquals("héllo", read.get(0).getBody());
        assertEquals("alice", read.get(0).getHeader("From"));
        assertEquals(SipMessage.MessageType.RESPONSE, read.get(1).getType());
        assertEquals(request.getCallId(), read.get(1).getCallId());
    }

    @Test
    public void senderWrittenWithoutAngleBracketsIsRead() {
        SipMessage request = SipMessage.createRequest("MESSAGE", "sip:anna@example.com");
        // A bare From with a tag parameter; getId must yield only the user and host.
        request.addHeader("From", "sip:bob@example.com;tag=7");

        SipMessage read = SipMessage.parseAll(request.toString()).iterator().next();

        assertEquals("bob@example.com", read.getAddressHeader("From").getId());
    }
}
