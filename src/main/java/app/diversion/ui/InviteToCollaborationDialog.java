/*
 * Lets the user pick participants and invite them to an existing chat. onCreateView sets up the
 * toolbar, reads the chat from the "chatObj" argument, and configures the participant field with a
 * suggestion adapter and tokenizer, asking for contacts permission when it is missing. The done
 * item stays disabled until at least one participant is entered. Pressing done collects the
 * participant ids, sends the invite, then calls successListener directly, which reports RESULT_OK
 * to the target fragment and closes the dialog.
 */
package app.diversion.ui;

import app.chat.settings.BinderRepository;
import app.chat.settings.ChatSettingsFragment;
import app.chat.settings.BelrazoHelper;
import app.participants.ParticipantSuggestionAdapter;
import app.participants.ParticipantTokenizer;
import app.participants.SpanClickMovementMethod;
import app.permission.PermissionsHandler;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppSettings.SettingKey;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class InviteToCollaborationDialog extends ActionBarDialogFragment {
    private Toolbar toolbar;

    ParticipantSuggestionAdapter contactAdapter;

    DelayAutoCompleteTextView participantsEdit;

    private ProgressBar progressBar;

    private Chat chat;

    /**
     * Needs a target fragment; it reports RESULT_OK with the target request code and no data, then
     * dismisses the dialog.
     */
    private Response.Listener<JSONObject> successListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject object) {
            progressBar.setVisibility(View.GONE);
            getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK,null);
            dismiss();
        }
    };

    /**
     * Shows the exceed-limit message parsed from the error, if there is one, and dismisses the
     * dialog either way.
     */
    private Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            progressBar.setVisibility(View.GONE);
            String error_msg = BinderRepository.getInstance(EvrizoApplication.getInstance()).parseExceedLimitError(error);
            if (!TextUtils.isEmpty(error_msg)) {
                ChatSettingsFragment.showMessage(error_msg, getActivity());
            }
            dismiss();
        }
    };

    private void dismissOnNavigate(View view) {
        dismiss();
    }

    private void setupToolbar() {
        toolbar.setTitle(R.string.collaboration_add_participant);
        toolbar.setOnMenuItemClickListener((item) -> onDoneMenuItemClicked(item));
        toolbar.setNavigationOnClickListener((view) -> dismissOnNavigate(view));
    }

    /**
     * An alpha of 255 draws the icon fully and 128 about half, to show the disabled state; nothing
     * happens when the toolbar has no menu or no done item.
     */
    private void updateDoneMenuItem(boolean enable) {
        Menu menuItems = toolbar.getMenu();
        if (menuItems != null) {
            MenuItem doneItem = menuItems.findItem(R.id.rp_picker_done_item);
            if (doneItem != null) {
                doneItem.getIcon().setAlpha(enable ? 255 : 128);
                doneItem.setEnabled(enable);
            }
        }
    }

    /**
     * The participants are invited to the conversation itself (BelrazoHelper.inviteMembers2, by their
     * unique ids), which the main screen's progress shows; the settings then reload their members.
     * chat is null unless "chatObj" was passed, and then getId throws.
     */
    private boolean onDoneMenuItemClicked(MenuItem item) {
        List<String> ids = new ArrayList<>();
        // Ids are collected in the order getParticipants returns them.
        for (Participant participant : participantsEdit.getParticipants()) {
            ids.add(participant.getId());
        }
        BelrazoHelper.getInstance(EvrizoApplication.getInstance()).inviteMembers2(chat.getId(), ids, false, (MainFragmentActivity) getActivity());
        // The success path runs right after the invite call, without waiting on any response.
        successListener.onResponse(null);
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Adjust-resize shrinks the dialog when the keyboard opens, so the participant field stays
        // visible.
        if(getDialog().getWindow() !=null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        View addContactRootView = inflater.inflate(R.layout.activity_invite_to_collaboration, container, false);
        progressBar = (ProgressBar) addContactRootView.findViewById(R.id.progress_bar);
        toolbar = (Toolbar) addContactRootView.findViewById(R.id.toolbar);
        setupToolbar();
        BelrazoHelper.getInstance(EvrizoApplication.getInstance()).getGroupChats();
        if(getArguments()!=null && getArguments().containsKey("chatObj")) {
            chat = getArguments().getParcelable("chatObj");
        }
        participantsEdit = (DelayAutoCompleteTextView)addContactRootView.findViewById(R.id.participants_edit_text);
        // External participants are accepted only when the FeatureRooms setting is on.
        participantsEdit.setAcceptExternals(AppSettings.getInstance().getBoolean(
                SettingKey.FeatureRooms, false));
        if (!PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
            PermissionsHandler.getInstance().requestContactsPermissionFragment(
                    InviteToCollaborationDialog.this);
        }
        contactAdapter = new ParticipantSuggestionAdapter(getActivity(), false);

        // Suggestions start after two characters have been typed.
        participantsEdit.setThreshold(2);
        participantsEdit.setAdapter(contactAdapter);
        participantsEdit
                .setLoadingIndicator((ProgressBar) addContactRootView
                        .findViewById(R.id.pb_loading_indicator));
        participantsEdit.setTokenizer(new ParticipantTokenizer());
        participantsEdit.setMovementMethod(SpanClickMovementMethod.getInstance());

        // The done item starts disabled, and the count listener enables it once at least one
        // participant is present.
        updateDoneMenuItem(false);
        participantsEdit.setOnCountChangedListener(new DelayAutoCompleteTextView.OnCountChangedListener() {
            @Override
            public void onCountChanged(int count) {
                updateDoneMenuItem(count>0);
            }
        });
        return addContactRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, and then no animation is
        // set.
        if (getDialog() == null)
            return;
        if(getDialog().getWindow() !=null) {
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
        }

    }

}
