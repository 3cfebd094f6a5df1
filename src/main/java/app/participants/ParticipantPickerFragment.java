/*
 * Dialog that builds a set of participants as chips, either from search suggestions or from a
 * phone number or email typed in and confirmed with Go. Typed text drives ParticipantAdapter's
 * filter, and its results flow through ParticipantViewModel's LiveData into participantsObserver
 * and back into the adapter. Selections live in selectedParticipants, keyed by id or, when there
 * is no id, by display name, and the chips and count label follow that map. The done menu item
 * sends the selection to the target fragment under "listParam", the same key that seeds
 * preselected chips from the arguments.
 */
package app.participants;

import app.chat.settings.BelrazoHelper;
import app.diversion.ui.ActionBarDialogFragment;
import app.permission.PermissionsHandler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.chip.Chip;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppSettings.SettingKey;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;

import app.ui.binding.ParticipantSearchBinding;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParticipantPickerFragment extends ActionBarDialogFragment implements AdapterView.OnItemClickListener {

	private ParticipantSearchBinding binding;
	private ParticipantAdapter adapter;

	//Matches both phone number w/ or w/o country code
	private static final Pattern PHONE_PATTERN = Pattern.compile(
			"((\\+[0-9]+[\\- \\.]*)?" +
					"(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?" +
					"([0-9][0-9\\- \\.][0-9\\- \\.]+" +
					"[0-9]))|([0-9]{2,3})");

	//To match an email
	private static final Pattern EMAIL_PATTERN = Pattern.compile(
			"^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@" +
					"[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");

	/**
	 * To detect space as keyword
	 */
	public static final Pattern SPACE_PATTERN = Pattern.compile("([\\s\\S]*_SPACE_[\\s\\S]*)");

	/**
	 * Created in onCreateView before the adapter, because the adapter's filter reaches it through
	 * getViewModel.
	 */
	private ParticipantViewModel viewModel;

	List<Participant> participants = new ArrayList<>();

	/**
	 * Selection limit taken from getRoomsFeatureFlag. A value of 0 means no limit, and the count
	 * label then leaves out the "/max" part.
	 */
	private int maxParticipants = 0;
	//selected contacts, keyed by id or display name
	private LinkedHashMap<String, EventParticipant> selectedParticipants = new LinkedHashMap<>();
	private Context themedContext = null;

	/**
	 * Observer that pushes search results into the adapter and refreshes it
	 */
	Observer<List<Participant>> participantsObserver = new Observer<List<Participant>>() {
		@Override
		public void onChanged(List<Participant> allTasks) {
			adapter.updateParticipants(allTasks);
			adapter.notifyDataSetChanged();
		}
	};
	/**
	 * When true, chips seeded from listParam get no close icon and are not clickable, so they
	 * cannot be removed.
	 */
	private boolean isMeetStart = false;
	/**
	 * Gate for typed phone and email entries. It is true when rooms or collaboration is enabled,
	 * and the match_external argument overrides it.
	 */
	private boolean matchExternal = false;

	public ParticipantViewModel getViewModel() {
		return viewModel;
	}

	/**
	 * Called when user selects from the auto complete by tapping on the item
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Participant item = adapter.getItem(position);
		if(item != null) {
			// With a nonzero limit, a pick made once maxParticipants are selected only clears the
			// search text.
			if ((maxParticipants != 0) && (selectedParticipants.size() >= maxParticipants)) {
				binding.searchEditText.setText("");
			} else {
				selectParticipant(item);
			}
		}
	}

	/**
	 * The key is the id when it is non-empty, otherwise the display name, so picking the same
	 * participant twice adds no second chip. The label then shows, for example, 3/10 followed by
	 * the participants string with a limit of 10, or just 3 with no limit. The search text is
	 * cleared in either case.
	 */
	public void selectParticipant(Participant item) {
		String key;

		if (!TextUtils.isEmpty(item.getId())) {
			key = item.getId();
		} else {
			key = item.getDisplayName();
		}

		if (selectedParticipants.get(key) == null) {
			EventParticipant chip = toEventParticipant(item);
			selectedParticipants.put(key, chip);
			// The put happens before addChip, so the size check in addChip sees at least one entry
			// and shows the chip frame.
			addChip(chip, true);
		}

		binding.totalParticipant.setText(maxParticipants > 0 ?
				selectedParticipants.size() + "/" + maxParticipants + " " + getString(R.string.participants) :
				selectedParticipants.size() + " " + getString(R.string.participants));
		binding.searchEditText.setText("");
	}

	@Override
	public void onAttach (Context context){
		super.onAttach(context);
		// ADJUST_PAN pans the window instead of resizing it when the keyboard opens; onCreateView
		// sets the same mode again.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Every view in the dialog is inflated from a clone of the inflater bound to this themed
		// context.
		themedContext = new ContextThemeWrapper(getActivity(), R.style.EvrizoRecurrenceTheme);
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		inflater = inflater.cloneInContext(themedContext);
		binding = DataBindingUtil.inflate(inflater, R.layout.fragment_entry_chips, container, false);
		binding.toolbar.getNavigationIcon();

		viewModel = new ViewModelProvider(this).get(ParticipantViewModel.class);
		adapter = new ParticipantAdapter(this, participants);

		// The chip frame stays hidden until a chip is added.
		binding.scrollChipGroupFrame.setVisibility(View.GONE);

		// A threshold of 1 lets a single typed character show suggestions.
		binding.searchEditText.setThreshold(1);
		binding.searchEditText.setAdapter(adapter);
		binding.searchEditText.setOnItemClickListener(this);
		binding.searchEditText.requestFocus();
		getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		binding.searchEditText.setHint(R.string.collaboration_search_participants);
		boolean featureRooms = AppSettings.getInstance().getBoolean(SettingKey.FeatureRooms, false);
		boolean featureCollaboration = AppSettings.getInstance().getBoolean(SettingKey.FeatureCollaboration, false);
		maxParticipants = BelrazoHelper.getInstance(getActivity().getApplication()).getRoomsFeatureFlag();

		if (featureRooms || featureCollaboration) {
			matchExternal = true;
		}

		if(!PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
			PermissionsHandler.getInstance().requestContactsPermissionFragment(this);
		}

		// Arguments are read after the limit and the flags are set. That way match_external
		// overrides the feature flags, and listParam chips already honour isMeetStart.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("isMeetStart")) {
				isMeetStart = bundle.getBoolean("isMeetStart");
			}

			if(bundle.containsKey("match_external")) {
				matchExternal = bundle.getBoolean("match_external");
			}

			if (bundle.containsKey("listParam")) {
				ArrayList<EventParticipant> listParam = bundle.getParcelableArrayList("listParam");
				if (listParam != null && listParam.size() > 0) {
					addParticipants(listParam);
				}
			}
		}

		// Set after seeding, so the count includes preselected chips.
		binding.totalParticipant.setText(maxParticipants > 0 ?
          selectedParticipants.size() + "/" + maxParticipants + " " + getString(R.string.participants) :
				selectedParticipants.size() + " " + getString(R.string.participants));

		binding.searchEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				//check if text is available

				if (s.length() > 0) {
					binding.searchEditText.setHint("");
				} else {
					binding.searchEditText.setHint(R.string.collaboration_search_participants);
				}

				// Any non-empty text starts a search. Clearing the box only restores the hint and
				// leaves the last results in place.
				if (s.length() >= 1) {
					searchParticipants(s.toString());
				}
			}
		});

		binding.searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Go tries to accept the trimmed text as a typed phone number or email; any other
				// action keeps the default handling.
				if(actionId == EditorInfo.IME_ACTION_GO) {
					addTypedContact(binding.searchEditText.getText().toString().trim());
					return true;
				}
				return false;
			}
		});

		binding.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// LinkedHashMap values come back in selection order.
				ArrayList<EventParticipant> list = new ArrayList<>(selectedParticipants.values());
				Intent intent = new Intent();
				intent.putParcelableArrayListExtra("listParam", list);
				// With no target fragment, the selection is not delivered anywhere and the dialog
				// simply closes.
				if (getTargetFragment() != null) {
					getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
				}
				dismiss();
				return false;
			}
		});

		binding.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		updateDoneIcon();
		return binding.getRoot();
	}

	private EventParticipant toEventParticipant(Participant participant) {
		EventParticipant chip = new EventParticipant();

		chip.setId(TextUtils.isEmpty(participant.getId()) ? null : participant.getId());
		chip.setFirstName(participant.getFirstName());
		chip.setLastName(participant.getLastName());
		chip.setEmail(participant.getEmail());
		chip.setBusinessPhone(participant.getBusinessPhone());
		// A participant with only a business phone gets it as the mobile phone too: business
		// 5551234 with an empty mobile yields mobile 5551234.
		chip.setMobilePhone(TextUtils.isEmpty(participant.getMobilePhone()) ?
				participant.getBusinessPhone() : participant.getMobilePhone());
		chip.setShowDetailsWithName(participant.isIncludeDetails());
		return chip;
	}

	/**
	 * Rebuilds the key from the chip's tagged EventParticipant with the same id-or-display-name
	 * rule used when it was added. This removes the matching entry before the chip view leaves the
	 * group.
	 */
	private void onChipCloseClicked(Chip chip, View chipView) {
		if(chip.getTag() != null) {
			EventParticipant contact = (EventParticipant) chip.getTag();
			String key;
			if (!TextUtils.isEmpty(contact.getId())) {
				key = contact.getId();
			} else {
				key = contact.getDisplayName();
			}
			selectedParticipants.remove(key);
			binding.totalParticipant.setText(maxParticipants > 0 ?
					selectedParticipants.size() + "/" + maxParticipants + " " + getString(R.string.participants) :
					selectedParticipants.size() + " " + getString(R.string.participants));

			binding.chipGroup.removeView(chipView);
		}
	}

	private void addChip(EventParticipant chip, boolean closeable) {
		if(selectedParticipants.size() > 0) {
			binding.scrollChipGroupFrame.setVisibility(View.VISIBLE);
		} else {
			binding.scrollChipGroupFrame.setVisibility(View.GONE);
		}
		// Each chip is inflated without a parent and then added to the group. It carries its
		// EventParticipant as the tag that onChipCloseClicked reads.
		final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    final Chip chipView = (Chip) inflater.inflate(R.layout.chips, null);
		chipView.setText(chip.getDisplayName());
		chipView.setCloseIconVisible(closeable);
		chipView.setClickable(closeable);
		chipView.setCheckable(false);
    chipView.setTag(chip);
    binding.chipGroup.addView(chipView);
    if (closeable) {
      chipView.setOnCloseIconClickListener((View v) -> onChipCloseClicked(chipView, v));
    }

    // Posting defers the scroll to a later UI-thread pass, so the scroll to the bottom includes
    // the new chip.
    binding.scrollChipGroupFrame.post(new Runnable() {
			@Override
			public void run() { binding.scrollChipGroupFrame.fullScroll(ScrollView.FOCUS_DOWN); }
		});
	}

	private void updateDoneIcon() {
		Menu menu = binding.toolbar.getMenu();
		if(menu != null) {
			MenuItem item = menu.findItem(R.id.rp_picker_done_item);
			if(item != null) {
					// Alpha 255 draws the done icon fully opaque.
					item.getIcon().setAlpha(255);
			}
		}
	}

	/**
	 * Seeds chips from the incoming listParam. Entries with a name but no id are marked to show
	 * details with the name, and each entry is stored under the usual id-or-display-name key.
	 */
	private void addParticipants(ArrayList<EventParticipant> list) {
		if(list.size() > 0) {
			binding.scrollChipGroupFrame.setVisibility(View.VISIBLE);
		} else {
			binding.scrollChipGroupFrame.setVisibility(View.GONE);
		}
		for(EventParticipant con: list) {
			con.setShowDetailsWithName(EventParticipant.hasNameButNoId(con));
			String key;

			if (!TextUtils.isEmpty(con.getId())) {
				key = con.getId();
			} else {
				key = con.getDisplayName();
			}

			selectedParticipants.put(key, con);
			addChip(con, !isMeetStart);
		}
	}

	/**
	 * Typed text is accepted only when matchExternal is true and the whole text matches a pattern,
	 * with the phone pattern tried first.
	 */
	private void addTypedContact(String text) {
		//Test whether the entered text is a valid phone number or email
		Matcher phoneMatcher = PHONE_PATTERN.matcher(text);
		Matcher emailMatcher = EMAIL_PATTERN.matcher(text);
		Participant contact = new Participant();

		// For example, "+1 (555) 123-4567" matches as "+1 ", "(555) " and "123-4567", and "42"
		// matches the bare two- or three-digit form. The number is stored with its formatting
		// stripped, and the raw text becomes the first name.
		if(phoneMatcher.matches() && matchExternal) {
			contact.setMobilePhone(AppUtils.stripPhoneFormatting(text));
			contact.setFirstName(text);
		} else if(emailMatcher.matches() && matchExternal) {
			contact.setEmail(text);
			contact.setFirstName(text);
		} else {
			// Anything else is ignored, and the text stays in the box.
			return;
		}
		String key;

		if (!TextUtils.isEmpty(contact.getId())) {
			key = contact.getId();
		} else {
			key = contact.getDisplayName();
		}

		// Unlike a pick from the list, a typed entry is checked here both for duplicates and
		// against the limit.
		if (selectedParticipants.get(key) == null
				&& (maxParticipants == 0 || selectedParticipants.size() < maxParticipants)) {
			EventParticipant chip = toEventParticipant(contact);

			// The key is recomputed from the EventParticipant, because that object is what gets
			// stored and what onChipCloseClicked later derives its key from.
			if (!TextUtils.isEmpty(chip.getId())) {
				key = chip.getId();
			} else {
				key = chip.getDisplayName();
			}

			selectedParticipants.put(key, chip);
			addChip(chip, true);
			binding.totalParticipant.setText(maxParticipants > 0 ?
					selectedParticipants.size() + "/" + maxParticipants + " " + getString(R.string.participants) :
					selectedParticipants.size() + " " + getString(R.string.participants));
			// Text is cleared only when a new chip was added. A duplicate, or an entry past the
			// limit, leaves the typed text in place.
			binding.searchEditText.setText("");
		}
	}

	private void searchParticipants(final String query) {
		if(TextUtils.isEmpty(query)){
			return;
		}

		// When hasActiveObservers() is true the observer is removed first, so participantsObserver is attached once
		// before each filter run.
		if(viewModel.getParticipants().hasActiveObservers()) {
			viewModel.getParticipants().removeObserver(participantsObserver);
		}

		viewModel.getParticipants().observe(this, participantsObserver);
		// The filter runs performFiltering, including the blocking server search, on a worker
		// thread, and publishResults then runs on the UI thread.
		adapter.getFilter().filter(query);
	}
}
