package com.belrazo.binder.ui.importer;

import android.content.SharedPreferences;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.vo.FileImportEntry;
import com.belrazo.sdk.R;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.Map;

/**
 * The entries of the "add file" chooser and which ones are offered. Ids: 0 new folder, 10 scan a
 * document, 40 files on the device, 50 a page of the binder clipped, 60 web note, 70 whiteboard,
 * 80 web clip, 90 to-do, 100 a contact, 110 a location, 120 pages of another binder, 130 a desktop
 * agent, 200-299 the cloud storages of the app's CloudStorageServiceProvider, 300 photos, 310
 * videos, 320 take a photo, 330 take a video, 500 "More". An entry is offered when every filter
 * allows it and the user has it on (0 and 500 are always on).
 */
public final class AddFileManager {
    private AddFileManager() {
    }

    public static boolean isCloudStorageEntry(int id) {
        return id >= 200 && id < 300;
    }

    /** The user's switches, saved in the "apps" preferences under "ids-v2". */
    public static final class UserConfig {
        static final String KEY = "ids-v2";

        /** The entries the user can switch, and whether each is on when the user has not said. */
        public static final SparseIntArray SAVE_ID_MAP = new SparseIntArray();

        static {
            int[] onByDefault = {300, 320, 40, 60, 110, 310, 330, 10, 70, 100, 120, 130};
            int[] offByDefault = {50, 80, 90};
            for (int id : onByDefault) {
                SAVE_ID_MAP.put(id, 1);
            }
            for (int id : offByDefault) {
                SAVE_ID_MAP.put(id, 0);
            }
        }

        private UserConfig() {
        }

        /** The user's switches: "id:1,id:0,..."; entries not in it keep their default. */
        public static SparseBooleanArray read(SharedPreferences preferences) {
            SparseBooleanArray switches = new SparseBooleanArray();
            String saved = preferences.getString(KEY, "");
            for (String pair : saved.split(",")) {
                String[] parts = pair.split(":");
                if (parts.length == 2) {
                    try {
                        switches.put(Integer.parseInt(parts[0]), "1".equals(parts[1]));
                    } catch (NumberFormatException e) {
                        // a broken pair is skipped
                    }
                }
            }
            return switches;
        }

        /** Saves the user's switch of one entry. */
        public static void write(SharedPreferences preferences, int id, boolean on) {
            SparseBooleanArray switches = read(preferences);
            switches.put(id, on);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < switches.size(); i++) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(switches.keyAt(i)).append(':').append(switches.valueAt(i) ? 1 : 0);
            }
            preferences.edit().putString(KEY, sb.toString()).apply();
        }

        public static boolean isUserEnabled(int id, SparseBooleanArray switches) {
            if (switches.indexOfKey(id) >= 0) {
                return switches.get(id);
            }
            return SAVE_ID_MAP.get(id, 1) == 1;
        }
    }

    /** What each screen offers: folders only in the files tab, to-dos only in the chat, no binders' pages in a meet. */
    public static final class RequestSourceFilter {
        private final String requestFrom;

        public RequestSourceFilter(String requestFrom) {
            this.requestFrom = requestFrom;
        }

        public boolean isAllowed(int id) {
            if (id == 0) {
                return "FILES".equals(requestFrom);
            }
            if (id == 90) {
                return "CHAT".equals(requestFrom);
            }
            if (id == 50 || id == 120) {
                return !"MEET".equals(requestFrom);
            }
            return true;
        }
    }

    /** The binder owner's settings: "Show_Add_File" set to "0" offers nothing to add. */
    public static final class OrgConfig {
        private final Map<?, ?> tags;

        public OrgConfig(Map<?, ?> tags) {
            this.tags = tags;
        }

        public boolean isAllowed(int id) {
            return tags == null || !"0".equals(tags.get("Show_Add_File"));
        }

        /**
         * The add-file options an organization's branding allows, from its
         * "JSON_Android_Add_File_Options" tag: a JSON array of option bits, OR-ed together, e.g.
         * [1, 4] gives 5. Without a valid array all options (the low 20 bits) are allowed.
         */
        public static int getAddFileFeatureMask(String jsonConfig) {
            if (jsonConfig == null) {
                return 1048575;
            }
            try {
                JSONArray options = new JSONArray(jsonConfig);
                int mask = 0;
                for (int i = 0; i < options.length(); i++) {
                    mask |= options.getInt(i);
                }
                return mask;
            } catch (JSONException e) {
                return 1048575;
            }
        }
    }

    /** The entries this app's features allow: "More" and to-dos can be turned off. */
    public static final class EditionFilter {
        private EditionFilter() {
        }

        public static boolean isAllowed(int id) {
            if (id == FileImportEntry.ID_MORE) {
                return Flaggr.getInstance().isEnabled(R.bool.enable_more);
            }
            if (id == 90) {
                return Flaggr.getInstance().isEnabled(R.bool.enable_todo);
            }
            return true;
        }
    }

    /** Cloud storages are offered only when the app has a provider for them. */
    public static final class EntryAvailabilityFilter {
        private EntryAvailabilityFilter() {
        }

        public static boolean isAllowed(int id) {
            if (!isCloudStorageEntry(id)) {
                return true;
            }
            PartnerServiceFactory factory = ApplicationDelegate.getInstance().getPartnerServiceFactory();
            return factory != null && factory.getCloudStorageProvider() != null;
        }
    }

    /** Nothing is added to a binder the user may only view; conversations have no folders. */
    public static final class BinderEntryFilter {
        private BinderEntryFilter() {
        }

        public static boolean isAllowed(BinderObject binder, int id) {
            if (binder == null) {
                return true;
            }
            if (!binder.canWrite()) {
                return false;
            }
            return id != 0 || !binder.isConversation();
        }
    }

    /** The icon and label of each entry. */
    public static final class UIConfig {
        private UIConfig() {
        }

        public static int getIconResId(int id) {
            switch (id) {
                case 0: return R.drawable.add_file_folder;
                case 10: return R.drawable.add_file_scan;
                case 40: return R.drawable.add_file_device;
                case 50: return R.drawable.add_file_clip;
                case 60: return R.drawable.add_file_web_note;
                case 70: return R.drawable.add_file_whiteboard;
                case 80: return R.drawable.add_file_web_clip;
                case 90: return R.drawable.add_file_todo;
                case 100: return R.drawable.add_file_contact;
                case 110: return R.drawable.add_file_location;
                case 120: return R.drawable.add_file_binder;
                case 130: return R.drawable.add_file_desktop;
                case 300: return R.drawable.add_file_photos;
                case 310: return R.drawable.add_file_videos;
                case 320: return R.drawable.add_file_take_photo;
                case 330: return R.drawable.add_file_take_video;
                case FileImportEntry.ID_MORE: return R.drawable.add_file_more;
                default: return R.drawable.add_file_cloud;
            }
        }

        public static int getLabelResId(int id) {
            switch (id) {
                case 0: return R.string.New_Folder;
                case 10: return R.string.Scan_Document;
                case 40: return R.string.Files;
                case 50: return R.string.Binder_Clip;
                case 60: return R.string.Web_Note;
                case 70: return R.string.Whiteboard;
                case 80: return R.string.Web_Clip;
                case 90: return R.string.To_Do;
                case 100: return R.string.Contact;
                case 110: return R.string.Location;
                case 120: return R.string.Binder_Pages;
                case 130: return R.string.Desktop;
                case 300: return R.string.Photos;
                case 310: return R.string.Videos;
                case 320: return R.string.Take_Photo;
                case 330: return R.string.Take_Video;
                case FileImportEntry.ID_MORE: return R.string.More;
                default: return R.string.Cloud_Storage;
            }
        }
    }
}
