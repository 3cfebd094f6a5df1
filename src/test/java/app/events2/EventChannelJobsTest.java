/*
 * Checks that an activated app's instant-message channel recovers from one failed server poll: bob
 * messages anna through the stub server, the poll after a second message is made to fail, and a
 * third message must still be notified.
 */
package app.events2;

import static com.evrizo.mobile.android.AppJobs.notified;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;

import com.evrizo.mobile.android.AppJobs;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** The instant-message event channel of an activated app keeps receiving after the server failed a poll. */
@RunWith(RobolectricTestRunner.class)
public class EventChannelJobsTest {
    static StubServer server;
    static Store.User anna;
    static Store.User bob;

    @BeforeClass
    public static void startServer() {
        server = StubServer.start(0);
        anna = server.store().addUser("evrizo.test", "anna", "Anna", "Berg", "+46700000002");
        bob = server.store().addUser("evrizo.test", "bob", "Bob", "Lind", "+46700000003");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void messagesStillArriveAfterTheServerFailedAPoll() throws Exception {
        AppJobs.activatedMain(server, anna);
        // sendIm is retried until it returns true, so the test goes on only once the store accepts
        // a message for anna; the first notification proves the channel receives.
        assertTrue("channel open", waitFor(() -> server.store().sendIm(bob.address(), anna.address(), "Coffee?")));
        assertTrue(waitFor(() -> notified("Coffee?") != null));
        // The poll that follows the next message is answered 503.
        synchronized (server.store()) {
            anna.unavailablePolls = 1;
        }
        server.store().sendIm(bob.address(), anna.address(), "At three?");
        assertTrue("the poll failed", waitFor(() -> {
            synchronized (server.store()) {
                return anna.unavailablePolls == 0;
            }
        }));
        assertTrue(server.store().sendIm(bob.address(), anna.address(), "Or at four?"));
        // A longer wait is passed here, since the channel has to poll again after the failure.
        assertTrue("the channel polls again", waitFor(() -> notified("Or at four?") != null, 30));
    }
}
