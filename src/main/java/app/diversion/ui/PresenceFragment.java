/*
 * Shows the user's presence screen as a swipe-refreshable list whose rows (a presence row, header
 * titles, saved presence shortcuts and an add-new row) come from PresenceViewModel.buildShortcuts
 * and are rendered by the inner ShortcutAdapter. Binding the presence row runs setupViews, which
 * wires the profile header, the caller-id section and the call-diversion summary, so diversionView
 * and both controllers stay null until that row has been bound at least once. Shortcuts are
 * fetched from ShortcutService on an IO thread and delivered on the main thread, and create,
 * update and delete results arrive through onActivityResult from dialogs targeted at this
 * fragment, each reloading the list once the request completes. Tapping a shortcut launches a
 * presence change through PresenceActivityPanel. onResume registers the fragment for connection
 * and sync events and onStop removes those registrations.
 */
package app.diversion.ui;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.IllegalActivityIdException;
import com.evrizo.mobile.android.PersonalPresenceManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;
import com.evrizo.mobile.android.rx.services.contacts.model.CombinedContactInfo;
import com.evrizo.mobile.android.rx.services.diversion.model.CallDiversionViewObject;
import com.evrizo.mobile.android.rx.services.shortcuts.model.PresenceListViewType;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutAvailability;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutDTO;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutsDTO;

import listeners.ConnectionListener2;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;

import logging.Logger2;

import io.reactivex.android.schedulers.AndroidSchedulers;

import io.reactivex.Observer;

import io.reactivex.schedulers.Schedulers;

import shortcuts.ShortcutService;

import app.call.ui.UiUtils;

import app.event.ui.PresenceViewModel;

//=============================================================================
public class
PresenceFragment extends BaseFragment implements ConnectionListener2, SwipeRefreshLayout.OnRefreshListener, PresenceActivityPanel.RefreshCallback
//=============================================================================
{
    /**
     * Log tag passed to every Logger2 call in this class, including the shortcut create, update
     * and fetch messages.
     */
    private final   String                      tag                 = "PresenceFragmentNew";
    /**
     * Request code shared by the profile dialog, the note editor, the role viewer and every
     * shortcut edit dialog; onActivityResult tells their results apart only by result codes 1 to
     * 4.
     */
    protected final int                         shortcutRequestCode = 1000;
    /**
     * Matched in onActivityResult to hand caller-id results to callerIdController, and only when
     * the result intent is non-null.
     */
    protected final int                         callerIdRequestCode = 1001;
    /**
     * Target request code for the diversion dialog; a RESULT_OK answer under it reloads the
     * diversion summary.
     */
    protected final int                         diversionRequestCode = 1002;
    /**
     * Assigned in createPresenceView, so every method that reads it (setupViews, refreshDiversion,
     * the shortcut callbacks) depends on onCreateView having run first.
     */
    private PresenceViewModel                   viewModel;
    /**
     * Starts at construction time, so a tap within the first second after the fragment is created
     * counts as a repeat and is ignored by isDebounced.
     */
    private long                                lastClickTime       = System.currentTimeMillis();
    private boolean                             inForeground        = false;
    private RecyclerView                        shortcutsRecyclerView = null;
    /**
     * Wraps the very list returned by buildShortcuts; replaceItems later clears and refills that
     * same list object instead of swapping it.
     */
    private ShortcutAdapter                     adapter;
    /**
     * Kept here so a PresenceActivityPanel created later in setupViews still receives it;
     * setListener also forwards it to a panel that already exists.
     */
    private ResultCallback                      listener;
    private View                                rootView;
    private SwipeRefreshLayout                  refreshLayout;
    /**
     * Lazy cache for findActivityName, reloaded from UserConfigManager only while it is null or
     * empty, so activities added after the first successful load are not seen by that method.
     */
    private ArrayList<UserActivity>             activities          = null;

    /**
     * Null until the presence row is bound; refreshDiversion and setDiversionEnabled return early
     * while it is null.
     */
    private View                                diversionView = null;
    /**
     * Created once on the first bind of the presence row and reused on later binds, which is why
     * the lifecycle methods null-check it.
     */
    private CallerIdSection                     callerIdController = null;
    /**
     * Created lazily in setupViews with this fragment as its refresh callback, then re-bound to
     * the new row view on every bind of the presence row.
     */
    private PresenceActivityPanel               presenceController = null;

//=============================================================================
private void
animateBackgroundColor(final View view)
//=============================================================================
{
    // Fades the row from the selected color back to transparent after the long-press popup closes.
    // ArgbEvaluator interpolates each color channel separately; interpolating the packed int as a
    // plain number would pass through unrelated colors.
    Integer colorFrom = ContextCompat.getColor(EvrizoApplication.getInstance(), R.color.slide_menu_left_selected);
    Integer colorTo = ContextCompat.getColor(EvrizoApplication.getInstance(), android.R.color.transparent);
    ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
    colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

        @Override
        public void onAnimationUpdate(ValueAnimator animator) {
            // ofObject yields an Object, so the animated value is cast back to the ARGB Integer
            // before it is applied.
            view.setBackgroundColor((Integer) animator.getAnimatedValue());
        }

    });
    colorAnimation.addListener(new Animator.AnimatorListener() {
        @Override
        public void onAnimationStart(Animator animator) {

        }

        @Override
        public void onAnimationEnd(Animator animator) {
            // Swaps the plain color for the selector drawable once the fade ends, so the row
            // regains its pressed-state feedback instead of staying transparent.
            view.setBackgroundResource(R.drawable.slide_menu_item_selector);
        }

        @Override
        public void onAnimationCancel(Animator animator) {

        }

        @Override
        public void onAnimationRepeat(Animator animator) {

        }
    });
    // A 200 ms fade; the popup's dismiss listener starts it.
    colorAnimation.setDuration(200);
    colorAnimation.start();
}

//=============================================================================
private void
updateEmptyState(View parentView)
//=============================================================================
{
    // Does nothing while the list has no adapter. Otherwise the empty placeholder is shown only
    // when the presence-activity feature is on (the default) and the adapter holds one item or
    // none; with the feature off, or with two or more rows, it is hidden.
    if (shortcutsRecyclerView.getAdapter()!=null) {
        // True means there is something to show besides the placeholder, for example a count of 3
        // rows, or any count at all once the feature flag is off.
        boolean shortcuts = !AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeaturePresenceActivity, true)
                || shortcutsRecyclerView.getAdapter().getItemCount() > 1;
        if (shortcuts)
            parentView.findViewById(R.id.shortcuts_empty).setVisibility(View.GONE);
        else
            parentView.findViewById(R.id.shortcuts_empty).setVisibility(View.VISIBLE);
    }
}

//=============================================================================
private boolean
isDebounced()
//=============================================================================
{
    // Returns true when less than 1000 ms have passed since the last accepted tap. Only accepted
    // taps move lastClickTime, so with an accepted tap at t=0, taps at 400 and 900 ms are rejected
    // and one at 1100 ms is accepted. The timer is shared by the profile, diversion and add-new
    // taps, so any one of them blocks the others for a second.
    long currentClickTime=System.currentTimeMillis();
    long elapsedTime=currentClickTime-lastClickTime;
    if(elapsedTime<1000L)
    {
        return true;
    }
    lastClickTime=currentClickTime;
    return false;
}

//=============================================================================
private boolean
isNotDoNotDisturb(ShortcutAvailability availability)
//=============================================================================
{
    // Only DoNotDisturb maps to false; every other availability, including null (which is not
    // equal to the enum constant), counts as available and draws the green dot.
    if (availability == ShortcutAvailability.DoNotDisturb) {
        return false;
    } else {
        return true;
    }
}

//=============================================================================
private String
findActivityName(String activityId)
//=============================================================================
{
    // Fills the cache on first use. The loop below returns the name of the first activity whose id
    // equals activityId, or null when none matches. activityId must be non-null because equals is
    // called on it.
    if (activities == null || activities.size() == 0) {
        activities = new ArrayList<>(UserConfigManager.getInstance().getActivities());
    }

    if (activities != null && activities.size() > 0) {
        for (int i = 0; i < activities.size(); i++) {
            UserActivity activity = activities.get(i);
            if (activityId.equals(activity.getId())) {
                return activity.getName();
            }
        }
    }
    return null;
}

//=============================================================================
private void
setupDiversionView(final View outerView)
//=============================================================================
{
    // The diversion summary lives inside the presence row. Its click opens the diversion dialog,
    // and the immediate refresh fills it as soon as the row is bound.
    diversionView = outerView.findViewById(R.id.diversion_view);
    diversionView.setOnClickListener(view -> onDiversionClicked(view));
    refreshDiversion();
}

//=============================================================================
private void
setupViews(final View outerView)
//=============================================================================
{
    // Called from onBindViewHolder each time the presence row is bound, so everything here must
    // tolerate running repeatedly against a new or recycled row view.
    if ( presenceController==null )
        presenceController = new PresenceActivityPanel(this);
    presenceController.bindViews(this, outerView);
    // Removing this fragment's earlier observers first keeps repeated binds from stacking
    // observers, each of which would otherwise call onCursorChanged again for the same cursor.
    viewModel.getCursorData().removeObservers(this);
    viewModel.getCursorData().observe(this, cursor -> onCursorChanged(cursor));
    // May still be null if setListener has not been called yet; setListener forwards it once it
    // arrives.
    presenceController.setPresenceListener(listener);

    setupProfileHeader(outerView);
    View callerIdLayout = outerView.findViewById(R.id.caller_id_layout);

    if ( callerIdController==null ) {
        callerIdController = new CallerIdSection();
    }
    callerIdController.bind(this, callerIdLayout);
    setupDiversionView(outerView);
    callerIdController.updateVisibility();
}

//=============================================================================
private void
setupProfileHeader(View parentView)
//=============================================================================
{
    View profileView = parentView.findViewById(R.id.user_profile_layout);
    TextView nameTextView = (TextView) parentView.findViewById(R.id.detail_header_name);
    TextView presenceField = (TextView) parentView.findViewById(R.id.detail_header_field1);
    ImageView photoView = (ImageView) parentView.findViewById(R.id.detail_header_photo);

    // The display name comes from settings and falls back to an empty string.
    nameTextView.setText(AppSettings.getInstance().getString(AppSettings.SettingKey.UserDisplayName, ""));
    boolean featurePresenceNote = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeaturePresenceNote, true);

    // Initial note text: shown only when the view model holds a non-empty status and the note
    // feature is enabled, which it is by default. onContactInfoChanged may replace it once contact
    // info arrives.
    if (!TextUtils.isEmpty(viewModel.getPresenceStatus()) && featurePresenceNote) {
        presenceField.setText(viewModel.getPresenceStatus());
        presenceField.setVisibility(View.VISIBLE);
    } else {
        presenceField.setVisibility(View.GONE);
    }

    loadAvatar(photoView);
    // Long-pressing the profile area opens the context menu built in onCreateContextMenu, and a
    // plain tap opens the profile dialog.
    registerForContextMenu(profileView);
    profileView.setOnClickListener(view -> onProfileClicked(view));
    // Each observer captures this bind's presenceField and photoView. Clearing the old observers
    // first keeps updates from reaching views of an earlier bind, and fetchContactInfo then
    // triggers the update that onContactInfoChanged applies.
    viewModel.getContactInfo().removeObservers(this);
    viewModel.getContactInfo().observe(this, info -> onContactInfoChanged(presenceField, photoView, info));
    viewModel.fetchContactInfo();

}

/////////////////////////////////////////////////////////////////////////////////////
private View
createPresenceView(LayoutInflater inflater, ViewGroup container)
/////////////////////////////////////////////////////////////////////////////////////
{
    // Inflating through a clone wrapped in MyActionbarTheme gives this layout that theme whatever
    // the host activity uses; attachToRoot is false because the fragment manager attaches the
    // returned view.
    rootView = inflater.cloneInContext(new ContextThemeWrapper(getActivity(), R.style.MyActionbarTheme)).inflate(R.layout.presence_menu_new, container, false);
    // Scoped to this fragment, so a recreated view gets the same view model instance and its data.
    viewModel = new ViewModelProvider(this).get(PresenceViewModel.class);

    shortcutsRecyclerView = (RecyclerView) rootView.findViewById(R.id.shortcuts_recyclerview);

    refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setSize(SwipeRefreshLayout.DEFAULT);

    // The list starts from buildShortcuts(null) before any network fetch, and loadShortcuts later
    // refills it in place through replaceItems.
    adapter = new ShortcutAdapter(viewModel.buildShortcuts(null));
    shortcutsRecyclerView.setAdapter(adapter);

    updateEmptyState(rootView);


    // A vertical linear layout; DefaultItemAnimator animates row changes.
    LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
    shortcutsRecyclerView.setLayoutManager(layoutManager);
    shortcutsRecyclerView.setItemAnimator(new DefaultItemAnimator());
    return rootView;
}

//=============================================================================
public
PresenceFragment()
//=============================================================================
{
    // Fragments are re-created by the framework through this public no-argument constructor, so it
    // must take no arguments.
    super();
}

//=============================================================================
public void
setListener(ResultCallback presenceFragmentListener)
//=============================================================================
{
    // Stores the callback and passes it to the panel at once when the panel already exists;
    // otherwise setupViews passes it on the next bind.
    listener = presenceFragmentListener;
    if ( presenceController!=null ) {
        presenceController.setPresenceListener(listener);
    }
}

//=============================================================================
@Override
public void
onRefreshRequested()
//=============================================================================
{
    // Called by PresenceActivityPanel; only the diversion summary is reloaded here, not the
    // shortcut list.
    refreshDiversion();
}



//=============================================================================
private boolean
containsActivityId(String activityId)
//=============================================================================
{
    // Linear search over UserConfigManager's activity list. A shortcut whose activity id is not
    // found is treated as broken by onClick, which then opens the editor instead of launching it.
    // activityId must be non-null.
    ArrayList<UserActivity> activityList = UserConfigManager.getInstance().getActivityList();
    for (int i = 0; i < activityList.size(); i++) {
        if (activityId.equals(activityList.get(i).getId()))
            return true;
    }
    return false;
}

//=============================================================================
private void
onDiversionClicked(View view)
//=============================================================================
{
    // Either diversion feature flag, both off by default, enables the dialog. Because &&
    // short-circuits, isDebounced is consulted, and lastClickTime updated, only when a flag is on.
    boolean featureDiversion = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureActivityDiversion, false) ||
            AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureUserDefinedDiversion, false);
    if ( featureDiversion && !isDebounced() ) {
        DiversionDialogFragment fragment = DiversionDialogFragment.Companion.newInstance();
        fragment.show(getParentFragmentManager().beginTransaction(), "diversionfragment");
        // The dialog's result comes back under diversionRequestCode, and onActivityResult reloads
        // the summary on RESULT_OK.
        fragment.setTargetFragment(this, diversionRequestCode);
    }
}

//=============================================================================
private void
onCursorChanged(Cursor cursor)
//=============================================================================
{
    // The observer is registered in setupViews after presenceController has been created, so the
    // controller exists when this runs.
    presenceController.onCursorLoaded(cursor);
}

//=============================================================================
private void
onProfileClicked(View v)
//=============================================================================
{
    // The debounce keeps a quick double tap from stacking two profile dialogs.
    if (!isDebounced()) {
        showProfileDialog(null);
    }
}

//=============================================================================
private void
onContactInfoChanged(TextView presenceField, ImageView photoView, CombinedContactInfo info)
//=============================================================================
{
    // The contact's note defaults to an empty string when either the presence or its note is
    // missing; info and its contactDTO must be non-null.
    String presenceNote = "";
    if (info.contactDTO.getPresence() != null && info.contactDTO.getPresence().getNote() != null) {
        presenceNote = info.contactDTO.getPresence().getNote();
    }


    // Reduces to: the view model status is non-empty and the field is either empty or differs from
    // the contact note, in which case the status is shown. For example status "Away", field "" and
    // note "Busy" shows "Away". With status "Lunch", field "Lunch" and note "Lunch" the first test
    // fails and, the note being non-empty, nothing changes. The contact note itself is never
    // written into the field.
    if ((!TextUtils.isEmpty(viewModel.getPresenceStatus()) &&
            !TextUtils.isEmpty(presenceField.getText()) &&
            !presenceNote.contentEquals(presenceField.getText())) ||
            (!TextUtils.isEmpty(viewModel.getPresenceStatus()) && TextUtils.isEmpty(presenceField.getText()))
    ) {
        presenceField.setText(viewModel.getPresenceStatus());
        presenceField.setVisibility(View.VISIBLE);
    } else if (TextUtils.isEmpty(presenceNote)) {
        // Reached only when the first test failed and the contact has no note, such as an empty
        // status and an empty note; the field is cleared and hidden.
        presenceField.setText("");
        presenceField.setVisibility(View.GONE);
    }
    // Re-reads the view model's avatar on every update, falling back to the placeholder drawable.
    loadAvatar(photoView);
}

//=============================================================================
private void
onDiversionChanged(ProgressBar progressBar, TextView primaryTextView, ImageView primaryDivBadge, TextView secondaryTextView, ImageView secondaryDivBadge, CallDiversionViewObject divObject)
//=============================================================================
{
    // The spinner is hidden for every emission, but a null object leaves both rows exactly as they
    // were.
    progressBar.setVisibility(View.GONE);
    if (divObject != null) {
        // Both numbers empty: a single row reads the no-diversion text without a badge.
        if (TextUtils.isEmpty(divObject.getPhoneNumberPrimary()) && TextUtils.isEmpty(divObject.getPhoneNumberSecondary())) {
            diversionView.findViewById(R.id.primary_diversion_layout).setVisibility(View.VISIBLE);
            primaryTextView.setText(EvrizoApplication.getInstance().getString(R.string.no_diversion));
            primaryDivBadge.setVisibility(View.INVISIBLE);
            diversionView.findViewById(R.id.secondary_diversion_layout).setVisibility(View.GONE);
        }
        else if (android.text.TextUtils.equals(divObject.getPhoneNumberPrimary(), divObject.getPhoneNumberSecondary())) {
            diversionView.findViewById(R.id.primary_diversion_layout).setVisibility(View.VISIBLE);
            primaryTextView.setText(divObject.getPhoneNumberPrimary());
            primaryDivBadge.setVisibility(View.INVISIBLE);
            diversionView.findViewById(R.id.secondary_diversion_layout).setVisibility(View.GONE);
        } else {
            // Different numbers: each row is shown only when its own number is non-empty, so
            // primary "100" with an empty secondary shows one row; both badges follow
            // isMultipleLines.
            if (!TextUtils.isEmpty(divObject.getPhoneNumberPrimary())) {
                diversionView.findViewById(R.id.primary_diversion_layout).setVisibility(View.VISIBLE);
                primaryTextView.setText(divObject.getPhoneNumberPrimary());
                if (divObject.isMultipleLines()) {
                    primaryDivBadge.setVisibility(View.VISIBLE);
                } else {
                    primaryDivBadge.setVisibility(View.INVISIBLE);
                }
            } else {
                diversionView.findViewById(R.id.primary_diversion_layout).setVisibility(View.GONE);
            }
            
            if (!TextUtils.isEmpty(divObject.getPhoneNumberSecondary())) {
                diversionView.findViewById(R.id.secondary_diversion_layout).setVisibility(View.VISIBLE);
                secondaryTextView.setText(divObject.getPhoneNumberSecondary());
                if (divObject.isMultipleLines()) {
                    secondaryDivBadge.setVisibility(View.VISIBLE);
                }
                else {
                    secondaryDivBadge.setVisibility(View.INVISIBLE);
                }
            } else {
                diversionView.findViewById(R.id.secondary_diversion_layout).setVisibility(View.GONE);
            }
        }
    }
}

//=============================================================================
private void
refreshDiversion()
//=============================================================================
{
    // Returns until the presence row has been bound and diversionView set.
    View divView = diversionView;
    if (divView==null)
        return;

    TextView primaryTextView = (TextView) divView.findViewById(R.id.primary_diversion_text);
    TextView secondaryTextView = (TextView) diversionView.findViewById(R.id.secondary_diversion_text);
    ImageView primaryDivBadge = (ImageView) diversionView.findViewById(R.id.primary_diversion_badge);
    ImageView secondaryDivBadge = (ImageView) diversionView.findViewById(R.id.secondary_diversion_badge);
    ProgressBar progressBar = (ProgressBar) diversionView.findViewById(R.id.diversion_progress_bar);

    // Online, the spinner shows and onDiversionChanged hides it when the active diversion arrives.
    // Offline, the view is dimmed and made unclickable while its last text and spinner state stay
    // as they were.
    if (AppUtils.isNetworkValidated(EvrizoApplication.getInstance())) {
        progressBar.setVisibility(View.VISIBLE);
        setDiversionEnabled(true);
        viewModel.getActiveDiversion().observe(this, divObject -> onDiversionChanged(progressBar, primaryTextView, primaryDivBadge, secondaryTextView, secondaryDivBadge, divObject));

    } else {
        setDiversionEnabled(false);
    }

}

//=============================================================================
private void
loadShortcuts()
//=============================================================================
{
    // Fetches on the IO scheduler and delivers on the main thread, which the adapter and view
    // updates in onNext require.
    ShortcutService.getInstance(EvrizoApplication.getInstance()).fetchShortcuts()
            .subscribeOn(Schedulers.io()).
                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ShortcutsDTO>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ShortcutsDTO shortcutsDTO) {
                    // The cast requires getPresenceShortcut to return an ArrayList instance;
                    // buildShortcuts then turns those shortcuts into the adapter's rows.
                    ArrayList<ShortcutDTO> shortcutsArrayList = (ArrayList<ShortcutDTO>) shortcutsDTO.getPresenceShortcut();
                    adapter.replaceItems(viewModel.buildShortcuts(shortcutsArrayList));
                    // A full data change rebinds every visible row, the presence row included, so
                    // setupViews and its diversion refresh run again.
                    adapter.notifyDataSetChanged();
                    updateEmptyState(rootView);
                    Logger2.info(tag,  "onSuccess shortcuts : " + shortcutsDTO.getPresenceShortcut().size());
                }

                @Override
                public void onError(Throwable e) {
                    Logger2.info(tag,  "onFailure shortcuts");
                    // A failed fetch keeps the current rows and only shows a long toast.
                    EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_fetch_shortcut, Toast.LENGTH_LONG);
                }

                @Override
                public void onComplete() {

                }
            });
}

//=============================================================================
private void
showProfileDialog(Bundle arguments)
//=============================================================================
{
    // The only caller here passes null arguments. The dialog answers under shortcutRequestCode, so
    // its result codes go through the same branches as the shortcut dialogs.
    ProfileViewFragment fragment = new ProfileViewFragment();
    if (arguments != null)
        fragment.setArguments(arguments);

    fragment.show(getParentFragmentManager().beginTransaction(), "profileFragment");
    fragment.setTargetFragment(this, shortcutRequestCode);
}

//=============================================================================
private void
loadAvatar(ImageView targetImageView)
//=============================================================================
{
    // A missing avatar bitmap falls back to the ic_avatar drawable, resolved through the target
    // view's own context.
    if (viewModel.getAvatar() != null) {
        targetImageView.setImageBitmap(viewModel.getAvatar());
    } else {
        targetImageView.setImageDrawable(ContextCompat.getDrawable(targetImageView.getContext(), R.drawable.ic_avatar));
    }
}

//=============================================================================
private void
confirmDeleteShortcut(ShortcutDTO shortcut)
//=============================================================================
{
    // A named shortcut gives the delete_shortcut text plus the quoted name, for example a name
    // Lunch gives that text followed by "Lunch"? An unnamed one is built from delete_ok_button,
    // unnamed_shortcut and a question mark instead.
    String messageString = getString(R.string.delete_shortcut);
    if (!TextUtils.isEmpty(shortcut.getName()))
        messageString += " \"" + shortcut.getName() + "\"?";
    else {
        messageString = getString(R.string.delete_ok_button) + " " + getString(R.string.unnamed_shortcut) + "?";
    }
    new AlertDialog.Builder(getActivity())
            .setMessage(messageString)
            .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    // The list is reloaded only in onComplete. A failed delete reaches the empty
                    // onError, so the row stays and no message is shown.
                    ShortcutService.getInstance(EvrizoApplication.getInstance()).deleteShortcut(shortcut.getId())
                            .subscribeOn(Schedulers.io()).
                                    observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Object o) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {
                                    loadShortcuts();
                                }
                            });
                    // Closes the dialog right away without waiting for the delete request to
                    // finish.
                    dialog.dismiss();
                }
            })
            .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            })
            .create().show();

}

//=============================================================================
@Override
public void
onActivityResult(int requestCode, int resultCode, Intent data)
//=============================================================================
{
    // Result codes 1 to 4 are custom codes for shortcutRequestCode, and RESULT_OK is -1, so they
    // cannot be mistaken for the diversion dialog's RESULT_OK. Code 1 hands the intent, possibly
    // null, to the presence panel.
    super.onActivityResult(requestCode, resultCode, data);
    if ( requestCode == shortcutRequestCode && resultCode == 1 ) {
        if ( presenceController!=null )
            presenceController.applyIntent(data);
    } else if (requestCode == shortcutRequestCode && resultCode == 2) {
        //cancel
    } else if (requestCode == shortcutRequestCode && resultCode == 3) {
        // Codes 3 and 4 read the "shortcut" parcelable, so those results must carry a non-null
        // intent.
        ShortcutDTO dto = data.getParcelableExtra("shortcut");
        // The list is reloaded in onComplete, not onNext, so a failed create leaves the current
        // rows in place and only shows a toast.
        ShortcutService.getInstance(getActivity()).createShortcut(dto)
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ShortcutDTO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }
                    @Override
                    public void onNext(ShortcutDTO shortcutDTO) {
                    }
                    @Override
                    public void onError(Throwable e) {
                        Logger2.info(tag,  "create fail");
                        EvrizoAlertsManager.getInstance().toast(EvrizoApplication.getInstance().getString(R.string.failed_to_create_shortcut));
                    }

                    @Override
                    public void onComplete() {
                        loadShortcuts();
                        Logger2.info(tag,  "create");
                    }
                });
    } else if (requestCode == shortcutRequestCode && resultCode == 4) {
        ShortcutDTO dto = data.getParcelableExtra("shortcut");
        // Mirrors the create path: reload the list on completion, toast on failure.
        ShortcutService.getInstance(getActivity()).updateShortcut(dto)
                .subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ShortcutDTO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ShortcutDTO shortcutDTO) {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger2.info(tag,  "update fail");
                        EvrizoAlertsManager.getInstance().toast(EvrizoApplication.getInstance().getString(R.string.failed_to_update_shortcut));
                    }

                    @Override
                    public void onComplete() {
                        loadShortcuts();
                        Logger2.info(tag,  "update");
                    }
                });
    } else if (requestCode == callerIdRequestCode && resultCode == 1 && data!=null ) {
        // Handled only when a caller-id result came back with code 1 and data.
        if (callerIdController!=null)
            callerIdController.onCallerIdResult(data);
    } else if (requestCode == diversionRequestCode && resultCode == Activity.RESULT_OK ) {
        // A confirmed diversion change re-reads the active diversion into the summary.
        refreshDiversion();
    }
}

//=============================================================================
@Override
public void
onConfigurationChanged(Configuration newConfig)
//=============================================================================
{
    super.onConfigurationChanged(newConfig);
    // Every configuration change delivered to this fragment asks UserConfigManager to download the
    // user configuration at once.
    UserConfigManager.getInstance().scheduleImmediateDownload();
}

//=============================================================================
@Override
public void
onConnected()
//=============================================================================
{
    Logger2.debug(tag, "onConnected()");
    // Reloads shortcuts and caller id. The diversion summary is refreshed indirectly when the
    // resulting data change rebinds the presence row and setupViews runs again.
    refresh();
}

//=============================================================================
@Override
public boolean
onContextItemSelected(MenuItem item)
//=============================================================================
{
    // Note edits are prefilled with the current status and flagged with isNote; the role item
    // shows the view model's role. Both dialogs target shortcutRequestCode.
    if (item.getItemId() == R.id.profile_item_note) {
        EditProfileItemDialogFragment dialog = new EditProfileItemDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("isNote", true);
        args.putString("label", getString(R.string.detail_note_tile));
        args.putString("value", viewModel.getPresenceStatus());
        dialog.setArguments(args);
        dialog.show(getParentFragmentManager().beginTransaction(), "editProfileItemDialogFragment");
        dialog.setTargetFragment(this, shortcutRequestCode);
        return true;

    } else if (item.getItemId() == R.id.profile_item_role) {
        RoleViewDialogFragment dialog = new RoleViewDialogFragment();
        Bundle args = new Bundle();
        args.putParcelable("role", viewModel.getRole());
        dialog.setArguments(args);
        dialog.show(getParentFragmentManager().beginTransaction(), "roleViewDialogFragment");
        dialog.setTargetFragment(this, shortcutRequestCode);
        return true;
    }

    // Items not handled here go to the default handling.
    return super.onContextItemSelected(item);
}

//=============================================================================
@Override
public void
onCreate(Bundle savedInstanceState)
//=============================================================================
{
    super.onCreate(savedInstanceState);
}

//=============================================================================
@Override
public void
onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
//=============================================================================
{
    // Inflating with the root view's context gives the menu the themed context used for the
    // layout. Role and note items are hidden when their feature flags, both on by default, are
    // turned off.
    MenuInflater inflater = new MenuInflater(rootView.getContext());
    inflater.inflate(R.menu.profile_menu, menu);

    boolean featurePresenceRole = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeaturePresenceRole, true);
    if (!featurePresenceRole) {
        menu.findItem(R.id.profile_item_role).setVisible(false);
    }

    boolean featurePresenceNote = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeaturePresenceNote, true);
    if (!featurePresenceNote) {
        menu.findItem(R.id.profile_item_note).setVisible(false);
    }
}

//=============================================================================
@Override
public View
onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
//=============================================================================
{
    // Builds the root view, the view model and the shortcut list in one step.
    return createPresenceView(inflater, container);
}

//=============================================================================
@Override
public void
onDisconnected()
//=============================================================================
{
    // Losing the connection re-reads the caller id and runs refreshDiversion, which dims the
    // diversion summary when the network is no longer validated.
    Logger2.debug(tag, "onDisconnected()");
    if (callerIdController != null) {
        callerIdController.refreshCallerId();
    }
    refreshDiversion();
}

//=============================================================================
@Override
public void
onPause()
//=============================================================================
{
    super.onPause();
}

//=============================================================================
@Override
public void
onRefresh()
//=============================================================================
{
    // The presence update is requested only while the fragment is attached to an activity.
    if( getActivity() != null) {
        Intent updateIntent = new Intent(PersonalPresenceManager.updatePresenceAction);
        updateIntent.setPackage(getActivity().getPackageName());
        PersonalPresenceManager.getInstance().requestUpdate(true, false);
    }

    // Shortcuts and caller id reload regardless of attachment. The swipe spinner is cleared after
    // a fixed 2000 ms whether or not those loads have finished.
    refresh();
    EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
        @Override
        public void run() {
            refreshLayout.setRefreshing(false);
        }
    }, 2000);
}

//=============================================================================
@Override
public void
onResume()
//=============================================================================
{
    super.onResume();
    // Registering here makes onConnected and onDisconnected arrive while the fragment is visible;
    // both registrations are removed in onStop.
    EvrizoApplication.getInstance().addListener(this);
    if ( presenceController!=null )
        presenceController.registerSyncReceiver();
    if ( callerIdController!=null ) {
        callerIdController.refreshCallerId();
        callerIdController.updateVisibility();
    }
}

//=============================================================================
@Override
public void
onStop()
//=============================================================================
{
    super.onStop();
    if ( presenceController!=null )
        presenceController.unregisterSyncReceiver();
    EvrizoApplication.getInstance().removeListener(this);
}

//=============================================================================
public void
refresh()
//=============================================================================
{
    // Reloads the shortcut list and, once the presence row has been bound, the caller id.
    loadShortcuts();
    if ( callerIdController!=null )
        callerIdController.refreshCallerId();
}

//=============================================================================
public void
setDiversionEnabled(boolean enabled)
//=============================================================================
{
    // Disabled means half-transparent and not clickable; before the presence row is bound this
    // does nothing.
    if (diversionView!=null) {
        if (enabled) {
            diversionView.setAlpha(1.0f);
            diversionView.setClickable(true);
        } else {
            diversionView.setAlpha(0.5f);
            diversionView.setClickable(false);
        }
    }
}

//=============================================================================
public void
setForeground(boolean b)
//=============================================================================
{
    inForeground = b;
}

////=========================================================================
public class
ShortcutAdapter extends RecyclerView.Adapter<PresenceFragment.ShortcutAdapter.ShortcutViewHolder>
////=========================================================================
{
    /**
     * Holds the list by reference: replaceItems changes it in place, and callers must then notify
     * the adapter themselves.
     */
    private final ArrayList<ShortcutDTO> shortcuts;
    public
    ShortcutAdapter(ArrayList<ShortcutDTO> shortcuts)
    {
        this.shortcuts = shortcuts;
    }

    @Override
    public int
    getItemCount()
    {
        // A null list reports zero rows instead of failing.
        if (shortcuts == null)
            return 0;
        return shortcuts.size();
    }

    @Override
    public int
    getItemViewType(int position)
    {
        // The enum value is returned as its ordinal, which onCreateViewHolder and
        // ShortcutViewHolder compare against. Any other value falls back to the shortcut row, and
        // a null view type throws in the switch.
        PresenceListViewType  type = shortcuts.get(position).getViewType();
        switch (type) {
            case AddNewShortcut:
            {
                return PresenceListViewType.AddNewShortcut.ordinal();
            }
            case Presence:
            {
                return PresenceListViewType.Presence.ordinal();
            }
            case Shortcut:
            {
                return PresenceListViewType.Shortcut.ordinal();
            }
            case HeaderTitle:
            {
                return PresenceListViewType.HeaderTitle.ordinal();
            }
            default:
            {
                return PresenceListViewType.Shortcut.ordinal();
            }
        }
    }

    public void
    replaceItems(ArrayList<ShortcutDTO> shortcuts)
    {
        // Clears and refills the existing list, so it must be non-null here, unlike in
        // getItemCount; the argument must be non-null for addAll.
        if ( this.shortcuts.size()>0 )
            this.shortcuts.clear();
        this.shortcuts.addAll(shortcuts);
    }

    ShortcutDTO getItem(int position) {
        // A null list yields a null item, which onBindViewHolder and the click handlers skip; an
        // out-of-range position still throws.
        if (shortcuts == null) {
            return null;
        }
        return shortcuts.get(position);
    }

    @Override
    public void
    onBindViewHolder(ShortcutViewHolder holder, int position)
    {
        ShortcutDTO shortcut = getItem(position);
        if (shortcut == null) {
        } else if (shortcut.getViewType() == PresenceListViewType.Presence) {
            // The presence row carries no shortcut data; binding it rebuilds the whole profile,
            // caller-id and diversion section on the row's view.
            setupViews(holder.itemView);
        } else if (shortcut.getViewType() == PresenceListViewType.HeaderTitle) {
            holder.titleView.setText(shortcut.getName());
        } else if (shortcut.getViewType() == PresenceListViewType.Shortcut) {
            String title = TextUtils.isEmpty(shortcut.getName()) ? getString(R.string.unnamed_shortcut) : shortcut.getName();
            holder.titleView.setText(title);
            // The shortcut stores its icon as a drawable name; getIdentifier returns 0 when no
            // drawable has that name, which selects the unknown-shortcut icon.
            int imageId = getResources().getIdentifier(shortcut.getImageId(), "drawable", EvrizoApplication.getInstance().getPackageName());
            if (imageId > 0) {
                holder.shortcutIcon.setVisibility(View.VISIBLE);
                holder.shortcutIcon.setImageResource(imageId);
            } else {
                holder.shortcutIcon.setImageResource(R.drawable.ic_shortcut_unknown);
            }
            // Reads the same item as shortcut; a missing name later becomes an empty string.
            String activityName = findActivityName(shortcuts.get(position).getActivityId());

            try {
                // The warning icon shows when UserConfigManager has no activity for the id or
                // rejects the id by throwing IllegalActivityIdException.
                if (UserConfigManager.getInstance().getActivity(shortcuts.get(position).getActivityId()) != null) {
                    holder.warningIcon.setVisibility(View.INVISIBLE);
                } else {
                    holder.warningIcon.setVisibility(View.VISIBLE);
                }
            } catch (IllegalActivityIdException e) {
                holder.warningIcon.setVisibility(View.VISIBLE);
            }

            if (TextUtils.isEmpty(activityName)) {
                activityName = "";
            }

            String duration = "";
            // Only Minutes and UntilNextWorkingDay add text; any other duration type leaves the
            // duration empty.
            switch (shortcut.getDurationType()) {
                case Minutes: {
                    duration = formatDuration((int)shortcut.getDurationMinutes());
                    break;
                }
                case UntilNextWorkingDay: {
                    duration = getResources().getString(R.string.until_next_workday);
                    break;
                }
            }

            // For example activity "Meeting" with 90 minutes gives "Meeting ~1h 30m"; an unknown
            // activity gives a leading space before the duration.
            String subTitle = activityName + " " + duration;
            holder.subtitleView.setText(subTitle);
            // Green for any availability except DoNotDisturb, which is red.
            boolean isNotDoNotDisturb = isNotDoNotDisturb(shortcut.getAvailability());
            holder.avatarImage.setVisibility(View.VISIBLE);
            if (isNotDoNotDisturb) {
                holder.avatarImage.setImageResource(R.drawable.ic_presence_green);
            } else {
                holder.avatarImage.setImageResource(R.drawable.ic_presence_red);
            }
            holder.subtitleView.setCompoundDrawablePadding(10);
            // The tag carries this row's shortcut to the edit and delete actions in
            // ShortcutViewHolder, so every shortcut bind must set it.
            holder.itemView.setTag(shortcut);
        }
    }

    @Override
    public PresenceFragment.ShortcutAdapter.ShortcutViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view;
        // Picks the layout by the ordinal from getItemViewType; shortcut rows and any unmatched
        // type use the shortcut row layout.
        if (viewType == PresenceListViewType.Presence.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.right_menu_presence_layout, parent, false);
        } else if (viewType == PresenceListViewType.HeaderTitle.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_title_header_layout, parent, false);
        } else if (viewType == PresenceListViewType.AddNewShortcut.ordinal()) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_new_shortcut_row, parent, false);
            ImageButton addShortcutButton = (ImageButton) view.findViewById(R.id.add_new_shortcut_button);

            // choose icon depending on the menu text color
            if (UiUtils.isDarkColor(ContextCompat.getColor(getContext(), R.color.menu_text_color)))
                addShortcutButton.setImageResource(R.drawable.ic_shortcut_plus_b);
            else
                addShortcutButton.setImageResource(R.drawable.ic_shortcut_plus_w);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.presence_shortcut_row, parent, false);
        }
        return new ShortcutViewHolder(viewType, view);
    }

    public void deleteShortcut(ShortcutDTO shortcutDTO) {
        // Nothing is removed until the user confirms in the dialog.
        confirmDeleteShortcut(shortcutDTO);
    }

    public String
    formatDuration(int minutes)
    {
        // Shows at most the two largest units with a "~" prefix. For 1530: remainder 30 minutes,
        // 25 hours (remainder 1), 1 day (remainder 1), 0 weeks, so the days branch gives "~1d 1h"
        // and the minutes are dropped. 90 gives "~1h 30m" and 10080 gives "~1w"; zero or any
        // negative input gives an empty string.
        String outString = "";
        int minutesRemainder = minutes%60;
        int hours   = minutes/60;
        int hoursRemainder = hours%24;
        int days = hours/24;
        int daysRemainder = days%7;
        int weeks = days/7;

        if ( weeks>0 ) {
            outString = "~" + weeks + "w";
            if ( daysRemainder>0 ) {
                outString += " " + daysRemainder + "d";
            }
        }
        else if ( days > 0 ) {
            outString = "~" + days + "d";
            if ( hoursRemainder>0 ) {
                outString += " " + hoursRemainder + "h";
            }
        }
        else if ( hours>0 ) {
            outString = "~" + hours + "h";
            if ( minutesRemainder>0 ) {
                outString += " " + minutesRemainder + "m";
            }
        }
        else if ( minutesRemainder > 0 ) {
            outString = "~" + minutesRemainder + "m";
        }

        return outString;
    }

    public class
    ShortcutViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnLongClickListener
    {
        //=================================================================
        public ImageView shortcutIcon;
        /**
         * These views are looked up only for matching view types: all of them for shortcut rows,
         * only titleView for header rows, and none for the presence and add-new rows, where they
         * stay null.
         */
        public CircleImageView avatarImage;
        public TextView subtitleView;
        public TextView titleView;
        public ImageView warningIcon;
        //=================================================================

        public
        ShortcutViewHolder(int viewType, View view)
        {
            // The view type passed in is the one chosen in getItemViewType, so the lookups below
            // match the layout inflated for it.
            super(view);

            if (viewType == PresenceListViewType.Shortcut.ordinal()) {
                shortcutIcon = (ImageView) view.findViewById(R.id.shortcut_icon);
                titleView = (TextView) view.findViewById(R.id.shortcut_title);
                subtitleView = (TextView) view.findViewById(R.id.shortcut_activity_name);
                avatarImage = (CircleImageView) view.findViewById(R.id.image1);
                warningIcon = (ImageView) view.findViewById(R.id.shortcut_warning);
            }else if (viewType == PresenceListViewType.HeaderTitle.ordinal()) {
                titleView = (TextView) view.findViewById(R.id.shortcuts_textview);
            }

            // only shortcut rows and the add-new row react to taps
            if (viewType == PresenceListViewType.Shortcut.ordinal() || viewType == PresenceListViewType.AddNewShortcut.ordinal()) {
                view.setOnClickListener(this);
                view.setOnLongClickListener(this);
            }
        }

        @Override
        public void
        onClick(View view)
        {
            // NO_POSITION means the row is being removed or the adapter changed before layout, so
            // the tap is ignored.
            int position = getAbsoluteAdapterPosition();
            if (position == RecyclerView.NO_POSITION)
                return;
            ShortcutDTO dto = getItem(position);
            if (dto != null) {

                // Only adding is debounced. The editor opens empty, and its result returns under
                // shortcutRequestCode, where onActivityResult treats code 3 as a create and code 4
                // as an update.
                if (dto.getViewType() == PresenceListViewType.AddNewShortcut) {
                    // add new shortcut
                    if (isDebounced())
                        return;
                    ShortcutEditDialog dlg = new ShortcutEditDialog();
                    dlg.show(getParentFragmentManager().beginTransaction(), "addeditfragment");
                    dlg.setTargetFragment(PresenceFragment.this, shortcutRequestCode);
                }
                else {
                    // launch shortcut
                    if (containsActivityId(dto.getActivityId())) {
                        // Maps the duration type onto the panel's flags: NoEndTime gives forever
                        // and "never", Minutes gives an ISO time from getNextQuarterHourIso,
                        // UntilNextWorkingDay gives "nextworkingday". Any other type leaves all
                        // flags false and the duration null.
                        boolean availableUntil = false;
                        boolean untilNextWorkingDay = false;
                        boolean availableForever = false;
                        String availableDuration = null;
                        switch (dto.getDurationType()) {
                            case NoEndTime: {
                                availableForever = true;
                                availableDuration = "never";
                                break;
                            }
                            case Minutes: {

                                String dateString = AppUtils.getNextQuarterHourIso((int)dto.getDurationMinutes());
                                availableUntil = true;
                                availableDuration = dateString;
                                break;
                            }
                            case UntilNextWorkingDay: {
                                untilNextWorkingDay = true;
                                availableDuration = "nextworkingday";
                                break;
                            }
                            default:{
                            }
                        }

                        boolean availableStatus = isNotDoNotDisturb(dto.getAvailability());
                        // Ordinal 0 is DoNotChangeDiversion: as with the panel's option 0, the
                        // server then applies the activity's premapped diversion
                        // (forcePremappedDiversion). Reordering that enum silently changes this
                        // flag, even though the switch below matches by name.
                        boolean isPremappedDiversion = dto.getDiversionMode().ordinal() == 0;
                        // presenceController is created in setupViews, so launching relies on the
                        // presence row having been bound before.
                        presenceController.launchSetPresence((AppCompatActivity)getActivity(),
                                dto.getActivityId(),
                                availableUntil,
                                untilNextWorkingDay,
                                availableForever,
                                availableDuration,
                                availableStatus,
                                isPremappedDiversion);
                        // The number is passed to the panel right after the launch call: an empty
                        // string clears the diversion, null leaves it unchanged, and SetDiversion
                        // passes the shortcut's own number.
                        switch (dto.getDiversionMode()) {
                            case ClearDiversion: {
                                presenceController.setDiversionNumber("");
                                break;
                            }
                            case DoNotChangeDiversion: {
                                presenceController.setDiversionNumber(null);
                                break;
                            }
                            case SetDiversion: {
                                presenceController.setDiversionNumber(dto.getDiversionPhoneNumber());
                                break;
                            }
                            default:
                            {}
                        }
                    }
                    else {
                        // The shortcut's activity no longer exists: a toast is shown and the
                        // editor opens prefilled with this row's shortcut, taken from the tag set
                        // in onBindViewHolder.
                        EvrizoAlertsManager.getInstance().toast(getString(R.string.shortcut_warning_message));
                        ShortcutEditDialog dlg = new ShortcutEditDialog();
                        Bundle args = new Bundle();
                        args.putParcelable("shortcut", (Parcelable)itemView.getTag());
                        dlg.setArguments(args);
                        dlg.show(getParentFragmentManager().beginTransaction(), "addeditfragment");
                        dlg.setTargetFragment(PresenceFragment.this, shortcutRequestCode);
                    }
                }
            }
        }

        @Override
        public boolean
        onLongClick(View view)
        {
            ShortcutDTO dto = getItem(getAbsoluteAdapterPosition());
            if (dto != null) {
                // Only shortcut rows get the edit and delete popup; a long press on the add-new
                // row is consumed without any action.
                if (dto.getViewType() == PresenceListViewType.Shortcut) {
                    final PopupMenu menu = new PopupMenu(getActivity(), view);
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            if (item.getItemId() == R.id.item_edit) {
                                ShortcutEditDialog dlg = new ShortcutEditDialog();
                                Bundle args = new Bundle();
                                args.putParcelable("shortcut", (Parcelable)itemView.getTag());
                                dlg.setArguments(args);
                                dlg.show(getParentFragmentManager().beginTransaction(), "addeditfragment");
                                dlg.setTargetFragment(PresenceFragment.this, shortcutRequestCode);
                                return true;
                            } else if (item.getItemId() == R.id.item_delete) {
                                ShortcutDTO shortcut = (ShortcutDTO) itemView.getTag();
                                if (shortcut != null) {
                                    deleteShortcut(shortcut);
                                }
                                return true;
                            }
                            return false;
                        }
                    });
                    menu.inflate(R.menu.presence_shortcut_menu);
                    menu.show();
                    // The row keeps the selected color while the popup is open, and the dismiss
                    // listener fades it back.
                    view.setBackgroundColor(ContextCompat.getColor(EvrizoApplication.getInstance(), R.color.slide_menu_left_selected));
                    menu.setOnDismissListener(new PopupMenu.OnDismissListener() {
                        @Override
                        public void onDismiss(PopupMenu popupMenu) {
                            animateBackgroundColor(view);
                        }
                    });

                }
            }
            // Returning true consumes the long press, so the click handler does not also run for
            // the same gesture.
            return true;
        }

    }
}

}
