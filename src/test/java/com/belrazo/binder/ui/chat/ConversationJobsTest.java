package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Conversation jobs as the host runs them once activation has linked the chat client (BelrazoHelper.linkAccount,
 * then openChat): the host's user is linked, a conversation is made, its chat fragment is shown, and a text
 * typed and sent appears in the timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationJobsTest {

    @Test
    public void opensAConversationAndSendsATextThatShowsInTheTimeline() {
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        AtomicReference<ChatClientDelegate> delegate = new AtomicReference<>();
        ChatClient.linkWithUniqueId("anna@evrizo.test", "client", "secret", "org1", callback(delegate));
        assertTrue("linked", waitFor(() -> delegate.get() != null));
        ChatRepo repo = delegate.get().createChatRepo();
        AtomicReference<Chat> chat = new AtomicReference<>();
        repo.createGroupChat("Team", callback(chat));
        assertTrue("chat made", waitFor(() -> chat.get() != null));

        ChatController controller = delegate.get().createChatController(chat.get());
        ChatConfig config = new ChatConfig();
        config.setEmojiEnabled(true);
        config.setFavoriteEnabled(true);
        config.setAddFileEnabled(true);
        controller.setChatConfig(config);
        Fragment fragment = controller.createChatFragment();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "chat").commitNow();
        assertTrue("timeline shown", waitFor(() -> host.findViewById(R.id.lv_chat_content_list) != null));

        ListView timeline = host.findViewById(R.id.lv_chat_content_list);
        EditText input = host.findViewById(R.id.et_input);
        input.setText("Hello team");
        assertFalse(showsText(timeline, "Hello team"));
        host.findViewById(R.id.btn_send).performClick();
        assertTrue("sent text in the timeline", waitFor(() -> showsText(timeline, "Hello team")));
    }

    private static <T> ApiCallback<T> callback(AtomicReference<T> result) {
        return new ApiCallback<T>() {
            @Override
            public void onCompleted(T value) {
                result.set(value);
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError(code + " " + message);
            }
        };
    }

    private static boolean showsText(ListView list, String text) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (containsText(list.getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsText(View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().contains(text)) {
            return true;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                if (containsText(((android.view.ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
