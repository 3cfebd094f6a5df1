/*
 * Dialog for starting an immediate meeting: the user types a title, picks participants, and taps
 * the toolbar item to start a session through MeetNowHelper. Participants are held in a map keyed
 * by display name. The map is filled from the "participants" argument (with the current user
 * excluded) or from the picker result under request 1001. Up to ten chips show the selection.
 * updateDoneButton enables the done item only when a collaboration or rooms feature is on, the
 * title is non-empty and at least one participant is chosen; it runs again after each title edit
 * and after each chip rebuild.
 */
package app.diversion.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;

import app.chat.settings.MeetNowHelper;
import app.chat.settings.BelrazoHelper;
import app.participants.ParticipantPickerFragment;
import app.permission.PermissionsHandler;
import app.ui.binding.MeetNowEventFragmentBinding;
import logging.Logger2;

import com.google.android.material.chip.Chip;
import com.belrazo.sdk.chat.model.Chat;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A simple {@link Fragment} subclass.
 */
public class MeetNowDialogFragment2 extends ActionBarDialogFragment {
    private MeetNowEventFragmentBinding binding;
    /**
     * Total chip slots, including the final overflow chip.
     */
    private final int maxChips = 10;
    /**
     * Keyed by display name, so participants that share a display name collapse into one entry.
     */
    private HashMap<String, EventParticipant> selectedParticipants = new HashMap<>();
    /**
     * Fixed at construction; when both features are off, the done item can never be enabled.
     */
    private boolean collaborationEnabled = false;
    /**
     * Comes from the "chatObj" argument; its id is passed to startMeetSession, or null when no
     * chat was given.
     */
    private Chat chat;
    private boolean isStream;

    public MeetNowDialogFragment2() {
        collaborationEnabled = AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false) || AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureRooms, false);
    }

    private boolean canSubmit() {
        return collaborationEnabled && binding.eventTitle.getText().length() > 0 && selectedParticipants.size() > 0;
    }

    /**
     * Passes the current selection as "listParam" so the picker opens with it, and passes no
     * arguments when nothing is selected. Target code 1001 brings the picker's result to
     * onActivityResult.
     */
    private void openParticipantPicker() {
        ParticipantPickerFragment part = new ParticipantPickerFragment();
        part.show(getFragmentManager().beginTransaction(), "part");
        if (selectedParticipants != null && selectedParticipants.size() > 0) {
            Bundle bundle = new Bundle();
            ArrayList<EventParticipant> items = new ArrayList<>(selectedParticipants.values());
            bundle.putParcelableArrayList("listParam", items);
            part.setArguments(bundle);
        }

        part.setTargetFragment(this, 1001);
    }

    /**
     * Rebuilds the chip group from the given list, showing the empty view when the list is null or
     * empty, then refreshes the done item because the selection changed.
     */
    private void populateParticipantChips(ArrayList<EventParticipant> participants) {
        Logger2.log("jqp","participant !!!!populateParticipantsChips");
        int chipCount = 0;
        if (participants != null && participants.size() > 0) {
            binding.emptyParticipantsView.setVisibility(View.GONE);
            // chipCount is the smaller of the list size and maxChips.
            chipCount = participants.size() > maxChips ? maxChips : participants.size();
        } else {
            binding.emptyParticipantsView.setVisibility(View.VISIBLE);
        }
        // Old chips are removed so repeated calls do not stack chips.
        if (binding.participantsChips.getChildCount() > 0) {
            binding.participantsChips.removeAllViews();
        }

        // The index advances inside the body, on both branches.
        for (int i = 0; i < chipCount; ) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            Chip chip = (Chip) inflater.inflate(R.layout.chips, null);
            chip.setCloseIconVisible(false);
            chip.setClickable(false);
            chip.setCheckable(false);
            // the last chip shows how many participants are not listed
            if (i + 1 < maxChips) {
                chip.setTag(participants.get(i));

                chip.setText(participants.get(i++).getDisplayName());
            } else {
                // Example: 15 participants give nine names and a tenth chip "+6" (15 − 9). With
                // exactly 10, the tenth chip reads "+1" rather than the tenth name.
                chip.setText("+" + (participants.size() - i++));
            }
            Logger2.log("jqp", chip.getText()+"adding chip on to view");
            binding.participantsChips.addView(chip);
        }
        updateDoneButton();
    }

    /**
     * Does nothing until the toolbar menu holds the done item. The icon is dimmed to half alpha
     * alongside disabling the item.
     */
    private void updateDoneButton() {
        Menu menu = binding.toolbar.getMenu();
        if (menu != null) {
            MenuItem item = menu.findItem(R.id.rp_picker_done_item);
            if (item != null) {
                boolean doneEnabled = canSubmit();
                item.getIcon().setAlpha(doneEnabled ? 255 : 128);
                item.setEnabled(doneEnabled);
            }
        }
    }

    /**
     * True when the id is empty but a first or last name is present; for example, no id with only
     * a first name gives true.
     */
    private boolean isExternalParticipant(EventParticipant p) {
        if (TextUtils.isEmpty(p.getId()) && (!TextUtils.isEmpty(p.getFirstName()) || !TextUtils.isEmpty(p.getLastName()))) {
            return true;
        }
        return false;
    }

    /**
     * Acts only on an OK result from request 1001 with a non-null list; otherwise the selection is
     * left as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            ArrayList<EventParticipant> items = null;
            if (data != null)
                items = data.getParcelableArrayListExtra("listParam");
            if (items != null) {
                // The selection is rebuilt rather than merged, keeping the first participant for
                // each display name.
                selectedParticipants.clear();
                for (EventParticipant p : items) {
                    if (!selectedParticipants.containsKey(p.getDisplayName())) {
                        p.setShowDetailsWithName(EventParticipant.hasNameButNoId(p));
                        selectedParticipants.put(p.getDisplayName(), p);
                    }
                }
                if (items.isEmpty()) {
                    selectedParticipants.clear();

                }
                // Chips are built from the returned list as given, while the map holds one entry
                // per display name.
                populateParticipantChips(items);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, instead of letting the
        // keyboard cover it.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        binding = DataBindingUtil.inflate(inflater, R.layout.meet_now_event_fragment,
                container, false);
        if (getArguments() != null && getArguments().containsKey("isStream")) {
            isStream = getArguments().getBoolean("isStream");
        }
        binding.addParticipantsButton.setOnClickListener(v -> openParticipantPicker());

        // Asks for contacts permission whenever it is not already granted, as soon as the view is
        // created.
        if (!PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
            PermissionsHandler.getInstance().requestContactsPermissionFragment(this);
        }
        binding.eventTitle.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateDoneButton();
            }
        });
        // The listener does not check which item was tapped. On failure only the progress dialog
        // closes, so the user can try again; on success the whole dialog is dismissed.
        binding.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage(getString(com.belrazo.sdk.R.string.please_wait));
                progressDialog.show();
                ArrayList<EventParticipant> participants = new ArrayList<>(selectedParticipants.values());
                String chatId = chat != null ? chat.getId() : null;
                MeetNowHelper.getInstance().startMeetSession(chatId, binding.eventTitle.getText().toString(),participants , (MainFragmentActivity) getActivity(), new BelrazoHelper.ConferenceResultListener() {
                    @Override
                    public void onFailure() {
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess() {
                        progressDialog.dismiss();
                        MeetNowDialogFragment2.this.dismiss();
                    }
                });
                return false;
            }
        });
        binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("participants")) {
            // Both the user name and the domain must be set to form name@domain; otherwise the
            // address stays empty and no participant is filtered out.
            String userAddress = "";
            String userDomain = AppSettings.getInstance().getString(AppSettings.SettingKey.UserDomain, "");
            String userName = AppSettings.getInstance().getString(AppSettings.SettingKey.UserName, "");
            if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userDomain))
                userAddress = userName + "@" + userDomain;

            ArrayList<EventParticipant> items = bundle.getParcelableArrayList("participants");

            if (items != null) {
                // the current user is not listed among the participants
                for (EventParticipant p : items) {
                    // Skips the participant whose id equals the current user's address.
                    if (TextUtils.isEmpty(userAddress) || !TextUtils.equals(p.getId(), userAddress)) {
                        p.setShowDetailsWithName(isExternalParticipant(p));
                        selectedParticipants.put(p.getDisplayName(), p);
                    }
                }
            }
            // Chips follow the HashMap's iteration order, not the order of the argument list.
            populateParticipantChips(new ArrayList<>(selectedParticipants.values()));
        }
        if (bundle != null && bundle.containsKey("title")) {
            // setText fires the TextWatcher above, so the done item is re-checked with the preset
            // title.
            binding.eventTitle.setText(bundle.getString("title"));
        }
        if (bundle != null && bundle.containsKey("chatObj")) {
            chat = (Chat)bundle.getParcelable("chatObj");
        }

        binding.eventTitle.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done action only hides the keyboard; returning false leaves the default
                // editor handling in place.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    InputMethodManager imm = (InputMethodManager) getActivity().getApplicationContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    }
                }
                return false;
            }
        });
        // Sets the done item's starting state when no participants or title were supplied.
        updateDoneButton();
        return binding.getRoot();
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
        // getDialog is null when the fragment is not being shown as a dialog, so the window
        // animation is skipped.
        if (getDialog() == null)
            return;

        getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);
    }
}
