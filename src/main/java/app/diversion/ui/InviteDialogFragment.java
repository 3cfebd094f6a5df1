/*
 * Dialog for choosing participants and entering a message, opened through a toolbar with a done
 * action. Arguments can preset "isStream", "participants" and "title". When "isStream" is set,
 * submitting creates a binder through the repository callback and hands the new binder id to the
 * target fragment. Otherwise the message and participant ids go to the group-chat helper. The done
 * action is enabled only while the message field has text, or when a title argument was given.
 */
package app.diversion.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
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

import app.chat.settings.BinderRepository;
import app.chat.settings.BelrazoHelper;
import app.participants.ParticipantSuggestionAdapter;
import app.participants.ParticipantTokenizer;
import app.participants.SpanClickMovementMethod;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.List;

import app.permission.PermissionsHandler;

public class InviteDialogFragment extends ActionBarDialogFragment {

    DelayAutoCompleteTextView participantsEditText;
    ParticipantSuggestionAdapter participantAdapter;
    private EditText messageEditText;
    private ProgressBar progressBar;
    private Toolbar toolbar;
    private String title;
    private boolean isStream;

    private final int requestCode = 2;

    /**
     * Disables done and shows progress before starting, so a second tap cannot submit twice.
     * Participant ids are collected for the non-stream path, while the stream path passes the
     * Participant objects themselves.
     */
    private void submitParticipants() {
        setDoneEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        List<Participant> participants = participantsEditText.getParticipants();
        List<String> users = new ArrayList<>();
        for (Participant p : participants) {
            users.add(p.getId());
        }
        if (isStream) {
            BinderRepository.getInstance(EvrizoApplication.getInstance()).createBinderWithUsers(true, messageEditText.getText().toString(), participants, new BinderRepository.BinderCallback() {

                @Override
                public void onSuccess(String binderId) {
                    progressBar.setVisibility(View.INVISIBLE);
                    if (getTargetFragment() != null) {
                        Intent intent = new Intent();
                        intent.putExtra("binderId", binderId);
                        // Result code 2 with the "binderId" extra is delivered straight to the
                        // target fragment's onActivityResult. Without a target, the dialog just
                        // closes.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), 2, intent);
                    }
                    dismiss();
                }

                @Override
                public void onError(int statusCode, String errorMessage) {
                    progressBar.setVisibility(View.INVISIBLE);
                    // Status 0 closes the dialog first and then shows the message in a dialog on
                    // the activity. Any other status shows a toast only for a non-empty message.
                    // The dialog closes in both cases.
                    if (statusCode == 0) {
                        dismiss();
                        RoomsFragment.showMessageDialog(errorMessage, getActivity());
                    } else {
                        if (!TextUtils.isEmpty(errorMessage)) {
                            EvrizoAlertsManager.getInstance().toast(errorMessage, 0);
                        }
                        dismiss();
                    }
                }
            });
        } else {
            // The host activity must be a MainFragmentActivity for this cast to succeed. This path
            // neither hides the progress bar nor closes the dialog.
            BelrazoHelper.getInstance(getActivity().getApplication()).createGroupChat(messageEditText.getText().toString(), users, (MainFragmentActivity) getActivity());
        }
    }
    private void setupToolbar() {
        toolbar.setTitle(title);

        // Any toolbar menu item triggers a submit.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                submitParticipants();
                return false;
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Dims the done icon to alpha 128 and blocks taps when disabled, and restores alpha 255 when
     * enabled. Does nothing if the menu or the item is not present.
     */
    public void setDoneEnabled(boolean enabled) {
        Menu menu = toolbar.getMenu();
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.rp_picker_done_item);
            if (item != null) {
                Drawable drawable = item.getIcon();
                drawable.setAlpha(enabled ? 255 : 128);
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the dialog window so the fields stay above the soft keyboard.
        this.getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.activity_invite_to_collaboration, container, false);
        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // setupToolbar runs before the "title" argument is read, so the title it sets starts as
        // null until a title argument replaces it below.
        setupToolbar();
        // isStream must be read before the suggestion adapter is created, because the adapter
        // receives its negation.
        if (getArguments() != null && getArguments().containsKey("isStream")) {
            isStream = getArguments().getBoolean("isStream");
        }
        participantsEditText = (DelayAutoCompleteTextView) view.findViewById(R.id.participants_edit_text);
        // Whether external participants can be entered follows the FeatureRooms setting, which
        // defaults to false.
        participantsEditText.setAcceptExternals(AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureRooms, false));
        if (!PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
            PermissionsHandler.getInstance().requestContactsPermissionFragment(this);
        }
        participantAdapter = new ParticipantSuggestionAdapter(getActivity(), !isStream);
        // Suggestions start only after two characters have been typed.
        participantsEditText.setThreshold(2);
        participantsEditText.setAdapter(participantAdapter);
        participantsEditText.setLoadingIndicator((ProgressBar) view.findViewById(R.id.pb_loading_indicator));
        participantsEditText.setTokenizer(new ParticipantTokenizer());
        participantsEditText.setMovementMethod(SpanClickMovementMethod.getInstance());
        messageEditText = (EditText) view.findViewById(R.id.editText);
        view.findViewById(R.id.text_input_layout).setVisibility(View.VISIBLE);
        messageEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing "a" enables done, and clearing the field disables it again.
                if (s.length() > 0) {
                    setDoneEnabled(true);
                } else {
                    setDoneEnabled(false);
                }
            }
        });

        // Done starts disabled, because the message field begins empty.
        setDoneEnabled(false);

        Bundle args = getArguments();

        if (args != null && args.containsKey("participants")) {
            ArrayList<Participant> participants = args.getParcelableArrayList("participants");
            if (participants != null) {
                for (Participant p : participants) {
                    // Each preset participant gets its detail flag from isNewContact before it is
                    // added as a token.
                    p.setIncludeDetails(Participant.isNewContact(p));
                    participantsEditText.addParticipant(p);
                }
            }
        }

        if (args != null && args.containsKey("title")) {
            title = args.getString("title");
            toolbar.setTitle(title);
            // A title argument enables done even while the message is still empty. The next text
            // change sets the state again from the text length.
            setDoneEnabled(true);
        }

        // This is the same participants view, looked up again as an EditText to attach an editor
        // action listener.
        EditText edit = (EditText) view.findViewById(R.id.participants_edit_text);
        edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied, or EditorInfo#IME_NULL if being called due to the enter key being pressed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The Done action only hides the keyboard. Returning false lets the field's
                    // default action handling still run.
                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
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

    /**
     * Applies the fade animation to the dialog window. When there is no dialog, the step is
     * skipped.
     */
    @Override
    public void onStart() {
        super.onStart();

        // This is for fading off
        if (getDialog() == null)
            return;
        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }
}
