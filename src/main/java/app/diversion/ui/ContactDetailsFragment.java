/*
 * Shows one contact's details: header name and photo, presence (note, activity, role) that becomes
 * editable where the contact grants write access, vCard rows for calling, texting, mailing and
 * transferring, scheduled presence and the call log. loadContactDetails fetches a ContactWithVCard
 * on an io thread, delivers it on the main thread into the shared contactInfo holder, and the bind
 * methods rebuild the views from it. bindContactDetails must run before the presence and
 * future-event binders, because it derives the access-right fields they read. Each edit (presence,
 * note, role, list status) goes to a manager and then calls loadContactDetails again, so the
 * screen always redraws from fetched data. onCreateView binds whatever data came in the arguments
 * at once, onResume registers listeners and reloads, and onPause unregisters them and releases the
 * call-log adapter.
 */
package app.diversion.ui;

import app.permission.BluetoothPermissionHelper;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.event.ui.ContactEventsViewModel;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.CallTransferManager;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.ContactsManager.PresenceAccessRight;
import com.evrizo.mobile.android.DirectoryField;
import com.evrizo.mobile.android.DirectoryFieldsManager;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.IllegalRoleIdException;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.Role;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.VcardExporter;
import com.evrizo.mobile.android.VoipCallsController;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactWithVCard;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.presence.PresenceManager;
import app.presence.SimpleCallback;
import app.chat.settings.BelrazoHelper;
import app.call.ui.UiUtils;
import app.history.sync.CallLogRepository;

import de.hdodenhof.circleimageview.CircleImageView;

import listeners.ConnectionListener;
import listeners.ConnectionListener2;

import contacts.ContactCombiner;
import contacts.ContactInfoManager;
import contacts.ContactUtils;
import contacts.ContactsManager2;

import java.util.Collection;
import java.util.LinkedList;

import org.json.JSONObject;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import io.reactivex.schedulers.Schedulers;

import io.reactivex.android.schedulers.AndroidSchedulers;

import logging.Logger2;

import imaging.BitmapUtils;

/**
 * Each callback the fragment receives as a listener (connection up or down, transfer availability,
 * swipe refresh) ends in a fresh load of the contact; the state callbacks only set up the
 * permission helper. The connection and transfer listeners are registered in onResume and removed
 * in onPause.
 */
public class ContactDetailsFragment extends BaseFragment
        implements ConnectionListener2,
        SwipeRefreshLayout.OnRefreshListener,
        ConnectionListener,
        StateCallback {
    /**
     * Last fragment built by newInstance; onDestroy clears it only while it still points at the
     * fragment being destroyed, so a newer instance is not wiped by an older one.
     */
    private static ContactDetailsFragment instance;
    /**
     * Taken from the "displayName" argument in onCreateView and used when the contact DTO carries
     * an empty display name.
     */
    private String fallbackDisplayName;
    /**
     * Resolved name shown in the header; it also serves as the sync filter in refreshContactData
     * and is passed to block dialogs, chat and transfer calls.
     */
    private String displayName;
    /**
     * Set from ContactUtils.isLinkedOrgContact on each bind and read when the chat row is tapped.
     */
    private Boolean collaborationEnabled;
    private Spinner roleSpinner;
    private Spinner activitySpinner;
    private ProgressBar activityProgressBar;
    private ProgressBar roleProgressBar;
    private ImageButton customActivityButton;
    private SetPresenceEndTimeFragment endTimeFragment;
    /**
     * Activity id last read from the contact's presence; the spinner listener compares a new pick
     * against it so reselecting the current activity sends nothing.
     */
    private String activityId;
    /**
     * Role id last read from presence; compared the same way by the role spinner listener.
     */
    private String roleId;
    /**
     * Note last shown; prefills the note dialog and lets it skip a submit when the text is
     * unchanged.
     */
    private String noteText;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created lazily in bindCallLog and released and nulled in onPause, so each resume builds a
     * new one over the emptied logs layout.
     */
    private CallHistoryAdapter callLogController;
    private ImageView headerPhoto;
    private ContactEventsViewModel viewModel;
    /**
     * Null until onCreateOptionsMenu runs; setMenuEnabled checks for that before toggling the menu
     * item.
     */
    private Menu optionsMenu;
    private BluetoothPermissionHelper resultLauncher;
    /**
     * Inflated once and reused when the fragment's view is recreated.
     */
    private View rootView;
    /**
     * Passed to setTargetFragment for the end-time dialog; onActivityResult handles only results
     * carrying this code.
     */
    final int requestCode = 1000;
    /**
     * Shared state of the screen: contactDTO, vcardDTO and bitmap start as null and are replaced
     * in place by each load, then read by every bind method.
     */
    private final CombinedContactInfo contactInfo = new CombinedContactInfo(null, null, null);
    /**
     * Null until a bind sees a presence object; every check compares against WRITE or NONE by
     * identity, so null counts as not writable, and bindFutureEvents turns a null events right
     * into NONE.
     */
    private PresenceAccessRight eventsAccessRight = null,
            activityAccessRight = null,
            roleAccessRight = null,
            noteAccessRight = null;
    /**
     * Built once with the contact id on first bind and reused, with its rows cleared, on later
     * binds.
     */
    private SchedulePresenceView futureEventsController = null;
    /**
     * Expiration string from the contact's current activity, handed to the end-time dialog so it
     * opens on the current value.
     */
    private String expiryTime = "";
    /**
     * Availability of the current activity, also handed to the end-time dialog.
     */
    private boolean available = false;
    /**
     * The spinner calls onItemSelected for selections made in code, such as the initial
     * setSelection; only after a real touch is a selection treated as the user's choice. The flag
     * is not reset afterwards.
     */
    private boolean activitySpinnerTouched = false;
    private boolean roleSpinnerTouched = false;
    /**
     * Null until bindTransferButton runs; the transfer mode listener can fire before that, which
     * setTransferEnabled allows for.
     */
    private View transferLayout = null;
    /**
     * favorite, editable and contactStatus are set during bindContactDetails and read by
     * onPrepareOptionsMenu and the status dialogs.
     */
    boolean favorite = false;
    boolean editable = false;
    String contactStatus = null;

    public ContactDetailsFragment() {
    }

    /**
     * Records the new fragment in the static instance field before returning it.
     */
    public static ContactDetailsFragment newInstance() {
        instance = new ContactDetailsFragment();
        return instance;
    }

    /**
     * Called by the view model's LiveData observer with the cursor of the contact's events.
     */
    private void onCallLogChanged(Cursor cursor) {
        bindCallLog(cursor);
    }

    /**
     * A version above zero means the contact has an image; it is fetched by contact id and the
     * version as a string (version 3 is requested as "3"). Zero or below, and any fetch error,
     * show the default avatar instead.
     */
    private void fetchContactPhoto(int imageVersion, String contactId) {
        if (imageVersion > 0) {
            ContactInfoManager.getInstance(getActivity()).getAvatar(
                    contactId,
                    imageVersion + ""
            ).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Bitmap>() {
                @Override
                public void onSubscribe(Disposable d) {}

                @Override
                public void onComplete() {}

                @Override
                public void onNext(Bitmap data) {
                    // Keeping the bitmap in contactInfo lets later loads skip the fetch unless the
                    // image version changes.
                    contactInfo.bitmap = data;
                    bindPhoto(headerPhoto);
                }

                @Override
                public void onError(Throwable e) {
                    contactInfo.bitmap = null;
                    bindPhoto(headerPhoto);
                }
            });
        } else {
            contactInfo.bitmap = null;
            bindPhoto(headerPhoto);
        }
    }

    /**
     * Requires contactInfo.contactDTO and its presence to be non-null, and the access-right fields
     * to be set by bindContactDetails just before. Each right chooses between an editable control
     * and read-only text.
     */
    private void bindPresenceDetails(View presenceLayout) {
        String expiresText = "";
        String activityName = "";
        // Hides the block for PERSONAL contacts or when all three rights are NONE, though
        // bindContactDetails sets the final visibility of this layout after this method returns.
        if ("PERSONAL".equals(contactInfo.contactDTO.getType())) {
            presenceLayout.setVisibility(View.GONE);
        }
        if (TextUtils.equals(contactInfo.contactDTO.getPresence().getNoteAccess(),
                ContactsManager.PresenceAccessRight.NONE.name()) && TextUtils.equals(contactInfo.contactDTO.getPresence()
                .getRoleAccess(),
                ContactsManager.PresenceAccessRight.NONE.name()) &&
                TextUtils.equals(contactInfo.contactDTO.getPresence().getActivityAccess(), ContactsManager.PresenceAccessRight.NONE.name())) {
            presenceLayout.setVisibility(View.GONE);
        }

        TextView noteTextField = (TextView) presenceLayout.findViewById(R.id.noteTextField);
        noteText = contactInfo.contactDTO.getPresence().getNote();
        noteTextField.setText(noteText);
        // With write access the note gets an edit icon on its end side and opens the note dialog
        // prefilled with the current note.
        if (noteAccessRight == PresenceAccessRight.WRITE) {
            noteTextField.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_content_edit, 0);
            noteTextField.setClickable(true);
            noteTextField.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNoteDialog(noteText);
                }
            });
        } else {
            // Without write access any compound drawables are removed.
            noteTextField.setCompoundDrawables(null, null, null, null);
        }
        TextView activityTextField = (TextView) presenceLayout.findViewById(R.id.activity_textview);
        LinearLayout presenceIconTexContainer = (LinearLayout) presenceLayout.findViewById(R.id.presence_icon_text);
        // Stored in the field as well so the spinner listener can tell a real change from the
        // current activity.
        String activityId = contactInfo.contactDTO.getPresence().getActivity().getId();
        this.activityId = activityId;
        // An unknown id makes UserConfigManager throw IllegalActivityIdException; the catch leaves
        // activityName as the empty string.
        try {
            if (UserConfigManager.getInstance().getActivity(activityId) != null) {
                activityName = UserConfigManager.getInstance().getActivity(activityId).getName();
                if (activityName == null) {
                    activityName = "";
                }
            }
        } catch (IllegalActivityIdException e) {
        }
        String expiresData = contactInfo.contactDTO.getPresence().getActivity().getExpiration();
        this.expiryTime = expiresData;
        // The expiry line is built only for a non-empty value other than "never"; the ISO UTC
        // string is parsed and formatted as a local date and time.
        if (this.expiryTime != null && this.expiryTime.length() > 0 && !expiryTime.equals("never"))
            expiresText = AppUtils.formatDateAndTime(AppUtils.parseIsoUtc(contactInfo.contactDTO
                            .getPresence().getActivity().getExpiration()),
                    getActivity().getApplicationContext());
        // The icon is green when the activity is available and red otherwise; an in-call contact
        // shows the line-state icon over either.
        int presenceIconRes = 0;
        if (contactInfo.contactDTO.getPresence().getActivity().isAvailable()) {
            available = true;
            presenceIconRes = R.drawable.ic_presence_green;
        } else if (!contactInfo.contactDTO.getPresence().getActivity().isAvailable()) {
            available = false;
            presenceIconRes = R.drawable.ic_presence_red;
        }

        if (contactInfo.contactDTO.isIncall())
            presenceIconRes = R.drawable.ic_line_state;
        activitySpinner = (Spinner) presenceLayout.findViewById(R.id.activity_spinner);
        customActivityButton = (ImageButton) presenceLayout.findViewById(R.id.custom_activity_button);
        // With write access a spinner of the user's configured activities replaces the read-only
        // text and icon.
        if (activityAccessRight == PresenceAccessRight.WRITE) {
            roleProgressBar = presenceLayout.findViewById(R.id.progress_bar_role);
            activityProgressBar = presenceLayout.findViewById(R.id.progress_bar_activity);
            activityTextField.setVisibility(View.GONE);
            presenceIconTexContainer.setVisibility(View.GONE);
            presenceLayout.findViewById(R.id.activity_spinner_layout).setVisibility(View.VISIBLE);
            // The adapter gets the contact's current icon, name, expiry text and activity id so
            // the collapsed spinner shows the live state rather than the plain activity entry.
            UserActivityAdapter adapter = new UserActivityAdapter(getActivity(), com
                    .belrazo.sdk.R.layout.simple_spinner_item, UserConfigManager
                    .getInstance().getActivities());
            adapter.setActivityDisplay(presenceIconRes, activityName, expiresText, activityId);
            adapter.setDropDownViewResource(R.layout.spinner_activity_layout);
            activitySpinner.setAdapter(adapter);
            // Index of the current activity in the spinner, or -1 when it is not in the list;
            // animation is off for this initial selection.
            int activitiesCount = findActivityPosition(this.activityId);
            if (activitiesCount > -1 && activitySpinner.getAdapter().getCount() > 0) {
                activitySpinner.setSelection(activitiesCount, false);
            }

            activitySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // setActivityDisplay(0, null, null, id) clears the overrides so the collapsed
                    // view shows the newly picked activity's own name and green or red icon, then
                    // the change is sent with no availability and the expiry "never".
                    UserActivityAdapter currentAdapter = (UserActivityAdapter) activitySpinner.getAdapter();
                    UserActivity userActivity = adapter.getItem(position);
                    if (activitySpinnerTouched && userActivity != null) {
                        if (!TextUtils.equals(ContactDetailsFragment.this.activityId, userActivity.getId())) {
                            currentAdapter.setActivityDisplay(0,
                                    null, null, userActivity.getId());
                            activitySpinner.setSelection(position);
                            getArguments().getString("contact.id");
                            updatePresence(contactInfo.contactDTO.getId(), userActivity.getId(), null, "never");
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // Returning false lets the spinner still handle the touch; the flag only marks that
            // later selections come from the user.
            activitySpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    activitySpinnerTouched = true;
                    return false;
                }
            });
            // Opens the end-time dialog with the current expiry, the selected activity id when one
            // exists, the availability and the contacts_presence flag; its result returns through
            // onActivityResult with requestCode.
            customActivityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    endTimeFragment = new SetPresenceEndTimeFragment();
                    Bundle endTimeArguments = new Bundle();
                    endTimeArguments.putString("expiry_time", expiryTime);
                    UserActivity initialActivity = getSelectedActivity();
                    if (initialActivity != null) {
                        endTimeArguments.putString("activity_id", initialActivity.getId());
                    }
                    endTimeArguments.putBoolean("availability", available);
                    endTimeArguments.putBoolean("contacts_presence", true);
                    endTimeFragment.setArguments(endTimeArguments);
                    endTimeFragment.show(getFragmentManager().beginTransaction(), "endtimefragment");
                    endTimeFragment.setTargetFragment(ContactDetailsFragment.this, requestCode);
                }
            });
            // Dims the button to half opacity while pressed and restores it on release or cancel;
            // returning false keeps the click listener working.
            customActivityButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            customActivityButton.setAlpha(0.5f);
                            break;

                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL: {
                            customActivityButton.setAlpha(1.0f);
                            break;
                        }
                    }
                    return false;
                }
            });

        } else {
            // Read-only branch: shows the icon and activity name, and an expiry line only when
            // expiresText is non-empty.
            activityTextField.setVisibility(View.VISIBLE);
            presenceIconTexContainer.setVisibility(View.VISIBLE);
            presenceLayout.findViewById(R.id.activity_spinner_layout).setVisibility(View.GONE);
            CircleImageView image = presenceLayout.findViewById(R.id.image1);
            image.setVisibility(View.VISIBLE);
            image.setImageResource(presenceIconRes);
            activityTextField.setText(activityName);
            if (!TextUtils.isEmpty(expiresText)) {
                TextView activityExpiryTextField = (TextView) presenceLayout.findViewById(R.id.activity_expiry_textview);
                // The prefix string is followed by the expiry time in bold, rendered from HTML
                // with legacy mode.
                activityExpiryTextField.setText(Html.fromHtml(getString(R.string.presence_activity_ends) + " <b>"
                        + expiresText + "</b>", Html.FROM_HTML_MODE_LEGACY));
                activityExpiryTextField.setVisibility(View.VISIBLE);
            }

        }
        TextView roleTextField = (TextView) presenceLayout.findViewById(R.id.roleTextField);
        roleSpinner = (Spinner) presenceLayout.findViewById(R.id.role_spinner);
        String roleName = "";
        roleId = contactInfo.contactDTO.getPresence().getRole();
        // With write access the role becomes a spinner of the configured roles, preselected at the
        // contact's current role when found.
        if (roleAccessRight == PresenceAccessRight.WRITE) {
            roleTextField.setVisibility(View.GONE);
            roleSpinner.setVisibility(View.VISIBLE);
            RoleAdapter roleAdapter = new RoleAdapter(getActivity(), android.R.layout.simple_spinner_item,
                    UserConfigManager.getInstance().getRoles());
            roleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            roleSpinner.setAdapter(roleAdapter);
            int posRole = findRolePosition(this.roleId);
            if (posRole > -1) {
                roleSpinner.setSelection(posRole);
            }

            // Reacts only after a touch and only when the picked role differs from roleId, which
            // skips the selection made in code above.
            roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (roleSpinnerTouched) {
                        RoleAdapter adapter = (RoleAdapter) roleSpinner.getAdapter();
                        Role selectedRole = roleAdapter.getItem(position);
                        if (selectedRole != null) {
                            if (!TextUtils.equals(roleId, selectedRole.getId())) {
                                // The role is set for the id from the fragment arguments, and the
                                // role progress bar stays visible until the callback.
                                String contactId = getArguments().getString("contact.id");
                                roleProgressBar.setVisibility(View.VISIBLE);
                                PresenceManager.getInstance().setRole(contactId, selectedRole.getId(), new SimpleCallback() {
                                    @Override
                                    public void onFailure() {
                                        // Both outcomes post a reload to the main thread, so the
                                        // spinner snaps back to the server's role after a failure;
                                        // a failure also shows a toast.
                                        EvrizoApplication.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadContactDetails();
                                            }
                                        });
                                        roleProgressBar.setVisibility(View.GONE);
                                        EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_update_presence, Toast.LENGTH_SHORT);
                                    }

                                    @Override
                                    public void onSuccess() {
                                        EvrizoApplication.runOnMainThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                loadContactDetails();
                                            }
                                        });
                                        roleProgressBar.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            roleSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    roleSpinnerTouched = true;
                    return false;
                }
            });
        } else {
            // Read-only branch: an unknown role id throws IllegalRoleIdException, which is printed
            // and leaves the name empty.
            try {
                if (UserConfigManager.getInstance().getRoleById(roleId) != null) {
                    String roleN = UserConfigManager.getInstance().getRoleById(roleId).getName();
                    if (roleN != null) {
                        roleName = roleN;
                    }
                }
            } catch (IllegalRoleIdException e) {
                e.printStackTrace();
            }
            roleTextField.setText(roleName);
            roleTextField.setVisibility(View.VISIBLE);
            roleSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs the call log, then with a known display name queues a contact sync filtered by that
     * name and reloads 300 ms later; without a name it reloads at once.
     */
    private void refreshContactData() {
        CallLogRepository.sync(getActivity());

        if (!TextUtils.isEmpty(displayName)) {
            String filterString = displayName;
            if (!TextUtils.isEmpty(filterString))
                ContactsManager.getInstance().queueSyncQuery(filterString);
            else {
                ContactsManager.getInstance().queueFullSync(true);
            }
            EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    loadContactDetails();
                }
            }, 300);
        } else {
            loadContactDetails();
        }
    }

    /**
     * Marks the existing call-log adapter's media active before the refresh; with no adapter it
     * only refreshes.
     */
    private void reloadAll() {
        if (null != callLogController) {
            callLogController.markMediaActive();
        }

        refreshContactData();
    }

    /**
     * Sends the new status for the argument contact id; completion reloads the contact, whose own
     * completion hides the progress, while an error hides the progress directly. The emitted JSON
     * is ignored.
     */
    private void updateContactStatus(ContactDTO.ContactStatus status) {
        String contactId = getArguments().getString("contact.id");
        ContactsManager2.getInstance(getActivity()).updateContactStatus(contactId, status)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONObject>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onComplete() {
                loadContactDetails();
            }

            @Override
            public void onNext(JSONObject data) {

            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                hideProgress();
            }
        });
    }

    /**
     * A disabled transfer row is drawn at 70 percent opacity and an enabled one at full opacity.
     */
    private void setTransferEnabled(boolean enabled) {
        // the transfer listener may report before the transfer row has been bound
        if (transferLayout != null) {
            transferLayout.setEnabled(enabled);
            if (enabled) {
                transferLayout.setAlpha(1.0f);
            } else {
                transferLayout.setAlpha(0.7f);
            }
        }
    }

    /**
     * FAVORITE and VIP contacts get the block-and-unfavorite message, CONTACT gets the plain block
     * message; any other status, including BLOCKED or null, leaves the message empty and no dialog
     * appears.
     */
    private void confirmBlockContact() {
        String title = getString(R.string.block_contact, displayName);
        String msg = "";
        if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus.FAVORITE
                .name()) || TextUtils.equals(contactStatus, ContactsManager.ContactStatus.VIP
                .name())) {
            msg = getString(R.string.block_and_unfavorite_contact_confirmation_message);
        } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus.CONTACT.name())) {
            msg = getString(R.string.block_contact_confirmation_message);
        }

        if (!TextUtils.isEmpty(msg)) {
            new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Progress is shown before the request and hidden again when the
                            // reload completes or the request fails.
                            showProgress();
                            updateContactStatus(ContactDTO.ContactStatus.BLOCKED);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    hideProgress();

                }
            }).setTitle(title).create().show();
        }
    }

    /**
     * Reached from the delete item, which onPrepareOptionsMenu shows only for editable contacts
     * whose id contains "internal".
     */
    private void confirmDeleteContact(Context context) {
        String msg = getString(R.string.delete_contact_confirmation_message);
        new AlertDialog.Builder(context).setMessage(msg).setPositiveButton(R.string.button_ok, new DialogInterface
                .OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Deletes the contact row by id, then blanks contactId and displayName in history
                // rows that pointed at it, notifying observers of each URI so open lists refresh,
                // before fetching the id again and leaving the screen.
                ContentResolver contentResolver = EvrizoApplication.getInstance()
                        .getContentResolver();
                contentResolver.delete(ContactsProvider.CONTACTS_URI, "id = ?", new String[]{getArguments()
                        .getString("contact.id")});
                contentResolver.notifyChange(ContactsProvider.CONTACTS_URI, null);
                ContentValues values = new ContentValues();
                values.put("contactId", "");
                values.put("displayName", "");
                contentResolver.update(ContactsProvider.HISTORY_URI, values, "contactId = ?", new
                        String[]{getArguments().getString("contact.id")});
                contentResolver.notifyChange(ContactsProvider.HISTORY_URI, null);
                ContactsManager.fetchContact(getArguments().getString("contact.id"));
                getParentFragmentManager().popBackStack();
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                hideProgress();
            }
        }).setTitle(R.string.delete_contact).create().show();
    }

    /**
     * FAVORITE and VIP contacts get a confirm dialog titled for favorites or VIP; BLOCKED contacts
     * are unblocked without one; any other status does nothing.
     */
    private void confirmRemoveContact() {
        if (TextUtils.equals(contactStatus,
                ContactsManager.ContactStatus.FAVORITE.name()) ||
                TextUtils.equals(contactStatus,
                        ContactsManager.ContactStatus.VIP.name())) {
            String msg = getString(R.string.un_favorite_contact_confirmation_message);
            String fav_text = getString(R.string.remove_from_favorites);
            if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus.VIP.name())) {
                fav_text = getString(R.string.remove_from_vip);
            }
            new AlertDialog.Builder(getActivity()).setMessage(msg).setPositiveButton(R.string.button_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showProgress();
                            // With the contact-status feature on, removal sets the status back to
                            // CONTACT; otherwise the contact leaves the list, flagged by whether
                            // its id contains "internal", and the screen reloads.
                            if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureContactStatus, false)) {
                                updateContactStatus(ContactDTO.ContactStatus.CONTACT);
                            } else {
                                ContactsManager.getInstance().removeFromList(getArguments().getString("contact.id"), getArguments().getString
                                        ("contact.id").contains("internal"));
                                loadContactDetails();
                            }
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    hideProgress();

                }
            }).setTitle(fav_text).create().show();
        } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus.BLOCKED.name())) {
            if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureContactStatus, false)) {
                updateContactStatus(ContactDTO.ContactStatus.CONTACT);
            } else {
                ContactsManager.getInstance().removeFromList(getArguments().getString
                        ("contact.id"), getArguments().getString
                        ("contact.id").contains("internal"));
                loadContactDetails();
            }
        }
    }

    /**
     * During an active VoIP call the number goes to the blind-transfer dialog; otherwise a
     * transfer is started through CallTransferManager with this callback.
     */
    private void startCallOrTransfer(String number) {
        if (VoipCallsController.getInstance().getCurrentCall() != null) {
            CallTransferManager.showVoipBlindTransferDialog(getContext(), number, displayName);
        } else {
            CallTransferManager.startTransfer(
                    (AppCompatActivity) getActivity(), number, displayName,
                    new CallTransferManager.TransferCallback() {
                        @Override
                        public void onTransferStarted(CallTransferManager.TransferMethod method, AppSettings.TransferType transferType, String number) {
                            // A toast confirms only a blind transfer done over HTTP; failures are
                            // added as an error under "transferfailed" with the reported message.
                            if (transferType == AppSettings.TransferType.BLIND_TRANSFER &&
                                    method == CallTransferManager.TransferMethod.HTTP)
                                EvrizoAlertsManager.getInstance().toastResource(
                                        R.string.transfer_done, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onTransferFailed(CallTransferManager.TransferMethod method, int deviceHandle, String msg) {
                            EvrizoAlertsManager.getInstance().addError("transferfailed",
                                    msg, true);
                        }
                    });
        }
    }

    /**
     * Central reload used after every edit and listener event; canTransfer is read when the load
     * starts and used when its result arrives.
     */
    private void loadContactDetails() {
        String contactId = getArguments().getString("contact.id");
        boolean canTransfer = CallTransferManager.canTransfer();
        ContactCombiner.getContactWithVCard(getActivity(), contactId,
                true).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ContactWithVCard>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onComplete() {
                // Progress is hidden on completion or error only while the fragment is visible.
                if (isVisible()) {
                    hideProgress();
                }
                Logger2.log("complete", "f");
            }

            @Override
            public void onNext(ContactWithVCard data) {
                // the photo is fetched when none is shown yet or the image version changed
                boolean needHeaderInfo = true;
                // With no bitmap shown yet the photo is always fetched; otherwise only when both
                // old and new DTOs exist and the image versions differ, so version 2 then 3
                // fetches and 2 then 2 keeps the bitmap. This must run before the new DTO replaces
                // the old one below.
                if (contactInfo.bitmap != null) {
                    needHeaderInfo = (contactInfo.contactDTO != null && data.contactDTO != null) &&
                            data.contactDTO.getImage() != contactInfo.contactDTO.getImage();
                }

                // contactInfo is updated even when the fragment is not visible, so the next bind
                // uses the newest data.
                contactInfo.contactDTO = data.contactDTO;
                contactInfo.vcardDTO = data.vcardDTO;
                if (isVisible()) {
                    if (getView() != null) {
                        bindContactDetails(getView());
                        bindVcardFields(getView(), canTransfer);
                        bindFutureEvents(getView());
                        bindTransferButton(getView(), canTransfer);
                    }
                    // Reloads the contact's events, which reach bindCallLog through the LiveData
                    // observer set in onCreateView.
                    loadViewModel();
                    if (needHeaderInfo) {
                        if (contactInfo.contactDTO != null) {
                            // The photo is requested with the new DTO's image version.
                            fetchContactPhoto(contactInfo.contactDTO.getImage(),
                                    contactId);
                        }
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (isVisible()) {
                    hideProgress();
                }
                Logger2.log("error", e.toString());
            }
        });
    }

    /**
     * Requires contactInfo.contactDTO to be non-null. Derives the menu flags and access rights,
     * binds presence, header name and chat row, and decides the presence block's visibility last.
     */
    private void bindContactDetails(View parent) {
        View vHeader = parent.findViewById(R.id.header);

        View presenceLayout = parent.findViewById(R.id.presence);

        favorite = contactInfo.contactDTO.isInlist();

        String adstatus = contactInfo.contactDTO.getType();
        // Contacts of type INHERITED or local are not editable; any other type, such as PERSONAL
        // or null, is.
        editable = !(TextUtils.equals(adstatus, "INHERITED") ||
                "local".equals(adstatus));

        // Each access string maps to its enum, and a missing string counts as NONE; without a
        // presence object the rights keep their earlier values.
        if (null != contactInfo.contactDTO.getPresence()) {
            String eAR = contactInfo.contactDTO.getPresence().getFuturePresenceAccess();
            if (eAR != null) {
                eventsAccessRight = ContactsManager.PresenceAccessRight.getEnum(eAR);
            } else {
                eventsAccessRight = ContactsManager.PresenceAccessRight.NONE;
            }
            String aAR = contactInfo.contactDTO.getPresence().getActivityAccess();
            if (aAR != null) {
                activityAccessRight = ContactsManager.PresenceAccessRight.getEnum(aAR);
            } else {
                activityAccessRight = ContactsManager.PresenceAccessRight.NONE;
            }
            String nAR = contactInfo.contactDTO.getPresence().getNoteAccess();
            if (nAR != null) {
                noteAccessRight = ContactsManager.PresenceAccessRight.getEnum(nAR);
            } else {
                noteAccessRight = ContactsManager.PresenceAccessRight.NONE;
            }
            String rAR = contactInfo.contactDTO.getPresence().getRoleAccess();
            if (rAR != null) {
                roleAccessRight = ContactsManager.PresenceAccessRight.getEnum(rAR);
            } else {
                roleAccessRight = ContactsManager.PresenceAccessRight.NONE;
            }
        }

        collaborationEnabled = ContactUtils.isLinkedOrgContact(contactInfo.contactDTO);
        if (null != contactInfo.contactDTO.getPresence()) {
            bindPresenceDetails(presenceLayout);
        }
        // invalidateOptionsMenu makes onPrepareOptionsMenu run again with the new favorite,
        // editable and status values.
        contactStatus = contactInfo.contactDTO.getContactStatus();

        if (getActivity() != null) {
            getActivity().invalidateOptionsMenu();
        }

        // The name falls back from the DTO's display name to the argument name and then to the
        // empty string.
        displayName = contactInfo.contactDTO.getDisplayName();
        if (TextUtils.isEmpty(displayName)) {
            if (!TextUtils.isEmpty(fallbackDisplayName)) {
                displayName = fallbackDisplayName;
            } else {
                displayName = "";
            }
        }
        ((TextView) vHeader.findViewById(R.id.detail_header_name)).setText(displayName);

        if (ContactUtils.isLinkedOrgContact(contactInfo.contactDTO)) {
            if (MenuConfig.getInstance().isMenuItemVisible("menu_chats",
                    EvrizoApplication.getInstance())) {
                if (contactInfo.contactDTO.getPresence().isIdle()) {
                    getResources().getDrawable(R.drawable.ic_content_chat_idle);
                } else {
                    getResources().getDrawable(R.drawable.ic_content_chat_normal);
                }
            }
        }

        // The chat row is found by its DATA_TYPE_CHAT tag and reused, so repeated binds do not add
        // a second row.
        if (ContactUtils.isLinkedOrgContact(contactInfo.contactDTO)) {
            LinearLayout vcardLayout = (LinearLayout) parent.findViewById(R.id.vcard);
            View fieldLayout = vcardLayout.findViewWithTag("DATA_TYPE_CHAT");
            if (null == fieldLayout) {
                fieldLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .detail_row, null);
                fieldLayout.setTag("DATA_TYPE_CHAT");
                vcardLayout.addView(fieldLayout);
            }
            fieldLayout.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);

            ((TextView) fieldLayout.findViewById(R.id.text1)).setText(
                    getResources().getString(R.string.detail_start_chat_title));
            fieldLayout.findViewById(androidx.core.R.id.text2).setVisibility(View.GONE);
            ((ImageView) fieldLayout.findViewById(R.id.second_action_button))
                    .setImageResource(R.drawable.ic_content_chat_normal);
            fieldLayout.findViewById(R.id.second_action_button).setClickable(false);

            // When tapped, the chat opens through BelrazoHelper only if collaboration is enabled
            // for this contact, the collaboration feature is on and the helper reports linked;
            // otherwise the activity opens it through ChatListFragment.SessionListener with the id
            // and display name.
            final String chatContactId = contactInfo.contactDTO.getId();
            fieldLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle chatBundle = new Bundle();
                    chatBundle.putString("id", chatContactId);
                    chatBundle.putString("displayname", displayName);
                    boolean linked = BelrazoHelper.getInstance(EvrizoApplication.getInstance()).isLinked();
                    if (getActivity() != null) {
                        if (collaborationEnabled && AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false) && linked) {
                            BelrazoHelper.getInstance(EvrizoApplication.getInstance()).openChatWithUser(chatContactId, (MainFragmentActivity) getActivity(),
                                    contactInfo.contactDTO);
                        } else {
                            ((ChatListFragment.SessionListener) getActivity()).onOpenChat(chatBundle);
                        }
                    }
                }
            });
        }

        // Final visibility of the presence block: shown only when the contact id does not contain
        // "internal", at least one of note, role or activity access is not NONE, and a presence
        // exists.
        if ((null == getArguments() || !getArguments().getString("contact.id").contains("internal")) &&
                !(noteAccessRight == PresenceAccessRight.NONE
                        && roleAccessRight == PresenceAccessRight.NONE
                        && activityAccessRight == PresenceAccessRight.NONE)
                && null != contactInfo.contactDTO.getPresence()) {
            presenceLayout.setVisibility(View.VISIBLE);
        } else {
            presenceLayout.setVisibility(View.GONE);
        }
    }

    private void bindFutureEvents(View parent) {
        if (null == eventsAccessRight) {
            eventsAccessRight = ContactsManager.PresenceAccessRight.NONE;
        }
        LinearLayout resultLayout = (LinearLayout) parent.findViewById(R.id
                .future_events_layout);
        final String contactId = getArguments().getString("contact.id");
        if ((null == contactId || !contactId.trim().endsWith("@fnr")) && (eventsAccessRight != PresenceAccessRight.NONE)) {
            parent.findViewById(R.id.future).setVisibility(View.VISIBLE);
            parent.findViewById(R.id.futuretitle).setVisibility(View.VISIBLE);
            // The title view is tagged sticky, as the call-log title is in bindCallLog.
            parent.findViewById(R.id.futuretitle).setTag(R.id.TAG_STICKY, "sticky");
            ((TextView) parent.findViewById(R.id.future_title)).setText(getString(R.string
                    .schedule_presence_title) + " - " + getString(R.string.today));
            // The controller is built once with the first contact id, then cleared and restarted
            // on each bind.
            if (null == futureEventsController) {
                futureEventsController = new SchedulePresenceView(contactId);
            }
            futureEventsController.clearEventRows();
            futureEventsController.start(parent.getContext(), resultLayout);
            // "More" opens the presence access screen with all four access rights for this
            // contact.
            parent.findViewById(R.id.future_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainFragmentActivity) getActivity()).showPresenceAccess(contactId, eventsAccessRight, activityAccessRight, roleAccessRight, noteAccessRight);
                }
            });
        } else {
            parent.findViewById(R.id.future).setVisibility(View.GONE);
        }
    }

    /**
     * The log views are found through the activity's view tree; the adapter is created only when
     * the activity is an AppCompatActivity and is then filled with the cursor.
     */
    private void bindCallLog(Cursor items) {
        getActivity().findViewById(R.id.logtitle).setTag(R.id.TAG_STICKY, "sticky");
        if (callLogController == null) {
            LinearLayout callLogLayout = ((LinearLayout) getActivity().findViewById(R.id
                    .logs));
            AppCompatActivity activity = null;
            if (getActivity() != null && getActivity() instanceof AppCompatActivity)
                activity = (AppCompatActivity) getActivity();
            if (null != activity)
                callLogController = new CallHistoryAdapter(callLogLayout,
                        activity, this);
        }
        if (null != callLogController) {
            callLogController.populate(items);
        }
    }

    /**
     * activityProgressBar is assigned only in the write branch of bindPresenceDetails, which is
     * where both callers' triggers are wired. Availability may be null and is passed through as
     * is.
     */
    private void updatePresence(String contactId, String activityId, Boolean availability, String expiryTime) {
        activityProgressBar.setVisibility(View.VISIBLE);
        PresenceManager.getInstance().setAvailability(contactId, activityId, availability, expiryTime, new SimpleCallback() {
            @Override
            public void onFailure() {
                // Either outcome reloads the contact on the main thread so the spinner shows the
                // stored state; a failure also shows a toast.
                EvrizoApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadContactDetails();
                    }
                });
                activityProgressBar.setVisibility(View.GONE);
                EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_update_presence, Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess() {
                EvrizoApplication.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        loadContactDetails();
                    }
                });
                activityProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Requires contactInfo.contactDTO to be set, since the view is tagged with its id. The fade-in
     * plays only when the view has no drawable yet, so a later image swap does not flash.
     */
    private void bindPhoto(ImageView vPhoto) {
        if (vPhoto != null) {
            vPhoto.setTag(contactInfo.contactDTO.getId());
            if ((vPhoto.getDrawable() == null)) {
                vPhoto.setAnimation(AnimationUtils.loadAnimation(EvrizoApplication.getInstance(),
                        R.anim.fadein));
            }
            if (contactInfo.bitmap != null) {
                vPhoto.setImageBitmap(contactInfo.bitmap);
            } else {
                vPhoto.setImageDrawable(vPhoto.getContext().getDrawable(R.drawable.ic_avatar));
            }
        }
    }

    /**
     * The transfer row appears only when transfer is possible and the contact has a preferred
     * number; otherwise any transfer-in-progress mark is cleared and the row is hidden.
     */
    private void bindTransferButton(View parent, boolean canTransfer) {
        String number = null;
        if (contactInfo.contactDTO != null)
            number = contactInfo.contactDTO.getPreferredNumber();

        transferLayout = parent.findViewById(R.id.transferLayout);
        if (canTransfer && !TextUtils.isEmpty(number)) {
            transferLayout.setVisibility(View.VISIBLE);
            transferLayout.setClickable(true);
            // Dims the row to 70 percent while pressed; returning false keeps the click listener
            // working.
            transferLayout.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            transferLayout.setAlpha(0.7f);
                            break;
                        case MotionEvent.ACTION_UP:
                        case MotionEvent.ACTION_CANCEL:
                            transferLayout.setAlpha(1.0f);
                            break;
                    }
                    return false;
                }
            });
            // The preferred number is read again at tap time, so a later reload is reflected.
            transferLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startCallOrTransfer(contactInfo.contactDTO.getPreferredNumber());
                }
            });


            // Starts disabled when a transfer is already running; the mode listener updates it
            // afterwards.
            setTransferEnabled(!CallTransferManager.isTransferInProgress());
        } else {
            CallTransferManager.clearTransferInProgress(false);
            transferLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the vCard rows: phone and custom-field rows are removed and inflated again, while
     * the preferred-number, email and address rows are found by tag and reused.
     */
    private void bindVcardFields(View parent, final boolean canTransfer) {
        LinearLayout vcardLayout = (LinearLayout) parent.findViewById(R.id.vcard);
        // findViewWithTag returns one view at a time, so the loop removes matching rows until none
        // remain.
        while (vcardLayout.findViewWithTag("DATA_TYPE_PHONENUMBER") != null) {
            vcardLayout.removeView(vcardLayout.findViewWithTag("DATA_TYPE_PHONENUMBER"));
        }
        while (vcardLayout.findViewWithTag("DATA_TYPE_FIELD") != null) {
            vcardLayout.removeView(vcardLayout.findViewWithTag("DATA_TYPE_FIELD"));
        }
        String preferredNumber = contactInfo.contactDTO.getPreferredNumber();
        // The preferred-number row is hidden when transfer is possible; bindTransferButton shows
        // its transfer row under exactly those conditions, a non-empty preferred number and
        // canTransfer, so the number has only one row on screen.
        if (!TextUtils.isEmpty(preferredNumber)) {
            View fieldLayout = vcardLayout.findViewWithTag("DATA_TYPE_PREFERRED_NUMBER");
            if (null == fieldLayout) {
                fieldLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .detail_row, null);
                fieldLayout.setTag("DATA_TYPE_PREFERRED_NUMBER");
                vcardLayout.addView(fieldLayout);
            }
            fieldLayout.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
            ((TextView) fieldLayout.findViewById(R.id.text1)).setText(
                    getResources().getString(R.string.detail_call_title));
            ((ImageView) fieldLayout.findViewById(R.id.second_action_button))
                    .setImageResource(R.drawable.ic_content_call);
            fieldLayout.findViewById(R.id.second_action_button).setClickable(true);

            // An in-call contact gets an extra subtitle; otherwise the subtitle line is hidden.
            if (contactInfo.contactDTO.isIncall()) {
                ((TextView) fieldLayout.findViewById(androidx.core.R.id.text2)).setText(getResources()
                        .getString(R.string.detail_start_call_incall));
            } else {
                fieldLayout.findViewById(androidx.core.R.id.text2).setVisibility(View.GONE);
            }
            final String telNumberLocal = preferredNumber;
            fieldLayout.findViewById(R.id.second_action_button).setOnClickListener(new View
                    .OnClickListener() {
                @Override
                public void onClick(View v) {
                    String telNumber = telNumberLocal;
                    if (null != telNumber) {
                        CallsManager.getInstance().placeCall(telNumber,
                                getActivity(), contactInfo.contactDTO.getId(),
                                contactInfo.contactDTO);
                    }
                }
            });

            if (canTransfer) {
                fieldLayout.findViewById(R.id.action_icon_three).setVisibility(View.VISIBLE);
                fieldLayout.findViewById(R.id.action_icon_three).setClickable(true);

                fieldLayout.findViewById(R.id.action_icon_three).setOnClickListener(new View
                        .OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCallOrTransfer(telNumberLocal);

                    }
                });

                fieldLayout.findViewById(R.id.action_icon_three_divider).setVisibility(
                        View.VISIBLE);
                fieldLayout.setVisibility(View.GONE);
            } else {
                fieldLayout.findViewById(R.id.action_icon_three).setVisibility(View.GONE);
                fieldLayout.findViewById(R.id.action_icon_three_divider).setVisibility(View
                        .GONE);
                fieldLayout.setVisibility(View.VISIBLE);
            }
        }
        // The email row opens a mailto intent only when some activity can handle it, which avoids
        // ActivityNotFoundException on devices without a mail app.
        if (null != contactInfo.vcardDTO && contactInfo.vcardDTO.getDescription().getEmail() != null) {
            View fieldLayout = vcardLayout.findViewWithTag("DATA_TYPE_EMAIL");
            if (null == fieldLayout) {
                fieldLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .detail_row, null);
                fieldLayout.setTag("DATA_TYPE_EMAIL");
                vcardLayout.addView(fieldLayout);
            }
            fieldLayout.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
            ((TextView) fieldLayout.findViewById(R.id.text1)).setText(
                    R.string.detail_email_title);
            ((TextView) fieldLayout.findViewById(androidx.core.R.id.text2)).setText(
                    contactInfo.vcardDTO.getDescription().getEmail().getValue());
            ((TextView) fieldLayout.findViewById(androidx.core.R.id.text2)).setTextIsSelectable(true);
            ((ImageView) fieldLayout.findViewById(R.id.second_action_button))
                    .setImageResource(R.drawable.ic_content_email);
            fieldLayout.findViewById(R.id.second_action_button).setClickable(false);
            final String emailAddress = contactInfo.vcardDTO.getDescription().getEmail().getValue();
            fieldLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",
                            emailAddress, null));
                    if (i.resolveActivity(EvrizoApplication.getInstance().getPackageManager()) !=
                            null)
                        startActivity(i);
                }
            });
        }
        if (contactInfo.vcardDTO != null && contactInfo.vcardDTO.getDescription().getAddress() != null) {
            View fieldLayout = vcardLayout.findViewWithTag("DATA_TYPE_ADDRESS");
            if (null == fieldLayout) {
                fieldLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .detail_row, null);
                fieldLayout.setTag("DATA_TYPE_ADDRESS");
                vcardLayout.addView(fieldLayout);
            }
            fieldLayout.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
            ((TextView) fieldLayout.findViewById(R.id.text1)).setText(
                    R.string.add_local_contact_section_header_address);

            // Each non-empty part is followed by a newline and empty parts are skipped, so street
            // S and city C alone give "S\nC\n".
            String pob = contactInfo.vcardDTO.getDescription().getAddress().getPoBox();
            String street = contactInfo.vcardDTO.getDescription().getAddress().getStreet();
            String city = contactInfo.vcardDTO.getDescription().getAddress().getCity();
            String country = contactInfo.vcardDTO.getDescription().getAddress().getCountry();

            String address = "";
            if (!TextUtils.isEmpty(pob)) {
                address = address + pob + "\n";
            }
            if (!TextUtils.isEmpty(street)) {
                address = address + street + "\n";
            }
            if (!TextUtils.isEmpty(city)) {
                address = address + city + "\n";
            }
            if (!TextUtils.isEmpty(country)) {
                address = address + country + "\n";
            }
            ((TextView) fieldLayout.findViewById(androidx.core.R.id.text2)).setText(address);
        }


        // Header info becomes "name, title", either part alone, or the empty string; an
        // organization N with title T gives "N, T".
        String headerText = "";
        if (contactInfo.vcardDTO != null && contactInfo.vcardDTO.getDescription().getOrganization() != null) {
            String post = contactInfo.vcardDTO.getDescription().getOrganization().getTitle();
            headerText = contactInfo.vcardDTO.getDescription().getOrganization().getName();
            if (!TextUtils.isEmpty(headerText)) {
                headerText = headerText;
            } else {
                headerText = "";
            }
            if (!TextUtils.isEmpty(post)) {
                if (!TextUtils.isEmpty(headerText))
                    headerText = headerText + ", ";
                headerText = headerText + post;
            }
        }
        if (contactInfo.vcardDTO != null && contactInfo.vcardDTO.getDescription() != null) {
            if (contactInfo.vcardDTO.getDescription().getTels() != null) {
                // Each phone number gets a new row with a call icon, an SMS button that opens an
                // smsto intent when one resolves, and a transfer icon when transfer is possible.
                for (VcardDTO.Description.Tel tel : contactInfo.vcardDTO.getDescription().getTels()) {
                    View fieldLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                            .detail_row, null);
                    fieldLayout.setTag("DATA_TYPE_PHONENUMBER");
                    vcardLayout.addView(fieldLayout);

                    final String contactIdLocal = contactInfo.contactDTO.getId();
                    final String telNumberLocal = tel.getNumber();
                    fieldLayout.findViewById(R.id.divider1).setVisibility(View.VISIBLE);
                    fieldLayout.findViewById(R.id.second_action_button).setVisibility(
                            View.VISIBLE);
                    ((ImageView) fieldLayout.findViewById(R.id.second_action_button))
                            .setImageResource(R.drawable.ic_content_sms);
                    fieldLayout.findViewById(R.id.second_action_button).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent i = new Intent(Intent.ACTION_SENDTO, Uri.fromParts
                                            ("smsto", telNumberLocal, null));
                                    if (i.resolveActivity(EvrizoApplication.getInstance()
                                            .getPackageManager()) != null) startActivity(i);
                                }
                            });
                    fieldLayout.findViewById(R.id.second_action_button).setClickable(true);

                    ((TextView) fieldLayout.findViewById(R.id.text1)).setText(
                            R.string.detail_call_title);
                    ((TextView) fieldLayout.findViewById(androidx.core.R.id.text2)).setText(tel.getNumber());
                    ((TextView) fieldLayout.findViewById(androidx.core.R.id.text2)).setTextIsSelectable(
                            true);
                    ImageView actionButton = ((ImageView) fieldLayout.findViewById(R.id
                            .action_icon));
                    actionButton.setVisibility(View.VISIBLE);
                    actionButton.setClickable(true);
                    actionButton.setImageResource(R.drawable.ic_content_call);

                    actionButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CallsManager.getInstance().placeCall(telNumberLocal,
                                    getActivity(), contactIdLocal,
                                    contactInfo.contactDTO);

                        }
                    });

                    if (canTransfer) {
                        fieldLayout.findViewById(R.id.action_icon_three).setVisibility(View
                                .VISIBLE);
                        fieldLayout.findViewById(R.id.action_icon_three).setOnClickListener(
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startCallOrTransfer(telNumberLocal);
                                    }
                                }
                        );
                        fieldLayout.findViewById(R.id.action_icon_three).setClickable(true);
                        fieldLayout.findViewById(R.id.action_icon_three_divider).
                                setVisibility(View.VISIBLE);
                    } else {
                        fieldLayout.findViewById(R.id.action_icon_three).setVisibility(View
                                .GONE);
                        fieldLayout.findViewById(R.id.action_icon_three_divider)
                                .setVisibility(View.GONE);
                    }
                }
            }
            // A field row is added to the layout only when its value is non-empty and not the
            // literal string "null", though it is still filled in either way.
            for (VcardDTO.Description.Field field : contactInfo.vcardDTO.getDescription().getFields()) {
                View fieldLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout
                        .detail_row, null);
                fieldLayout.setTag("DATA_TYPE_FIELD");
                if (!TextUtils.isEmpty(field.getValue()) && !("null").equals(field.getValue())) {
                    vcardLayout.addView(fieldLayout);
                }
                fieldLayout.findViewById(R.id.divider1).setVisibility(View.INVISIBLE);
                // With the directory-fields feature off every field gets the generic title; with
                // it on the directory field's own title is used, falling back to the title
                // DirectoryFieldsManager gives for the id.
                if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureDirectoryFields, false)) {
                    ((TextView) fieldLayout.findViewById(R.id.text1)).setText(getString(R
                            .string.detail_field_title));
                } else {
                    String id = field.getId();
                    DirectoryField dirField = UserConfigManager.getInstance().getDirectoryField(id);
                    if (dirField != null) {
                        String fieldTile = "";
                        if (!TextUtils.isEmpty(dirField.getTitle())) {
                            fieldTile = dirField.getTitle();
                        } else {
                            fieldTile = DirectoryFieldsManager.getInstance().getFieldTitle(dirField.getId());
                        }
                        ((TextView) fieldLayout.findViewById(R.id.text1)).setText(
                                fieldTile);
                    } else {
                        ((TextView) fieldLayout.findViewById(R.id.text1)).setText(DirectoryFieldsManager.getInstance().getFieldTitle(id));
                    }
                }
                if (!TextUtils.isEmpty(field.getValue()) && !("null").equals(field.getValue())) {
                    ((TextView) fieldLayout.findViewById(androidx.core.R.id.text2)).setText(field.getValue());
                    ((TextView) fieldLayout.findViewById(androidx.core.R.id.text2)).setTextIsSelectable(
                            true);
                }
            }
        }
        ((TextView) parent.findViewById(R.id.header).findViewById(R.id
                .detail_header_info)).setText(
                "" + headerText);
    }

    /**
     * Requires the host to be a MainFragmentActivity; re-enables the menu item that showProgress
     * disabled.
     */
    private void hideProgress() {
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).setProgressVisible(false);
        }
        setMenuEnabled(true);
    }

    /**
     * Shows the activity's progress and disables the status menu item until hideProgress runs.
     */
    private void showProgress() {
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).setProgressVisible(true);
        }
        setMenuEnabled(false);
    }

    /**
     * Edits the contact's note in a dialog with a clear button; the new note is sent only when it
     * differs from the last shown one.
     */
    private void showNoteDialog(String currentNote) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.presence_note_tile);
        final View editView = LayoutInflater.from(getActivity()).inflate(R.layout
                .edittext_with_clear_button, null);
        final ImageView imageView = editView.findViewById(R.id.clearButtonImageView);
        final EditText editText = (EditText) editView.findViewById(R.id.NoteEditText);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button hides for an empty field and shows otherwise, updated after
                // every change.
                if (s.length() == 0) {
                    imageView.setVisibility(View.INVISIBLE);
                } else {
                    imageView.setVisibility(View.VISIBLE);
                }
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });
        editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        // Setting the text after the watcher is attached lets the watcher show the clear button
        // for a prefilled note; the cursor is then placed at its end.
        if (null != currentNote) {
            editText.setText(currentNote);
            editText.setSelection(currentNote.length());
        }
        builder.setView(editView);
        builder.setPositiveButton(getString(R.string.button_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String noteTextLocal = editText.getText().toString();
                // A null noteText always sends; otherwise identical text is skipped. Both outcomes
                // reload the contact, and a failure also shows a toast.
                if (noteText == null || !noteText.equals(noteTextLocal)) {
                    String contactId = getArguments().getString("contact.id");
                    PresenceManager.getInstance().setNote(contactId, noteTextLocal, new SimpleCallback() {
                        @Override
                        public void onFailure() {
                            loadContactDetails();
                            EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_update_presence, Toast.LENGTH_SHORT);
                        }

                        @Override
                        public void onSuccess() {
                            loadContactDetails();
                        }
                    });
                }
            }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Does nothing until the options menu exists or when it has no actionbar_menu item.
     */
    private void setMenuEnabled(boolean enabled) {
        if (null != optionsMenu) {
            MenuItem menuItem = optionsMenu.findItem(R.id.actionbar_menu);
            if (null != menuItem) {
                menuItem.setEnabled(enabled);
            }
        }
    }

    /**
     * Linear scan of the spinner's items for a matching id: with ids a, b, c the id b gives 1. An
     * empty id, a missing spinner or no match gives -1.
     */
    private int findActivityPosition(String activityId) {
        if (!TextUtils.isEmpty(activityId)) {
            if (activitySpinner != null) {
                for (int i = 0; i < activitySpinner.getAdapter().getCount(); i++) {
                    if (((UserActivity) activitySpinner.getAdapter().getItem(
                            i)).getId().equals(activityId)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Same scan over the role spinner's items, returning -1 for an empty id, a missing spinner or
     * no match.
     */
    private int findRolePosition(String roleId) {
        if (!TextUtils.isEmpty(roleId)) {
            if (roleSpinner != null) {
                for (int i = 0; i < roleSpinner.getAdapter().getCount(); i++) {
                    if (((Role) roleSpinner.getAdapter().getItem(
                            i)).getId().equals(roleId)) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Null when the spinner is not built yet or holds no items.
     */
    private UserActivity getSelectedActivity() {
        if (activitySpinner != null && activitySpinner.getCount() > 0) {
            return (UserActivity) activitySpinner.getSelectedItem();
        }
        return null;
    }


    /**
     * Skipped when the fragment is not attached.
     */
    private void loadViewModel() {
        if (isAdded())
            viewModel.loadContactEvents(getArguments());
    }

    /**
     * Creates the Bluetooth permission helper once, on the activity's result registry, then checks
     * the permission; onSaveState does the same.
     */
    @Override
    public void onRestoreState(Bundle bundle) {
        if (getActivity() != null && resultLauncher == null) {
            BluetoothPermissionHelper requester = new BluetoothPermissionHelper(
                    getActivity().getActivityResultRegistry(),
                    (AppCompatActivity) getActivity(),
                    "call_log_items", 1);
            resultLauncher = requester;
        }
        if (resultLauncher != null)
            resultLauncher.checkPermission();
    }

    /**
     * Redraws so the transfer row and icons follow the new transfer availability.
     */
    @Override
    public void onTransferAvailabilityChanged(boolean refreshed) {
        loadContactDetails();
    }

    @Override
    public void onSaveState(Bundle bundle) {
        if (getActivity() != null && resultLauncher == null) {
            BluetoothPermissionHelper requester = new BluetoothPermissionHelper(
                    getActivity().getActivityResultRegistry(),
                    (AppCompatActivity) getActivity(),
                    "call_log_items", 1);
            resultLauncher = requester;
        }
        if (resultLauncher != null)
            resultLauncher.checkPermission();
    }

    /**
     * Handles only the end-time dialog's result with RESULT_FIRST_USER and a non-empty
     * selected_option.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == this.requestCode) {
            if (resultCode == Activity.RESULT_FIRST_USER) {
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    String selectedOption = extras.getString("selected_option", null);
                    if (!TextUtils.isEmpty(selectedOption)) {
                        String activityId = null;
                        // The dialog's activity id wins, falling back to the spinner's selection;
                        // availability is sent only when the dialog supplied it, otherwise null.
                        if (extras.containsKey("activity_id")) {
                            activityId = extras.getString("activity_id");
                        } else {
                            if (getSelectedActivity() != null) {
                                activityId = getSelectedActivity().getId();
                            }
                        }
                        Boolean availabilty = null;
                        if (extras.containsKey("availability")) {
                            availabilty = extras.getBoolean("availability");
                        }
                        // Maps the option to an expiry: "never" stays "never" with an activity and
                        // "" without; "set_end_time" uses the chosen time only when it changed;
                        // "until_next" becomes "nextworkingday" with an activity; any other case
                        // gives "". For example "until_next" with neither an extra id nor a
                        // selection sends "".
                        String expiryTime = "never";
                        if (selectedOption.equals("never")) {
                            if (activityId == null) {
                                expiryTime = "";
                            } else {
                                expiryTime = "never";
                            }
                        } else if (selectedOption.equals("set_end_time")) {
                            if (extras.getBoolean("expiry_time_changed", false)) {
                                expiryTime = extras.getString("expiry_time", null);
                            } else {
                                expiryTime = "";
                            }
                        } else {
                            if (selectedOption.equals("until_next")) {
                                if (activityId != null) {
                                    expiryTime = "nextworkingday";
                                } else {
                                    expiryTime = "";
                                }
                            } else {
                                expiryTime = "";
                            }
                        }
                        updatePresence(contactInfo.contactDTO.getId(), activityId, availabilty, expiryTime);
                    }
                }

            }
        }

    }

    /**
     * A regained connection reloads the contact.
     */
    @Override
    public void onConnected() {
        loadContactDetails();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.contact_details_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        // Kept so setMenuEnabled can toggle the status item during progress.
        optionsMenu = menu;
    }


    /**
     * The inflated view is kept for the fragment's lifetime and returned again on later calls. If
     * its old parent still holds it in a pending removal transition, ending that transition
     * detaches it so the container can take it back. Binding and the view model are set up only on
     * the first inflation; the call-log observer is registered again for each new view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        if (null != rootView) {
            if (rootView.getParent() != null) {
                ((ViewGroup) rootView.getParent()).endViewTransition(rootView);
            }
            viewModel.getContactEvents().observe(getViewLifecycleOwner(),
                    new androidx.lifecycle.Observer<Cursor>() {
                        @Override
                        public void onChanged(Cursor cursor) {
                            onCallLogChanged(cursor);
                        }
                    });
            return rootView;
        }
        // Not attached here; the fragment manager adds the view to the container.
        rootView = inflater.inflate(R.layout.contact_details_fragment_v2, container, false);

        // Scoped to this fragment, so the events LiveData survives while the fragment object
        // lives.
        viewModel = new ViewModelProvider(this).get(ContactEventsViewModel.class);
        viewModel.setArgs(getArguments());
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipe_container);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        headerPhoto = (ImageView) rootView.findViewById(R.id.detail_header_photo);
        // Data passed in the arguments is bound right away, before the network load in onResume
        // replaces it.
        if (getArguments().containsKey("contactDTO")) {
            contactInfo.contactDTO = getArguments().getParcelable("contactDTO");
            bindContactDetails(rootView);
        }
        boolean canTransfer = CallTransferManager.canTransfer();
        // The transfer row is bound together with the vCard rows and needs the transfer state read
        // just above.
        if (getArguments().containsKey("vcardDTO")) {
            contactInfo.vcardDTO = getArguments().getParcelable("vcardDTO");
            bindVcardFields(rootView, canTransfer);
            bindTransferButton(rootView, canTransfer);
        }
        // The profile picture arrives as bytes and is decoded into the shared bitmap, so the first
        // load can skip fetching it.
        if (getArguments().containsKey("profilePicture")) {
            byte[] photo = getArguments().getByteArray("profilePicture");
            contactInfo.bitmap = BitmapUtils.decode(photo);
            bindPhoto(headerPhoto);
        }
        // Set only after the argument-based bindContactDetails above, so that first bind falls
        // back to an empty name and later binds use this one.
        if (getArguments().containsKey("displayName")) {
            fallbackDisplayName = getArguments().getString("displayName");
        }
        viewModel.getContactEvents().observe(getViewLifecycleOwner(),
                new androidx.lifecycle.Observer<Cursor>() {
                    @Override
                    public void onChanged(Cursor cursor) {
                        onCallLogChanged(cursor);
                    }
                });
        return rootView;
    }

    /**
     * A lost connection also reloads, so the view reflects what can be fetched.
     */
    @Override
    public void onDisconnected() {
        loadContactDetails();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Adding is skipped for FAVORITE contacts. With the contact-status feature on the status
        // becomes FAVORITE; otherwise ids containing "internal" join the list and others are added
        // as contacts, each followed by a reload. Progress shows in every case.
        if (item.getItemId() == R.id.menu_add_contact) {
            if (!TextUtils.equals(contactStatus, ContactsManager.ContactStatus.FAVORITE.name())) {
                if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureContactStatus, false))
                    updateContactStatus(ContactDTO.ContactStatus.FAVORITE);
                else if (getArguments().getString("contact.id").contains("internal")) {
                    ContactsManager.addToList(getArguments().getString
                            ("contact.id"));
                    loadContactDetails();

                } else {
                    ContactsManager.getInstance().addContact(getArguments()
                            .getString("contact.id"));
                    loadContactDetails();
                }
                showProgress();
            }
            return true;
        } else if (item.getItemId() == R.id.menu_remove_contact) {
            confirmRemoveContact();
            return true;
        } else if (item.getItemId() == com.belrazo.sdk.R.id.delete) {
            confirmDeleteContact(getContext());
        } else if (item.getItemId() == R.id.menu_block_contact) {
            confirmBlockContact();
            return true;
        } else if (item.getItemId() == R.id.menu_vip_contact) {
            if (!TextUtils.equals(contactStatus, ContactsManager.ContactStatus.VIP.name())) {
                updateContactStatus(ContactDTO.ContactStatus.VIP);
                showProgress();
            }
            return true;
        } else if (item.getItemId() == R.id.share) {
            // Hands the argument contact id to VcardExporter, which loads and shares the contact
            // card.
            String contactId = getArguments().getString("contact.id");
            VcardExporter.getInstance(getActivity()).loadAndShareContact(contactId);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Undoes what onResume registered and releases the call-log adapter; with no active calls it
     * also resets the audio route and stops the RTC audio manager.
     */
    @Override
    public void onPause() {
        if (getActivity() != null) {
            ((MainFragmentActivity) getActivity()).setProgressVisible(false);
        }
        EvrizoApplication.getInstance().removeListener(this);
        CallTransferManager.removeStatusListener(this);
        CallTransferManager.removeModeListener(accessListener);
        if (callLogController != null) {
            callLogController.release();
            callLogController = null;
        }
        if (!CallsManager.getInstance().hasActiveCalls()) {
            EvrizoApplication.getInstance().getMainController().getEngine()
                    .getAudioController().resetAudioRoute();
            EvrizoApplication.getInstance().getMainController().getEngine()
                    .getAudioController().stopRtcAudioManager();

        }
        super.onPause();
    }

    /**
     * Shapes the menu from the flags set during bindContactDetails and from the current network
     * and feature settings.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Delete shows only for editable contacts whose id contains "internal".
        menu.findItem(com.belrazo.sdk.R.id.delete).setVisible(getArguments().getString
                ("contact.id").contains("internal") && editable);
        if (editable) {
            // With no status the star is full or hollow by the favorite flag; otherwise the icon
            // follows the status, and a non-editable contact hides the item.
            if (TextUtils.isEmpty(contactStatus)) {
                if (favorite) {
                    menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star);
                } else {
                    menu.findItem(R.id.actionbar_menu).setIcon(R.drawable
                            .ic_navbar_star_hollow);
                }
            } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus.BLOCKED
                    .name())) {
                menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_block);
            } else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus.VIP.name()))
                menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_heart);
            else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus.CONTACT.name()))
                menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star_hollow);
            else if (TextUtils.equals(contactStatus, ContactsManager.ContactStatus.FAVORITE.name()))
                menu.findItem(R.id.actionbar_menu).setIcon(R.drawable.ic_navbar_star);
        } else {
            menu.findItem(R.id.actionbar_menu).setVisible(false);
        }
        // Without a validated network add and remove are disabled and their icons drawn at alpha
        // 128 out of 255.
        if (!AppUtils.isNetworkValidated(getActivity())) {
            menu.findItem(R.id.menu_add_contact).setEnabled(false);
            menu.findItem(R.id.menu_remove_contact).setEnabled(false);
            menu.findItem(R.id.menu_add_contact).getIcon().setAlpha(128);
            menu.findItem(R.id.menu_remove_contact).getIcon().setAlpha(128);
        } else {
            menu.findItem(R.id.menu_add_contact).setEnabled(true);
            menu.findItem(R.id.menu_remove_contact).setEnabled(true);
            menu.findItem(R.id.menu_add_contact).getIcon().setAlpha(255);
            menu.findItem(R.id.menu_remove_contact).getIcon().setAlpha(255);
        }

        // Block and VIP appear only with the contact-status feature on.
        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureContactStatus, false)) {
            menu.findItem(R.id.menu_block_contact).setVisible(false);
            menu.findItem(R.id.menu_vip_contact).setVisible(false);
        } else {
            menu.findItem(R.id.menu_block_contact).setVisible(true);
            menu.findItem(R.id.menu_vip_contact).setVisible(true);
        }

        super.onPrepareOptionsMenu(menu);
    }

    /**
     * The refresh spinner stops after a fixed 2000 ms, whether or not the reload has finished.
     */
    @Override
    public void onRefresh() {
        reloadAll();
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * Clears the old log rows, since the call-log adapter was released in onPause and rebinds into
     * an empty layout; the details (and the scheduled presence) are loaded afresh.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The action bar title is set only when a contact DTO is already known.
        if (null != contactInfo.contactDTO) {
            ((MainFragmentActivity) getActivity()).setActionBarTitle(contactInfo.contactDTO.getDisplayName());
        }
        ((LinearLayout) getActivity().findViewById(R.id.logs)).removeAllViews();
        // Registers the listeners that onPause removes, then reloads the contact.
        EvrizoApplication.getInstance().addListener(this);
        CallTransferManager.addStatusListener(this);
        CallTransferManager.addModeListener(accessListener);
        loadContactDetails();
    }

    @Override
    public void onStop() {
        // Progress shown by a menu action is hidden when the fragment stops.
        hideProgress();
        super.onStop();
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Follows the transfer mode: a running transfer disables the transfer row and an idle one
     * enables it; registered in onResume and removed in onPause.
     */
    private final CallTransferManager.TransferModeListener accessListener = new CallTransferManager.TransferModeListener() {

        @Override
        public void onTransferActive() {
            setTransferEnabled(false);
        }

        @Override
        public void onTransferIdle() {
            setTransferEnabled(true);
        }
    };

    /**
     * Activity spinner adapter that can show the contact's current activity state in the collapsed
     * view. It keeps its own copy of the activities beside the ArrayAdapter's list; getItem reads
     * the copy while the view methods read the base list, and both start with the same items in
     * the same order.
     */
    public static class UserActivityAdapter extends ArrayAdapter<UserActivity> {
        LinkedList<UserActivity> activities = null;
        private int presenceIconRes = 0;
        private String statusText = null;
        private String expiryText = null;
        private String highlightedActivityId = null;

        public UserActivityAdapter(Context context, int layoutRes, Collection<UserActivity>
                activities) {
            super(context, layoutRes);
            this.activities = new LinkedList<>(activities);
            addAll(activities);
        }

        @Override
        public UserActivity getItem(int position) {
            // Returns null when the list is empty; a position outside the list throws from
            // LinkedList.get.
            if (activities != null && activities.size() > 0) {
                return activities.get(position);
            }
            return null;
        }

        /**
         * The overrides apply only to the item whose id equals highlightedActivityId.
         */
        public void setActivityDisplay(int presenceIconRes, String statusText, String expiryText, String
                highlightedActivityId) {
            this.presenceIconRes = presenceIconRes;
            this.statusText = statusText;
            this.expiryText = expiryText;
            this.highlightedActivityId = highlightedActivityId;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            UserActivity activity = super.getItem(position);
            // The NO_ACTIVITY_SET entry always gets a fresh view, so it does not carry a presence
            // icon made visible for another item.
            if (convertView == null || "NO_ACTIVITY_SET".equals(activity.getId())) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout
                        .spinner_activity_layout, null);
            }
            TextView nameTextView = (TextView) convertView.findViewById(R.id.text1);
            TextView expiryTextView = (TextView) convertView.findViewById(androidx.core.R.id.text2);
            nameTextView.setText(activity.getName());
            // Every other entry shows green when enabled and red when disabled.
            if (!"NO_ACTIVITY_SET".equals(activity.getId())) {
                CircleImageView icon = convertView.findViewById(R.id.image1);
                icon.setVisibility(View.VISIBLE);
                if (activity.isEnabled()) {
                    icon.setImageResource(R.drawable.ic_presence_green);
                } else {
                    icon.setImageResource(R.drawable.ic_presence_red);
                }
                nameTextView.setCompoundDrawablePadding(8);
            }
            nameTextView.setTextColor(UiUtils.getThemeColor(getContext(),
                    android.R.attr.textColorPrimary));
            // Ten density-independent pixels converted to pixels, 20 px at density 2.0, set on the
            // left, top and bottom while the right padding is kept.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    10, getContext().getResources().getDisplayMetrics());
            convertView.setPadding(padding, padding, convertView.getPaddingRight(), padding);

            return convertView;
        }

        /**
         * Collapsed spinner view; the time line is hidden unless the highlighted item has expiry
         * text.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout
                        .spinner_activity_layout, null);
            }
            TextView nameTextView = (TextView) convertView.findViewById(R.id.text1);
            TextView expiryTextView = (TextView) convertView.findViewById(androidx.core.R.id.text2);
            convertView.findViewById(R.id.time_layout).setVisibility(View.GONE);
            UserActivity activity = super.getItem(position);
            // Items other than the highlighted one show their own name and a green or red icon.
            if (highlightedActivityId == null || !TextUtils.equals(highlightedActivityId,
                    activity.getId())) {
                nameTextView.setText(activity.getName());
                CircleImageView icon = convertView.findViewById(R.id.image1);
                icon.setVisibility(View.VISIBLE);
                if (activity.isEnabled()) {
                    icon.setImageResource(R.drawable.ic_presence_green);
                } else {
                    if (!activity.isEnabled()) {
                        icon.setImageResource(R.drawable.ic_presence_red);
                    }
                }
            } else {
                // The highlighted item shows statusText, the contact's current activity name, plus
                // the expiry line when present; with statusText null it shows its own name.
                if (statusText != null) {
                    nameTextView.setText(statusText);
                    if (!TextUtils.isEmpty(this.expiryText)) {
                        expiryTextView.setText(Html.fromHtml(getContext().getString(R
                                .string.presence_activity_ends) + " <b>" + this.expiryText
                                + "</b>", Html.FROM_HTML_MODE_LEGACY));
                        convertView.findViewById(R.id.time_layout).setVisibility(View
                                .VISIBLE);
                    }
                } else {
                    nameTextView.setText(activity.getName());
                }
                CircleImageView icon = convertView.findViewById(R.id.image1);
                icon.setVisibility(View.VISIBLE);
                // A non-zero presenceIconRes, which can be the in-call icon, wins; after
                // setActivityDisplay(0, ...) the icon falls back to green or red by the enabled
                // flag.
                if (presenceIconRes != 0) {
                    icon.setImageResource(presenceIconRes);
                } else if (activity.isEnabled()) {
                    icon.setImageResource(R.drawable.ic_presence_green);
                } else if (!activity.isEnabled()) {
                    icon.setImageResource(R.drawable.ic_presence_red);
                }
            }
            nameTextView.setTextColor(UiUtils.getThemeColor(getContext(),
                    android.R.attr.textColorPrimary));
            expiryTextView.setTextColor(UiUtils.getThemeColor(getContext(),
                    android.R.attr.textColorPrimary));
            return convertView;
        }
    }

    /**
     * Role spinner adapter over a copy of the roles, using the platform's simple spinner layouts
     * with the theme's primary text color.
     */
    public static class RoleAdapter extends ArrayAdapter<Role> {
        public RoleAdapter(Context context, int layoutRes, Collection<Role>
                activities) {
            super(context, layoutRes);
            addAll(new LinkedList<>(activities));
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout
                        .simple_spinner_dropdown_item, null);
            }
            Role role = super.getItem(position);
            TextView nameTextView = (TextView) convertView.findViewById(android.R.id.text1);
            nameTextView.setText(role.getName());
            nameTextView.setTextColor(UiUtils.getThemeColor(getContext(),
                    android.R.attr.textColorPrimary));
            // Same 10 dp padding as the activity drop-down, keeping the right padding.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                    10, getContext().getResources().getDisplayMetrics());
            convertView.setPadding(padding, padding, convertView.getPaddingRight(), padding);

            return convertView;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(android.R.layout
                        .simple_spinner_item, null);
            }
            Role role = super.getItem(position);
            TextView nameTextView = (TextView) convertView.findViewById(android.R.id.text1);
            nameTextView.setText(role.getName());
            nameTextView.setTextColor(UiUtils.getThemeColor(getContext(),
                    android.R.attr.textColorPrimary));
            return convertView;
        }
    }
}
