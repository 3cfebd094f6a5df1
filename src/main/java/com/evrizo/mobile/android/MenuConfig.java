/*
 * Loads the app's menu definition from a JSON array in the assets, preferring a file suffixed with
 * the device language, and keeps the parsed items in one lazily created object. loadMenuItems
 * builds a list of MenuItem2 entries sorted by order, using a label as a string-resource name when
 * such a resource exists. isMenuItemVisible loads that list when it is empty and looks items up by
 * id. A failed read or parse leaves the list empty, so visibility checks return false and retry
 * the load on each call.
 */
package com.evrizo.mobile.android;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuConfig {

    private static MenuConfig instance;

    private MenuConfig() {
    }

    /**
     * One menu entry as read from JSON; the constructor takes visible, order and webView in a
     * different order from the field declarations.
     */
    public static class MenuItem2 {
        String itemId;
        String label;
        boolean webView;
        boolean visible;
        int order;
        String url;
        boolean external;
        /**
         * Not read from JSON; it stays 0 until setPosition is called.
         */
        private int position;

        public MenuItem2(String itemId, String label, boolean visible, int order, boolean webView, String url, boolean external) {
            this.itemId = itemId;
            this.label = label;
            this.webView = webView;
            this.order = order;
            this.visible = visible;
            this.url = url;
            this.external = external;
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public String getItemId() {
            return itemId;
        }

        public String getLabel() {
            return label;
        }

        public int getOrder() {
            return order;
        }

        public String getUrl() {
            return url;
        }

        public boolean isExternal() {
            return external;
        }

        public boolean isVisible() {
            return visible;
        }

        public boolean isWebView() {
            return webView;
        }
    }

    /**
     * Reads a static int field of clazz by its exact name through reflection; for a static field
     * the instance argument is ignored, and any failure, including a missing field, gives -1.
     */
    private int resourceIdByName(String name, final Class<?> clazz) {
        try {
            Field idField = clazz.getDeclaredField(name);
            return idField.getInt(idField);
        } catch (Exception e) {
            return -1;
        }
    }

    public static MenuConfig getInstance() {
        if (instance == null) {
            instance = new MenuConfig();
        }
        return instance;
    }

    /**
     * Opens "menu_settings-" plus the lowercased language code, for example menu_settings-de for a
     * German locale, and falls back to menu_settings. Lines are joined without separators. An
     * IOException or NullPointerException returns "", and the reader is closed in every case.
     */
    private CharSequence readMenuSettings(Context context) {
        BufferedReader reader = null;
        StringBuilder returnedString = null;
        try {
            String lang = Locale.getDefault().getLanguage().toLowerCase();
            String[] files = context.getResources().getAssets().list("");
            // list("") gives the file names in the root of the assets folder.
            if (Arrays.asList(files).contains("menu_settings-" + lang)) {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open("menu_settings-" + lang)));
            } else {
                reader = new BufferedReader(new InputStreamReader(context.getAssets().open("menu_settings")));
            }
            returnedString = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                returnedString.append(line);
            }
        } catch (IOException | NullPointerException e) {
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return returnedString;
    }

    public boolean isChatMenuVisible() {
        return getInstance().isMenuItemVisible("menu_miteam", EvrizoApplication.getInstance()) || getInstance().isMenuItemVisible("menu_chats", EvrizoApplication.getInstance());
    }

    /**
     * The list is reloaded from assets whenever it is null or empty, so a missing or empty menu
     * file is read again on every call. The first item with a matching id decides the result, and
     * an unknown id gives false.
     */
    public boolean isMenuItemVisible(String itemId, Context context) {
        MenuItem2 menuItem = null;
        if (menuItems == null || menuItems.size() == 0) {

            loadMenuItems(context);
        }
        if (menuItems != null && menuItems.size() > 0) {
            for (MenuItem2 candidate : menuItems) {
                if (candidate.getItemId().equals(itemId)) {
                    menuItem = candidate;
                    break;
                }
            }


            if (menuItem != null) {
                return menuItem.isVisible();
            }
            return false;

        } else {
            return false;
        }
    }


    /**
     * Null until the first load; each load replaces it with a new list.
     */
    private ArrayList<MenuItem2> menuItems = null;

    /**
     * Always replaces menuItems; with a null context it returns an empty list. Array entries that
     * are not objects are skipped, and missing fields take defaults (visible false, order -1), so
     * items without an order sort first. A JSONException when parsing the array leaves the list
     * empty.
     */
    public ArrayList<MenuItem2> loadMenuItems(final Context context) {
        menuItems = new ArrayList<>();
        if (context != null) {
            String menuSettings = readMenuSettings(context).toString();
            if (!TextUtils.isEmpty(menuSettings)) {
                JSONArray jsonArray = null;
                try {
                    jsonArray = new JSONArray(menuSettings);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.optJSONObject(i);
                        if (jsonObject != null) {
                            String itemId = jsonObject.optString("id", "");
                            String label = jsonObject.optString("label", "");
                            boolean isWebView = jsonObject.optBoolean("isWebView", false);
                            boolean visible = jsonObject.optBoolean("visible", false);
                            boolean external = jsonObject.optBoolean("external", false);
                            String url = jsonObject.optString("url", "");
                            int order = jsonObject.optInt("order", -1);

                            // If R.string has a field named exactly as the label, that resource's
                            // text replaces the label; otherwise the raw label is kept.
                            int itemResId = resourceIdByName(label, R.string.class);
                            if (itemResId != -1) {
                                label = context.getString(itemResId);
                            }
                            MenuItem2 menuItem = new MenuItem2(itemId, label, visible, order, isWebView, url, external);
                            menuItems.add(menuItem);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // List.sort is stable, so items with equal order keep their order from the file.
            menuItems.sort(new Comparator<MenuItem2>() {
                @Override
                public int compare(MenuItem2 i1, MenuItem2 i2) {
                    return Integer.compare(i1.getOrder(), i2.getOrder());
                }
            });
        }
        return menuItems;
    }

}
