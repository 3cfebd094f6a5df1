package app.diversion.ui;

import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.SlideMenuItem;

import java.util.ArrayList;
import java.util.List;

import badge.BadgeSettings;

/**
 * The left sliding menu. Its entries come from the menu settings (MenuConfig, the
 * "menu_settings" asset); each entry has the item id the activity opens its screen by (see
 * ITEM_IDS), and web pages get the ids 20 to 24 in menu order. The activity shows and hides
 * entries by feature and is told through Callbacks which one was chosen.
 */
public class MainMenuFragment extends BaseFragment implements SlideMenuItem.ItemSelectedCallback {

    public interface Callbacks {
        void onSlideMenuItemSelected(int itemId, Bundle bundle);
    }

    /**
     * Menu setting ids and the item ids they stand for.
     */
    private static final String[][] ITEM_IDS = {
            {"menu_contacts", "0"},
            {"menu_groups", "1"},
            {"menu_chats", "2"},
            {"menu_dialer", "3"},
            {"menu_history", "4"},
            {"menu_voip_settings", "5"},
            {"menu_about", "6"},
            {"menu_schedule_presence", "8"},
            {"menu_conferences", "10"},
            {"menu_miteam", "11"},
            {"menu_voicemail", "12"},
            {"menu_call_recording", "13"},
    };
    private static final int FIRST_WEB_ITEM_ID = 20;
    private static final int LAST_WEB_ITEM_ID = 24;

    private final List<SlideMenuItem> items = new ArrayList<>();
    private LinearLayout container;
    private int selectedItemId = -1;
    private boolean open;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.main_menu_fragment, parent, false);
        container = view.findViewById(R.id.menu_container);
        buildItems(inflater);
        return view;
    }

    private void buildItems(LayoutInflater inflater) {
        items.clear();
        container.removeAllViews();
        int nextWebItemId = FIRST_WEB_ITEM_ID;
        for (MenuConfig.MenuItem2 menuItem : MenuConfig.getInstance().loadMenuItems(getContext())) {
            int itemId;
            if (menuItem.isWebView()) {
                if (nextWebItemId > LAST_WEB_ITEM_ID) {
                    continue;
                }
                itemId = nextWebItemId++;
            } else {
                itemId = itemIdOf(menuItem.getItemId());
                if (itemId == -1) {
                    continue;
                }
            }
            SlideMenuItem item = (SlideMenuItem) inflater.inflate(R.layout.slide_menu_item, container, false);
            item.setMenuItemObject(menuItem);
            item.setItemId(itemId);
            item.setCallback(this);
            item.setVisibility(menuItem.isVisible() ? View.VISIBLE : View.GONE);
            item.setSelected(itemId == selectedItemId);
            items.add(item);
            container.addView(item);
        }
    }

    private static int itemIdOf(String settingId) {
        for (String[] pair : ITEM_IDS) {
            if (pair[0].equals(settingId)) {
                return Integer.parseInt(pair[1]);
            }
        }
        return -1;
    }

    @Override
    public void onItemSelected(int itemId) {
        SlideMenuItem item = findItem(itemId);
        if (item != null && !item.isExternal()) {
            setSelectedItem(itemId);
        }
        if (getActivity() instanceof Callbacks) {
            ((Callbacks) getActivity()).onSlideMenuItemSelected(itemId, null);
        }
    }

    /**
     * Null when the menu has no entry with this id.
     */
    public SlideMenuItem findItem(int itemId) {
        for (SlideMenuItem item : items) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    public String getItemTitle(int itemId) {
        SlideMenuItem item = findItem(itemId);
        return item != null ? item.getItemName() : null;
    }

    /**
     * True when some screen can be opened at start.
     */
    public boolean hasDefaultItem() {
        return getDefaultItemId() != -1;
    }

    /**
     * The first shown entry that opens a screen in the app, or -1.
     */
    public int getDefaultItemId() {
        for (SlideMenuItem item : items) {
            if (item.getVisibility() == View.VISIBLE && !item.isExternal() && !item.isWebView()) {
                return item.getItemId();
            }
        }
        return -1;
    }

    public int getSelectedItemId() {
        return selectedItemId;
    }

    public void setSelectedItem(int itemId) {
        selectedItemId = itemId;
        for (SlideMenuItem item : items) {
            item.setSelected(item.getItemId() == itemId);
        }
    }

    public void showItem(int itemId) {
        SlideMenuItem item = findItem(itemId);
        if (item != null) {
            item.setVisibility(View.VISIBLE);
        }
    }

    public void hideItem(int itemId) {
        SlideMenuItem item = findItem(itemId);
        if (item != null) {
            item.setVisibility(View.GONE);
        }
    }

    public void setOpen(boolean open) {
        this.open = open;
        if (open) {
            refresh();
        }
    }

    /**
     * Shows the number of chats with unread messages on the chats entry, and a glow on the call
     * history and chats entries when they have news (BadgeSettings).
     */
    public void refresh() {
        Context context = getContext();
        if (context == null) {
            return;
        }
        BadgeSettings badges = new BadgeSettings(context);
        SlideMenuItem history = findItem(4);
        if (history != null) {
            history.setBadgeGlow(badges.hasHistoryBadge(), open);
        }
        SlideMenuItem chats = findItem(2);
        if (chats == null) {
            return;
        }
        chats.setBadgeGlow(badges.hasUnreadBadge(), open);
        int unread = 0;
        Cursor cursor = context.getContentResolver().query(ContactsProvider.UNREAD_URI, null, null, null, null);
        if (cursor != null) {
            unread = cursor.getCount();
            cursor.close();
        }
        chats.setBadgesCount(unread, open);
    }
}
