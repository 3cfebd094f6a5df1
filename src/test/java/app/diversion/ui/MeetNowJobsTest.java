/*
 * Runs the meet-now flow from the Rooms page against a stub server shared by the class, with two
 * users. The dialog's bar close is tried first, and a title is typed. The participant picker is
 * opened, closed and reopened, and the second user is found by last name and picked. Done must
 * then create an event on the server that includes him and launch the meeting screen, which has to
 * join the meet whose id the server stored on that event. A second test feeds the picker from a
 * content provider standing in for the device's contacts instead of the server. The Filter shadow,
 * applied to the whole class, keeps the picker's blocking search off the main thread.
 */
package app.diversion.ui;

import static com.evrizo.mobile.android.AppJobs.find;
import static com.evrizo.mobile.android.AppJobs.tap;
import static org.junit.Assert.assertEquals;
import static com.evrizo.mobile.android.AppJobs.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Filter;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.provider.ContactsContract;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.evrizo.mobile.android.AppJobs;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.google.gson.JsonObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.participants.ParticipantPickerFragment;
import app.ui.binding.MeetNowEventFragmentBinding;
import stubserver.Store;
import stubserver.StubServer;

/**
 * Meet now from Rooms: a title and a participant picked from the server's directory, then the meeting is
 * made as an event on the server with its web meet, held by the collaboration service, which the meeting
 * screen joins.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MeetNowJobsTest.WorkerThreadFilter.class)
public class MeetNowJobsTest {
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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void meetNowMakesAnEventWithItsParticipantAndStartsTheMeeting() throws Exception {
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        RoomJobsTest.openRooms(main);
        FragmentManager fragments = main.getSupportFragmentManager();
        AppJobs.tapOverflowItem(main.findViewById(R.id.toolbar), main.getString(R.string.miteam_menu_meet_now));
        assertTrue(waitFor(() -> dialog(fragments, "meet_now") != null));
        // The close on its bar shows there and closes it: the rooms show again. Then it is opened again.
        AppJobs.tapBarClose(find(dialog(fragments, "meet_now").getView(), Toolbar.class));
        assertTrue("closed", waitFor(() -> dialog(fragments, "meet_now") == null && AppJobs.shown(main).isVisible()));
        AppJobs.tapOverflowItem(main.findViewById(R.id.toolbar), main.getString(R.string.miteam_menu_meet_now));
        assertTrue(waitFor(() -> dialog(fragments, "meet_now") != null));
        View meetNow = dialog(fragments, "meet_now").getView();
        find(meetNow, EditText.class).setText("Stand-up");
        // The add button is reached through the dialog's data binding. The meet-now view is kept
        // in meetNow and reused after the picker closes, since that dialog stays added underneath
        // the picker.
        ImageButton add = ((MeetNowEventFragmentBinding) DataBindingUtil.getBinding(meetNow)).addParticipantsButton;

        // The picker's close, on its bar, closes it: meet now shows again.
        tap(add);
        assertTrue(waitFor(() -> dialog(fragments, "part") != null));
        AppJobs.tapBarClose(dialog(fragments, "part").getView().findViewById(R.id.toolbar));
        assertTrue("closed", waitFor(() -> dialog(fragments, "part") == null && meetNow.isShown()));

        // The participant picker finds Bob on the server; picking him adds a chip.
        tap(add);
        assertTrue(waitFor(() -> dialog(fragments, "part") != null));
        ParticipantPickerFragment picker = (ParticipantPickerFragment) dialog(fragments, "part");
        AutoCompleteTextView search = picker.getView().findViewById(R.id.edittext_search);
        search.setText("Lind");
        // The adapter fills only after the shadowed filter's worker thread has finished the search
        // and posted the results back to the main looper.
        assertTrue("Bob suggested", waitFor(() -> search.getAdapter().getCount() > 0));
        // The suggestions' drop-down, which the field opens as text comes in (its window has no focus in the test).
        search.showDropDown();
        assertTrue("drop-down shown", waitFor(() -> AppJobs.findInWindows(bob.displayName()) != null));
        // The suggestion is tapped in whichever window shows it, because the drop-down is found
        // through findInWindows rather than inside the picker's view.
        tap(AppJobs.findInWindows(bob.displayName()));
        assertTrue("Bob picked", waitFor(() -> find(picker.getView(), bob.displayName()) != null));
        tap(picker.getView().findViewById(R.id.toolbar).findViewById(R.id.rp_picker_done_item));
        assertTrue("chip in meet now", waitFor(() -> dialog(fragments, "part") == null && find(meetNow, bob.displayName()) != null));

        // Done on the meet-now bar, with the title and the chip filled in, is what sends the event
        // to the server.
        tap(find(meetNow, Toolbar.class).findViewById(R.id.rp_picker_done_item));
        assertTrue("event on the server", waitFor(() -> event("Stand-up") != null));
        JsonObject event = event("Stand-up");
        // The whole event is matched as text for the picked user's address, and the event itself
        // is printed as the failure message.
        assertTrue(event.toString(), event.toString().contains(bob.address()));
        assertTrue("meeting started", waitFor(() -> AppJobs.started(main, MeetActivity.class) != null));
        assertTrue("dialog closed", waitFor(() -> dialog(fragments, "meet_now") == null));
        // The meet the server made for the event is held by the collaboration service: the meeting screen joins it.
        Robolectric.buildActivity(MeetActivity.class, AppJobs.started(main, MeetActivity.class)).setup();
        assertTrue("meet joined", waitFor(LiveMeetManager::isMeetInProgress));
        // The meet that was joined must be the very one whose id the server wrote into the event
        // as belrazoMeetId.
        assertEquals(event.get("belrazoMeetId").getAsString(), LiveMeetManager.getInst().getMeetId());
    }

    /** A contact on the device, with a mobile number and a name of three words, is suggested in the picker by his whole name. */
    @Test
    public void theParticipantPickerSuggestsADeviceContactByHisWholeName() throws Exception {
        // The contacts permissions are granted before the provider is installed and the main
        // screen is built, so the picker is allowed to query the device's contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        // DeviceContacts is registered under the contacts authority, so every contacts query the
        // picker makes in this test reaches it.
        Robolectric.setupContentProvider(DeviceContacts.class, ContactsContract.AUTHORITY);
        MainFragmentActivity main = AppJobs.activatedMain(server, anna);
        RoomJobsTest.openRooms(main);
        FragmentManager fragments = main.getSupportFragmentManager();
        AppJobs.tapOverflowItem(main.findViewById(R.id.toolbar), main.getString(R.string.miteam_menu_meet_now));
        assertTrue(waitFor(() -> dialog(fragments, "meet_now") != null));
        tap(((MeetNowEventFragmentBinding) DataBindingUtil.getBinding(dialog(fragments, "meet_now").getView())).addParticipantsButton);
        assertTrue(waitFor(() -> dialog(fragments, "part") != null));
        AutoCompleteTextView search = dialog(fragments, "part").getView().findViewById(R.id.edittext_search);
        search.setText("Carl");
        assertTrue("Carl suggested", waitFor(() -> search.getAdapter() != null && search.getAdapter().getCount() > 0));
        search.showDropDown();
        // The suggestion must show the whole three-word name followed by the mobile number in
        // parentheses, as a single text.
        assertTrue("by his whole name and mobile number", waitFor(() -> AppJobs.findInWindows("Carl Nord Berg(+46701234567)") != null));
    }

    /** The device's contacts: Carl Nord Berg, with one mobile number and no email. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers a three-step lookup by URI path alone, ignoring the projection and sort order. A
         * filter path gives contact ids, the contacts table gives name rows for a selection that
         * mentions the name, and the phones table gives the number for the id passed as the first
         * argument.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String path = uri.getPath();
            if (path.startsWith("/contacts/filter/")) {
                MatrixCursor ids = new MatrixCursor(new String[]{ContactsContract.Contacts._ID});
                // Only a last path segment that begins with the contact's first name matches. For
                // example, that name gives the single id 1, while a search for a last name such as
                // Lind gives no rows.
                if (uri.getLastPathSegment().startsWith("Carl")) {
                    ids.addRow(new Object[]{1});
                }
                return ids;
            }
            if (path.equals("/contacts")) {
                MatrixCursor contacts = new MatrixCursor(new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.LOOKUP_KEY, ContactsContract.Contacts.HAS_PHONE_NUMBER, ContactsContract.Contacts.PHOTO_ID});
                // The row comes back only when the selection string itself contains the first
                // name; a null selection, or one without the name, gives an empty cursor.
                if (selection != null && selection.contains("Carl")) {
                    contacts.addRow(new Object[]{1, "Carl Nord Berg", "carl", 1, null});
                }
                return contacts;
            }
            if (path.equals("/data/phones")) {
                MatrixCursor phones = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.TYPE});
                // The number is keyed by the first selection argument. Only the string 1, the id
                // the filter returned, yields it, and it is typed as mobile.
                if (args != null && args.length > 0 && "1".equals(args[0])) {
                    phones.addRow(new Object[]{1, "+46701234567", ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE});
                }
                return phones;
            }
            // Any other path gets an empty cursor with the requested columns, or with _ID alone
            // when none were requested, so callers see no rows rather than null.
            return new MatrixCursor(projection != null ? projection : new String[]{ContactsContract.Data._ID});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The platform's Filter: performFiltering on a worker thread, publishResults back on the main thread.
     * (Robolectric's own runs both at once on the caller's thread, where the picker's blocking server
     * search would wait for a reply the main looper can only deliver after it returns.)
     */
    @Implements(Filter.class)
    public static class WorkerThreadFilter {
        /**
         * Robolectric injects the real Filter being shadowed, and its protected methods are then
         * called on it by reflection.
         */
        @RealObject
        Filter filter;

        @Implementation
        protected void filter(CharSequence constraint, Filter.FilterListener listener) {
            new Thread(() -> {
                Object results = ReflectionHelpers.callInstanceMethod(filter, "performFiltering",
                        ClassParameter.from(CharSequence.class, constraint));
                new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(filter, "publishResults",
                        ClassParameter.from(CharSequence.class, constraint),
                        ClassParameter.from(results.getClass(), results)));
            }).start();
        }
    }

    /**
     * A fragment counts only once it has a view. A missing fragment, or one whose view is not yet
     * made, gives null, so waitFor keeps polling.
     */
    static DialogFragment dialog(FragmentManager fragments, String tag) {
        Fragment fragment = fragments.findFragmentByTag(tag);
        return fragment != null && fragment.getView() != null ? (DialogFragment) fragment : null;
    }

    static JsonObject event(String name) {
        // The events are read while holding the store's lock, so the stream does not run while
        // another holder of that lock changes them.
        synchronized (server.store()) {
            // The first event whose name field equals the given name wins. Events without a name
            // are skipped, and no match gives null.
            return server.store().events.values().stream()
                    .filter(e -> e.has("name") && name.equals(e.get("name").getAsString())).findFirst().orElse(null);
        }
    }
}
