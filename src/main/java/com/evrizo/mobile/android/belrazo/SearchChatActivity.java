/*
 * Hosts a message search for one chat, passed in the launching Intent under "chatObj". onCreate
 * stops early if the chat client delegate is missing or no chat is supplied. Otherwise it asks the
 * delegate for a search controller and shows that controller's search fragment. When a result is
 * picked, the activity returns its sequence to the caller as "feed_sequence" with RESULT_OK.
 * onDestroy releases the controller.
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.evrizo.mobile.android.R;

import logging.Logger2;
import app.call.ui.UiUtils;

/**
 * This class is used to search messages in the chat
 */
public class SearchChatActivity extends AppCompatActivity {

    /**
     * Set only when onCreate finds a chat, so it stays null on every early exit and onDestroy must
     * check it.
     */
    private ChatSearchController searchController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtils.setStatusBarColor(getWindow(), R.color.actionbar_color);
        ChatClientDelegate delegate = ChatClient.getClientDelegate();
        // With no delegate the activity closes before any layout is inflated.
        if (delegate == null) {
            finish();
            return;
        }
        setContentView(R.layout.mc_activity_search_chat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        Logger2.debug("SearchChatActivity", "onCreate: intent={}", intent);
        // A null intent leaves the toolbar shown with no controller and no fragment.
        if (intent != null) {
            Chat chat = intent.getParcelableExtra("chatObj");
            if (chat == null) {
                Logger2.error("SearchChatActivity", "No chat found.");
                finish();
                return;
            }
            if (getSupportActionBar() != null) {
                getSupportActionBar().setTitle(chat.getTopic());
            }
            ChatClientDelegateImpl chatClientDelegate = (ChatClientDelegateImpl) delegate;
            searchController = chatClientDelegate.createChatSearchController(chat);
            // The picked message opens in the chat behind: its sequence goes back to the main screen.
            ((ChatSearchControllerImpl) searchController).setOnFeedSelectedActionListener((view, sequence) -> {
                setResult(RESULT_OK, new Intent().putExtra("feed_sequence", sequence));
                finish();
            });
            // After recreation the FragmentManager restores the earlier fragment into R.id.root,
            // so adding unconditionally would stack a second search fragment.
            if (getSupportFragmentManager().findFragmentById(R.id.root) == null) {
                Fragment fragment = searchController.createSearchFragment();
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.root, fragment)
                        .commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (searchController != null) {
            searchController.cleanup();
            // Clearing the field keeps cleanup from running twice on the same controller.
            searchController = null;
        }
        super.onDestroy();
    }
}
