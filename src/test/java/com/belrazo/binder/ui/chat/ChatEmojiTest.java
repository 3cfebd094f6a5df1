package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.belrazo.sdk.R;
import com.evrizo.mobile.android.AppJobs;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The chat input's emoji panel: its last tab (symbols, a category of fewer emojis than a page
 * holds) shows that category's emojis, and a tap on one puts it into the input.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatEmojiTest {

    @Test
    public void aSymbolFromTheLastTabGoesIntoTheInput() throws InterruptedException {
        ChatJobs chat = ChatJobs.openConversation();
        // Frames run as the waits move the clock, one each 16 ms, as on a device.
        ShadowChoreographer.setPaused(true);
        AppJobs.tap(chat.host.findViewById(R.id.iv_emoji));
        assertTrue("emoji panel shown", AppJobs.waitFor(() -> chat.host.findViewById(R.id.emojis_tab_5_punctuation) != null
                && chat.host.findViewById(R.id.emojis_tab_5_punctuation).isShown()
                && chat.host.findViewById(R.id.emojis_tab_5_punctuation).getWidth() > 0));
        AppJobs.tap(chat.host.findViewById(R.id.emojis_tab_5_punctuation));
        String heart = new String(Character.toChars(0x1F493)); // the symbols' first emoji
        assertTrue("symbols shown: " + ChatJobs.texts(chat.host.findViewById(R.id.emojis_pager)),
                AppJobs.waitFor(() -> ChatJobs.find(chat.host.findViewById(R.id.emojis_pager), heart) != null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700)); // the pager scrolls to the tab's page
        AppJobs.tap(ChatJobs.find(chat.host.findViewById(R.id.emojis_pager), heart));
        EditText input = chat.host.findViewById(R.id.et_input);
        assertTrue("in the input: " + input.getText(), AppJobs.waitFor(() -> input.getText().toString().contains(heart)));
    }
}
