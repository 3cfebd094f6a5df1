package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

/**
 * The host's handle on one conversation's screen: it sets the screen up (its config, its extra
 * tabs, its listeners) and creates the fragment to show.
 */
public interface ChatController {
    void setChatConfig(ChatConfig config);

    ChatConfig getChatConfig();

    /** The conversation screen, to add to the host's activity. */
    Fragment createChatFragment();

    /** Forgets the screen; its listeners are no longer called. */
    void cleanup();

    /** A tab the host adds beside chat, files and to-dos. */
    class ChatTab {
        private final int titleResId;
        private final int tabIconResId;
        private final Fragment fragment;

        public ChatTab(int titleResId, Fragment fragment) {
            this(titleResId, 0, fragment);
        }

        public ChatTab(int titleResId, int tabIconResId, Fragment fragment) {
            this.titleResId = titleResId;
            this.tabIconResId = tabIconResId;
            this.fragment = fragment;
        }

        /** The tab button's icon; 0 for none. */
        public int getTabIconResId() {
            return tabIconResId;
        }

        /** 0 for the default title. */
        public int getTitleResId() {
            return titleResId;
        }

        public Fragment getFragment() {
            return fragment;
        }
    }
}
