package com.belrazo.binder.ui.meet;

import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.meetsdk.internal.MxSessionProvider;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.belrazo.MeetActivity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Meet jobs as the embedded UI runs them in the SDK core stand-in: a meet started and shown on the
 * meet screen, its roster and link, its end; and a meet of someone else joined from the host's
 * MeetActivity, then left.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetJobsTest {

    @Test
    public void startsAMeetListsTheRosterCopiesTheLinkAndEndsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        link("anna@evrizo.test");
        AtomicReference<String> key = new AtomicReference<>();
        MxSessionProvider.MxSessionConfig config = new MxSessionProvider.MxSessionConfig();
        config.topic = "Standup";
        LiveMeetManager.getInst().startMeet(config, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetKey) {
                key.set(meetKey);
            }

            @Override
            public void onMeetStartFailed(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        }, null);
        assertTrue("meet started", waitFor(() -> key.get() != null));

        Navigator.navigateToMeet(app, new Bundle());
        LiveMeetActivity screen = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().visible().get();
        assertTrue("I host it", LiveMeetManager.getInst().isHost());
        assertEquals(1, LiveMeetManager.getInst().getAllParticipants().size());

        screen.findViewById(R.id.btn_more).performClick();
        AlertDialog more = (AlertDialog) ShadowDialog.getLatestDialog();
        clickItem(more, app.getString(R.string.Copy_Meet_Link));
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(link, link.endsWith("/meet/" + key.get()));

        screen.findViewById(R.id.btn_end_meet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("meet over", waitFor(() -> !LiveMeetManager.isMeetInProgress() && screen.isFinishing()));
    }

    @Test
    public void joinsTheMeetOfAnotherFromTheHostAndLeavesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ChatClient.initialize(app);
        request("USER_LOGIN", "unique_id", "ben@evrizo.test");
        String sessionKey = request("MEET_START", "name", "Ben's meet").getDatas().stringValueWithKey("session_key");
        link("anna@evrizo.test");

        Intent intent = new Intent(app, MeetActivity.class).putExtra("meetId", sessionKey);
        MeetActivity host = Robolectric.buildActivity(MeetActivity.class, intent).setup().get();
        assertTrue("joined", waitFor(host::isFinishing));
        Intent meet = shadowOf(host).getNextStartedActivity();
        assertEquals(LiveMeetActivity.class.getName(), meet.getComponent().getClassName());
        LiveMeetActivity screen = Robolectric.buildActivity(LiveMeetActivity.class, meet).setup().visible().get();
        assertFalse("Ben hosts it", LiveMeetManager.getInst().isHost());
        assertEquals(2, LiveMeetManager.getInst().getAllParticipants().size());

        screen.findViewById(R.id.btn_end_meet).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("left", waitFor(() -> !LiveMeetManager.isMeetInProgress() && screen.isFinishing()));
    }

    private static void link(String uniqueId) throws InterruptedException {
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        AtomicReference<ChatClientDelegate> delegate = new AtomicReference<>();
        ChatClient.linkWithUniqueId(uniqueId, "client", "secret", "org1", new ApiCallback<ChatClientDelegate>() {
            @Override
            public void onCompleted(ChatClientDelegate value) {
                delegate.set(value);
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        });
        assertTrue("linked", waitFor(() -> delegate.get() != null));
    }

    /** A request as another user's device sends it. */
    private static JsonResponse request(String type, String key, String value) throws InterruptedException {
        JsonRequest request = new JsonRequest(type);
        request.setRequestId(UUID.randomUUID().toString());
        request.addDataItem(key, value);
        AtomicReference<JsonResponse> answer = new AtomicReference<>();
        SdkFactory.getBinderSdk().sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.isRequestDone()) {
                    answer.set(response);
                }
            }
        });
        assertTrue(type, waitFor(() -> answer.get() != null));
        assertTrue(answer.get().toString(), answer.get().isRequestSuccess());
        return answer.get();
    }

    private static void clickItem(AlertDialog dialog, String text) {
        ListView list = dialog.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (text.equals(list.getAdapter().getItem(i))) {
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError("no " + text + " in the menu");
    }
}
