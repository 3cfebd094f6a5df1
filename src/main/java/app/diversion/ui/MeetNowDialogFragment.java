/*
 * Shows a dialog for starting a meeting from a title and a list of participants, which may be
 * prefilled from the arguments. Done is disabled until the title is not blank. When the
 * collaboration or rooms feature is on, at least one participant is also required, checked both on
 * title edits and on participant count changes. Pressing done disables itself, shows progress and
 * hands the chat id, title and participants to the meet-flow helper. The dialog closes on success;
 * on failure, done and the progress bar are restored.
 */
package app.diversion.ui;

import app.permission.PermissionsHandler;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.chat.settings.BelrazoHelper;
import app.participants.ParticipantSuggestionAdapter;
import app.participants.ParticipantTokenizer;
import app.participants.SpanClickMovementMethod;

public class MeetNowDialogFragment extends ActionBarDialogFragment {

    DelayAutoCompleteTextView participantsEdit;
    ParticipantSuggestionAdapter participantAdapter;
    private EditText titleEdit;
    private ProgressBar progressBar;
    private Chat chat;
    /**
     * Read from the "isStream" argument; when true, the suggestion adapter gets false for its
     * second argument.
     */
    private boolean streamMode;
    private Toolbar toolbar;

    private void setupToolbar() {
        toolbar.setTitle(R.string.miteam_menu_meet_now);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                // Done is disabled and the progress bar shown before the flow starts, so a second
                // tap cannot start another. onFailure restores both of them.
                setDoneEnabled(false);
                progressBar.setVisibility(View.VISIBLE);

                // now launch the event
                List<Participant> participants = participantsEdit.getParticipants();
                // With no "chatObj" argument there is no chat, and the flow gets a null id.
                String id = chat != null ? chat.getId() : null;

                BelrazoHelper.getInstance(EvrizoApplication.getInstance()).startMeetFlow(id,
                        titleEdit.getText().toString(),
                        participants,
                        (MainFragmentActivity) getActivity(),
                        new BelrazoHelper.ConferenceResultListener() {
                            @Override
                            public void onFailure() {
                                progressBar.setVisibility(View.GONE);
                                setDoneEnabled(true);
                            }

                            @Override
                            public void onSuccess() {
                                // The dialog closes only on success; failure keeps it open with
                                // its input so the user can retry.
                                dismiss();
                            }
                        });

                // Returning false lets other menu handling still run; the flow's result arrives
                // later through the listener.
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Adjust-resize shrinks the dialog's layout when the keyboard opens instead of covering
        // the fields.
        getDialog().getWindow()
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        View view = inflater.inflate(R.layout.miteam_meet_now, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        setupToolbar();

        progressBar = view.findViewById(R.id.progress_bar);

        if (getArguments() != null && getArguments().containsKey("isStream")) {
            streamMode = getArguments().getBoolean("isStream");
        }

        participantsEdit = (DelayAutoCompleteTextView)
                view.findViewById(R.id.participants_edit_text);

        participantsEdit.setAcceptExternals(AppSettings.getInstance()
                .getBoolean(AppSettings.SettingKey.FeatureRooms, false));

        // The contacts permission is asked for only when it is missing.
        if (PermissionsHandler.getInstance()
                .hasContactsPermissionGranted() == false) {
            PermissionsHandler.getInstance()
                    .requestContactsPermissionFragment(this);
        }

        participantAdapter = new ParticipantSuggestionAdapter(getActivity(), !streamMode);
        // Suggestions start only after two characters are typed.
        participantsEdit.setThreshold(2);
        participantsEdit.setAdapter(participantAdapter);
        participantsEdit.setLoadingIndicator(
                (ProgressBar) view.findViewById(R.id.pb_loading_indicator));
        participantsEdit.setTokenizer(new ParticipantTokenizer());
        participantsEdit.setMovementMethod(SpanClickMovementMethod.getInstance());

        titleEdit = view.findViewById(R.id.editText);

        view.findViewById(R.id.text_input_layout).setVisibility(View.VISIBLE);

        // Computed once here to decide whether the participant count listener is registered. The
        // title watcher reads the settings again on each edit.
        boolean featureEnabled = AppSettings.getInstance()
                .getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)
                ||
                AppSettings.getInstance()
                        .getBoolean(AppSettings.SettingKey.FeatureRooms, false);

        titleEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                boolean featureEnabled = AppSettings.getInstance()
                                .getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)
                                ||
                                AppSettings.getInstance()
                                        .getBoolean(AppSettings.SettingKey.FeatureRooms, false);

                // Example: with title "Sync", no participants and a feature on, neither enabling
                // branch matches, so done is disabled; with the features off, any non-blank title
                // enables it.
                if (titleEdit.getText().toString()
                        .trim().length() > 0 && featureEnabled == false) {
                    setDoneEnabled(true);
                }
                else if (featureEnabled == true &&
                        titleEdit.getText().toString()
                                .trim().length() > 0 && participantsEdit.getParticipants().size() > 0) {
                    setDoneEnabled(true);
                }
                else {
                    setDoneEnabled(false);
                }
            }
        });
        // Done starts disabled until a title, and if needed a participant, has been entered.
        setDoneEnabled(false);

        // The count listener applies the participant rule when participants change, since the
        // title watcher only runs on title edits.
        if (featureEnabled) {
            participantsEdit.setOnCountChangedListener(new DelayAutoCompleteTextView.OnCountChangedListener() {
                @Override
                public void onCountChanged(int size) {
                    if (titleEdit.getText().toString()
                            .trim().length() > 0 && size > 0) {
                        setDoneEnabled(true);
                    }
                    else {
                        setDoneEnabled(false);
                    }
                }
            });
        }

        Bundle bundle = getArguments();

        if (bundle != null && bundle.containsKey("participants")) {
            String userDomain = AppSettings.getInstance()
                    .getString(AppSettings.SettingKey.UserDomain, "");
            String uName = AppSettings.getInstance()
                    .getString(AppSettings.SettingKey.UserName, "");
            String endPointJid = "";
            // An own id of the form name@domain is built only when both settings are set.
            if (!TextUtils.isEmpty(uName) && !TextUtils.isEmpty(userDomain)) {
                endPointJid = uName + "@" + userDomain;
            }

            // the own user is left out of the participant list
            ArrayList<Participant> pList = bundle.getParcelableArrayList("participants");
            if (pList != null) {
                for (Participant p : pList) {
                    if (!TextUtils.equals(p.getId(), endPointJid)) {
                        // Participants are added before the title is set below, so the title check
                        // can already count them.
                        p.setIncludeDetails(Participant.isNewContact(p));
                        participantsEdit.addParticipant(p);
                    }
                }
            }
        }

        if (bundle != null && bundle.containsKey("title")) {
            // Setting the title runs the watcher; the check below then rules again using the
            // participants already added.
            titleEdit.setText(bundle.getString("title"));
            if (featureEnabled == true
                    && participantsEdit.getParticipants().size() < 1) {
                setDoneEnabled(false);
            }
            else {
                setDoneEnabled(true);
            }
        }

        if (bundle != null && bundle.containsKey("chatObj")) {
            chat = bundle.getParcelable("chatObj");
        }

        EditText editText = view.findViewById(R.id.participants_edit_text);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the done action hides the keyboard; returning false keeps the default
                // handling of every action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null)
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                }
                return false;
            }
        });
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        // The dialog can be absent, in which case no window animation is set.
        if (dialog == null) {
            return;
        }

        getDialog().getWindow()
                .setWindowAnimations(R.style.dialog_animation_fade);
    }

    /**
     * Dims the done icon to alpha 128 when disabled and restores 255 when enabled; a missing menu
     * or done item leaves it unchanged.
     */
    public void setDoneEnabled(boolean enable)
    {
        Menu m = toolbar.getMenu();
        if (m != null) {
            MenuItem doneItem = m.findItem(R.id.rp_picker_done_item);
            if (doneItem != null) {
                doneItem.getIcon().setAlpha(enable ? 255 : 128);
                doneItem.setEnabled(enable);
            }
        }
    }
}
