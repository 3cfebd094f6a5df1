/*
 * Shows a dialog-style form for creating one private contact and saves it through ContactsManager
 * when the toolbar's menu item is tapped. onCreateView inflates the shell and wires the toolbar,
 * onViewCreated builds the `contact` model from the arguments bundle and fills `contentLayout`
 * with views, and onStart may then warn about contacts permission. Those steps run in that order,
 * so `contact` exists before onStart or any toolbar tap reads it. Every input view writes straight
 * into `contact` (a JSONObject for each phone number) on each change, so saving only serializes
 * its current state.
 */
package app.diversion.ui;

import app.permission.PermissionsHandler;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import app.call.ui.UiUtils;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;

import java.util.ArrayList;
import java.util.List;

import contactsync.PrivateContact;
import contactsync.PrivateContact.PhoneNumberType;

import org.json.JSONException;
import org.json.JSONObject;

public class AddLocalContactFragment extends ActionBarDialogFragment {

	/**
	 * Preferred-number radio buttons from every phone row. They sit in separate row layouts rather
	 * than one RadioGroup, so the click handlers walk this list to keep a single one checked.
	 */
	List<RadioButton> phoneRadioButtons;
	/**
	 * The model being edited. It is created in onViewCreated, from a lookup key or empty, and each
	 * field and phone row writes into it directly.
	 */
	private PrivateContact contact;
	/**
	 * Container for every generated form view. The add-number button must stay its last child,
	 * because new phone rows are inserted just before it.
	 */
	private LinearLayout contentLayout;
	private Toolbar toolbar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables option-menu callbacks for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.local_contact_details_add, container, false);
		// Form views are added here later in onViewCreated, after onCreateView has returned the
		// root.
		contentLayout = (LinearLayout) v.findViewById(com.canhub.cropper.R.id.content);
		toolbar = v.findViewById(R.id.toolbar);
		toolbar.setTitle(R.string.add_local_contact_title);
		updateDoneIcon();
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// A null or empty first name blocks saving. Editing the first-name field stores a
				// string, possibly empty, and an empty one is refused.
				if(!TextUtils.isEmpty(contact.firstName)) {
					EvrizoApplication app = EvrizoApplication.getInstance();
					// Serializes the whole model at this moment, including phone entries whose
					// number is still an empty string.
					ContactsManager.addPrivateContact(app, contact.toJson());
					if(getTargetFragment() != null) {
						// Reports completion to the caller with result code 0 and an empty Intent.
						// The caller's request code travels with it, and no contact data is passed
						// back.
						getTargetFragment().onActivityResult(getTargetRequestCode(), 0, new Intent());
					}

					dismiss();
				}
				else {
					EvrizoAlertsManager.getInstance().toastResource(R.string.please_add_a_name, Toast.LENGTH_SHORT);
				}
				// Returns false whether or not the contact was saved.
				return false;
			}
		});

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		return v;
	}

	/**
	 * Sets the done item's icon to full opacity (alpha 255) when both the menu and that item
	 * exist. A missing menu or item is skipped quietly.
	 */
	private void updateDoneIcon() {
		Menu menu = toolbar.getMenu();
		if(menu != null) {
			MenuItem item = menu.findItem(R.id.rp_picker_done_item);
			if(item != null) {
				Drawable d = item.getIcon();
				d.setAlpha(255);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// When the fragment is not shown as a dialog, there is no window to animate, and the
		// permission warning is skipped as well.
		if(getDialog() == null) {
			return;
		}

		getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_fade);

		// The warning is only considered when a non-empty lookup key was passed, which is the case
		// where `contact` was loaded from an existing contact.
		if(getArguments().containsKey("lookup") && !TextUtils.isEmpty(getArguments().getString("lookup"))) {
			showContactPermissionDialog();
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The contact-type spinner row comes first in the form, above all text fields.
		RelativeLayout typeLayout = (RelativeLayout)LayoutInflater.from(getActivity()).inflate(R.layout.addedit_privatecontact_type, null);
		final Spinner typeSpinner = (Spinner) typeLayout.findViewById(R.id.type_spinner);
		ContactType arr[];
		// With the status feature off, only NORMAL and FAVORITE are offered. Their ordinals, 0 and
		// 1, still equal their spinner positions, which the ordinal-based setSelection calls below
		// depend on.
		if(!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureContactStatus, false)) {
			List<ContactType> types = new ArrayList<ContactType>();
			types.add(ContactType.NORMAL);
			types.add(ContactType.FAVORITE);
			arr = new ContactType[types.size()];
			types.toArray(arr);
		}
		else {
			arr = ContactType.values();
		}

		typeSpinner.setAdapter(new ContactTypeAdapter(getActivity(), android.R.layout.simple_dropdown_item_1line, arr));
		contentLayout.addView(typeLayout);

		typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The position is mapped back through the adapter's own items, so this works with
				// either array built above.
				ContactType item = (ContactType) typeSpinner.getItemAtPosition(position);
				switch(item) {
					// BLOCKED and VIP set only the status and leave `favorite` as it was. FAVORITE
					// and NORMAL clear the status and set the flag.
					case BLOCKED:
						contact.status = ContactsManager.ContactStatus.BLOCKED.name();
						break;
					case FAVORITE:
						contact.status = null;
						contact.favorite = true;
						break;
					case NORMAL:
						contact.status = null;
						contact.favorite = false;
						break;
					case VIP:
						contact.status = ContactsManager.ContactStatus.VIP.name();
						break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		// With a lookup key, fields are prefilled from the existing contact. The optional
		// "lookupUri" string is parsed into the photo Uri, or null when absent.
		if(getArguments().containsKey("lookup") && !TextUtils.isEmpty(getArguments().getString("lookup"))) {
			String photoUri = null;
			if(getArguments().getString("lookupUri", null) != null) {
				photoUri = getArguments().getString("lookupUri", null);
			}
			contact = new PrivateContact(getActivity(), getArguments().getString("lookup"), photoUri != null ? Uri.parse(photoUri) : null);
			// An explicit type argument takes priority over the loaded contact's own favorite
			// flag.
			if(getArguments().containsKey("private_contact_type")) {

				ContactType fromString = ContactType.getFromString(getArguments().getString("private_contact_type"));
				// Guards against a type that the reduced list lacks. For example, VIP has ordinal
				// 2 but the reduced spinner has 2 items, so no selection is made and the spinner
				// keeps its first item.
				if(fromString.ordinal() < typeSpinner.getCount()) {
					typeSpinner.setSelection(fromString.ordinal());
				}
			}
			else if(contact.favorite) {
				typeSpinner.setSelection(ContactType.FAVORITE.ordinal());
			}
			else {
				// Neither a type argument nor a favorite flag: NORMAL is shown.
				typeSpinner.setSelection(ContactType.NORMAL.ordinal());
			}
		}
		else {
			// Without a lookup key, the contact starts empty. The type argument may be absent, and
			// getFromString then yields NORMAL.
			contact = new PrivateContact();
			ContactType fromString = ContactType.getFromString(getArguments().getString("private_contact_type"));
			if(fromString.ordinal() < typeSpinner.getCount()) {
				typeSpinner.setSelection(fromString.ordinal());
			}
			// Only an explicit NORMAL clears `favorite`. FAVORITE, VIP and BLOCKED all start with
			// it set.
			switch(fromString) {
				case FAVORITE:
					contact.favorite = true;
					break;
				case NORMAL:
					contact.favorite = false;
					break;
				default:
					contact.favorite = true;
					break;
			}
		}

		// A number passed in arguments becomes the first phone entry, with formatting stripped and
		// an empty type. This runs before the phone rows are built, so it appears as a row. A
		// JSONException here is ignored and the entry is skipped.
		if(getArguments().containsKey("number")) {
			try {
				JSONObject n = new JSONObject();
				n.putOpt("phoneNumber", AppUtils.stripPhoneFormatting(getArguments().getString("number")));
				n.putOpt("type", "");
				contact.phoneNumbers.add(n);
			}
			catch(JSONException e) {
			}
		}

		TextView contactInfoTitle = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.section_header_layout, null);
		contactInfoTitle.setText(getString(R.string.add_local_contact_section_header_contact_information));
		contentLayout.addView(contactInfoTitle);
		// Each text field below follows the same pattern: it is filled from the model, and every
		// edit writes the full text back into the matching `contact` field. Clearing a field
		// therefore stores an empty string, not null.
		EditText firstName = new EditText(getActivity());
		firstName.setBackgroundColor(Color.TRANSPARENT);
		firstName.setText(contact.firstName);
		firstName.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
		firstName.setSingleLine(true);
		firstName.setHint(getString(R.string.add_local_contact_first_name));
		firstName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.firstName = s.toString();
			}
		});

		EditText lastName = new EditText(getActivity());
		lastName.setText(contact.lastName);
		lastName.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
		lastName.setBackgroundColor(Color.TRANSPARENT);
		lastName.setSingleLine(true);
		lastName.setHint(getString(R.string.add_local_contact_last_name));
		lastName.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.lastName = s.toString();
			}
		});
		EditText organisation = new EditText(getActivity());
		organisation.setText(contact.organisation);
		organisation.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
		organisation.setBackgroundColor(Color.TRANSPARENT);
		organisation.setSingleLine(true);
		organisation.setHint(getString(R.string.add_local_contact_organisation));
		organisation.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.organisation = s.toString();
			}
		});

		EditText department = new EditText(getActivity());
		department.setText(contact.department);
		department.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
		department.setBackgroundColor(Color.TRANSPARENT);
		department.setSingleLine(true);
		department.setHint(getString(R.string.add_local_contact_department));
		department.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.department = s.toString();
			}
		});
		EditText email = new EditText(getActivity());
		email.setHint(getString(R.string.detail_email_title));
		email.setBackgroundColor(Color.TRANSPARENT);
		email.setSingleLine(true);
		email.setHint(getString(R.string.detail_email_title));
		email.setText(contact.email);
		email.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
		email.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.email = s.toString();
			}
		});

		// Order of addView calls sets the on-screen order: name, organisation, department, email,
		// then the address section and the phone section.
		contentLayout.addView(firstName);
		contentLayout.addView(lastName);
		contentLayout.addView(organisation);
		contentLayout.addView(department);
		contentLayout.addView(email);

		TextView addressTitle = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.section_header_layout, null);
		addressTitle.setText(getString(R.string.add_local_contact_section_header_address));
		contentLayout.addView(addressTitle);

		EditText streetEditText = new EditText(getActivity());
		streetEditText.setHint(getString(R.string.add_local_contact_street));
		streetEditText.setBackgroundColor(Color.TRANSPARENT);
		streetEditText.setSingleLine(true);
		streetEditText.setText(contact.street);
		streetEditText.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
		streetEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.street = s.toString();
			}
		});

		contentLayout.addView(streetEditText);

		EditText postalCode = new EditText(getActivity());
		postalCode.setHint(getString(R.string.add_local_contact_postal_code));
		postalCode.setBackgroundColor(Color.TRANSPARENT);
		postalCode.setSingleLine(true);
		postalCode.setText(contact.postalCode);
		postalCode.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
		postalCode.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.postalCode = s.toString();
			}
		});

		contentLayout.addView(postalCode);

		EditText city = new EditText(getActivity());
		city.setHint(getString(R.string.add_local_contact_city));
		city.setBackgroundColor(Color.TRANSPARENT);
		city.setSingleLine(true);
		city.setText(contact.city);
		city.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
		city.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.city = s.toString();
			}
		});

		contentLayout.addView(city);

		EditText country = new EditText(getActivity());
		country.setHint(getString(R.string.add_local_contact_country));
		country.setBackgroundColor(Color.TRANSPARENT);
		country.setSingleLine(true);
		country.setText(contact.country);
		country.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
		country.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				contact.country = s.toString();
			}
		});

		contentLayout.addView(country);

		TextView phoneTitle = (TextView)LayoutInflater.from(getActivity()).inflate(R.layout.section_header_layout, null);
		phoneTitle.setText(getString(R.string.add_local_contact_section_header_numbers));
		contentLayout.addView(phoneTitle);

		// Rebuilt on every onViewCreated, so it only holds buttons from the rows built in this
		// pass and from rows added later.
		phoneRadioButtons = new ArrayList<RadioButton>();

		if(contact.phoneNumbers.size() > 0) {
			// One row is built for each existing phone entry. Each row's listeners capture their
			// own JSONObject, so edits go to that entry only.
			for(final JSONObject phone : contact.phoneNumbers) {
				try {
					// A phone object missing "phoneNumber" or "type" throws in this block. The
					// catch below then skips adding that row, although the entry stays in
					// `contact.phoneNumbers`.
					View row = LayoutInflater.from(getActivity()).inflate(R.layout.addedit_privatecontact_phonenumber_row, null);
					((EditText) row.findViewById(R.id.number)).setText(AppUtils.stripPhoneFormatting(phone.getString("phoneNumber")));
					((EditText) row.findViewById(R.id.number)).setTextAppearance(R.style.EvrizoTextAppearancePrimary);
					((EditText) row.findViewById(R.id.number)).addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// An empty field is stored as "" without stripping. Otherwise the
							// stripped text is stored.
							String newValue = s.toString();
							if(!TextUtils.isEmpty(newValue)) {
								newValue = AppUtils.stripPhoneFormatting(s.toString());
								// If stripping changed the text, setText re-enters this watcher
								// with the stripped value. The equality check ends that re-entry
								// once the text is already stripped, and the cursor is moved to
								// the end because setText resets it.
								if(!TextUtils.equals(newValue, s)) {
									((EditText) row.findViewById(R.id.number)).setText(newValue);
									((EditText) row.findViewById(R.id.number)).setSelection(newValue.length());
								}
							}

							try {
								phone.put("phoneNumber", newValue);
							}
							catch(JSONException e) {
								e.printStackTrace();
							}
						}

					});
					// The adapter holds PhoneNumberType.values() in order, so a spinner position
					// indexes that same array when the choice is stored.
					Spinner spinner = (Spinner) row.findViewById(R.id.type_spinner);
					spinner.setAdapter(new PhoneNumberTypeAdapter(getActivity(), android.R.layout.simple_spinner_item, PhoneNumberType.values()));
					spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try {
								phone.put("type", PhoneNumberType.values()[position].name());
							}
							catch(JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

					// Selects the row's stored type by name. An empty or unknown type matches
					// nothing, and the spinner stays on its first item.
					for (int i = 0; i < PhoneNumberType.values().length; i++) {
						if (PhoneNumberType.values()[i].name().equals(phone.getString("type"))) {
							spinner.setSelection(i, true);
						}
					}

					// Removes this row's JSONObject from the model and its view from the form.
					row.findViewById(R.id.remove_number).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							contact.phoneNumbers.remove(phone);
							contentLayout.removeView(row);
						}
					});

					// Applied before the change listener below is attached, so this initial state
					// is not written back into `phone`. Entries without the key leave the button
					// unchecked.
					if(phone.has("preferredNumber")) {
						if(phone.getBoolean("preferredNumber")) {
							((RadioButton) row.findViewById(R.id.prefered_number_radio_button)).setChecked(true);
						}
						else {
							((RadioButton) row.findViewById(R.id.prefered_number_radio_button)).setChecked(false);
						}
					}

					phoneRadioButtons.add((RadioButton) row.findViewById(R.id.prefered_number_radio_button));

					row.findViewById(R.id.prefered_number_radio_button).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Unchecks every preferred button, including this one, then rechecks
							// the clicked one. Each change runs the checked-change listeners,
							// which update "preferredNumber" on each affected entry.
							for(RadioButton rb : phoneRadioButtons) {
								rb.setChecked(false);
							}
							((RadioButton)v).setChecked(true);
						}
					});

					((RadioButton) row.findViewById(R.id.prefered_number_radio_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							try {
								// Keeps the entry's "preferredNumber" in step with its button. A
								// JSONException is ignored.
								phone.put("preferredNumber", isChecked);
							}
							catch(JSONException e) {
							}
						}
					});

					contentLayout.addView(row);
				}
				catch(JSONException e) {
					e.printStackTrace();
				}
			}
		}

		// Created last so it stays the final child of contentLayout. New rows are inserted just
		// before it.
		Button add = new Button(getActivity());
		add.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navbar_plus, 0, 0, 0);
		add.setText(R.string.add_phone_number);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// A new entry starts with an empty number and type and goes into the model at
					// once. Saving before typing anything keeps it as an empty entry.
					final JSONObject n = new JSONObject();
					n.putOpt("phoneNumber", "");
					n.putOpt("type", "");
					contact.phoneNumbers.add(n);

					// The new row repeats the existing-row wiring, except that it starts blank and
					// has no initial type or preferred state to restore.
					final View row1 = LayoutInflater.from(getActivity()).inflate(R.layout.addedit_privatecontact_phonenumber_row, null);
					((EditText) row1.findViewById(R.id.number)).setTextAppearance(R.style.EvrizoTextAppearancePrimary);
					((EditText) row1.findViewById(R.id.number)).addTextChangedListener(new TextWatcher() {
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
						}

						@Override
						public void afterTextChanged(Editable s) {
							// Same strip-and-restore handling as for existing rows: the second
							// pass through the watcher finds no change and stops.
							String newValue = s.toString();
							if(!TextUtils.isEmpty(newValue)) {
								newValue = AppUtils.stripPhoneFormatting(s.toString());
								if(!TextUtils.equals(newValue, s)) {
									((EditText) row1.findViewById(R.id.number)).setText(newValue);
									((EditText) row1.findViewById(R.id.number)).setSelection(newValue.length());
								}
							}

							try {
								n.put("phoneNumber", newValue);
							}
							catch(JSONException e) {
								e.printStackTrace();
							}
						}

					});

					Spinner spinner1 = (Spinner) row1.findViewById(R.id.type_spinner);
					spinner1.setAdapter(new PhoneNumberTypeAdapter(getActivity(), android.R.layout.simple_spinner_item, PhoneNumberType.values()));
					spinner1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
							try {
								// The position maps onto PhoneNumberType.values(), the same array
								// this row's adapter was given.
								n.put("type", PhoneNumberType.values()[position].name());
							}
							catch(JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

					((ImageButton) row1.findViewById(R.id.remove_number)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							contact.phoneNumbers.remove(n);
							contentLayout.removeView(row1);
						}
					});

					// Registered so that clicking any other row's button also unchecks this one.
					phoneRadioButtons.add((RadioButton) row1.findViewById(R.id.prefered_number_radio_button));

					((RadioButton) row1.findViewById(R.id.prefered_number_radio_button)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							for(RadioButton rb : phoneRadioButtons) {
								rb.setChecked(false);
							}

							((RadioButton)v).setChecked(true);
						}
					});

					((RadioButton) row1.findViewById(R.id.prefered_number_radio_button)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							try {
								n.put("preferredNumber", isChecked);
							}
							catch(JSONException e) {
							}
						}
					});

					// Insert above the "add phone number" button, which is the last child
					contentLayout.addView(row1, contentLayout.getChildCount() - 1);
					((EditText) row1.findViewById(R.id.number)).requestFocus();
				}
				catch(JSONException e) {
				}
			}
		});

		// Added after every section, so the getChildCount() - 1 index in the click handler points
		// at this button.
		contentLayout.addView(add);
	}

    /**
     * Shows an information-only alert when contacts permission is missing and the looked-up
     * contact came back with no first name and no phone numbers. That condition suggests the
     * lookup could not read the contact.
     */
    private void showContactPermissionDialog() {
        if(!PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
            if(TextUtils.isEmpty(contact.firstName) && contact.phoneNumbers.size() <= 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
                builder.setCancelable(true);

                builder.setMessage(R.string.contact_permission_dialog_message);
                builder.setTitle(R.string.contacts_permission);
                // A null listener leaves OK with the dialog's default behavior of closing it.
                builder.setPositiveButton(R.string.button_ok, null);

                builder.show();
            }
        }
    }

	/**
	 * Spinner choices for the contact's type. Declaration order matters, because ordinals are used
	 * as spinner positions.
	 */
	public static enum ContactType {
		NORMAL, FAVORITE, VIP, BLOCKED;

		/**
		 * Case-insensitive match on the constant name. Null or unrecognized input falls back to
		 * NORMAL; for example, "vip" gives VIP and "unknown" gives NORMAL.
		 */
		public static ContactType getFromString(String s) {
			if(NORMAL.name().equalsIgnoreCase(s)) {
				return NORMAL;
			}
			else if(FAVORITE.name().equalsIgnoreCase(s)) {
				return FAVORITE;
			}
			else if(BLOCKED.name().equalsIgnoreCase(s)) {
				return BLOCKED;
			}
			else if(VIP.name().equalsIgnoreCase(s)) {
				return VIP;
			}
			else {
				return NORMAL;
			}
		}

		/**
		 * Uses the `type` argument rather than `this`. The instance-only overload below passes
		 * itself.
		 */
		public String getLabel(Context context, ContactType type) {
			switch(type) {
				case BLOCKED:
					return context.getString(R.string.add_local_contact_blocked);
				case FAVORITE:
					return context.getString(R.string.add_local_contact_favorite);
				case NORMAL:
					return context.getString(R.string.add_local_contact_contact);
				case VIP:
					return context.getString(R.string.add_local_contact_vip);
			}

			// Reached for none of the four constants. It is there because Java does not treat a
			// switch statement over an enum as exhaustive.
			return "";
		}

		public String getLabel(Context context) {
			return getLabel(context, this);
		}
	}

	/**
	 * Renders the type spinner's closed and drop-down views identically: a localized label with a
	 * per-type icon tinted in the accent color. The layout id given to the constructor goes only
	 * to ArrayAdapter, since both views are built here.
	 */
	private class ContactTypeAdapter extends ArrayAdapter<ContactType> {
		public ContactTypeAdapter(Context context, int textViewResourceId, ContactType[] objects) {
			super(context, textViewResourceId, objects);
		}

		@SuppressLint("ResourceType")
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Reuses a recycled view when one is given. The inflated layout must contain a
			// TextView with id android.R.id.text1.
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);
			}

			TextView t = (TextView) convertView.findViewById(android.R.id.text1);
			t.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
			t.setText(getItem(position).getLabel(getContext()));

			// Each case replaces the icon, so a recycled view never keeps the previous type's
			// icon.
			switch(getItem(position)) {
				case BLOCKED:
					t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navbar_block, 0, 0, 0);
					break;
				case FAVORITE:
					t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navbar_star, 0, 0, 0);
					break;
				case NORMAL:
					t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navbar_star_hollow, 0, 0, 0);
					break;
				case VIP:
					t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navbar_heart, 0, 0, 0);
					break;
			}
            // Tinting runs after the icon is set, because it acts on the compound drawables
            // currently on the view.
            UiUtils.tintCompoundDrawables(t, R.color.accent_color);

			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);
			}

			TextView t = (TextView) convertView.findViewById(android.R.id.text1);
			t.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
			t.setText(getItem(position).getLabel(getContext()));

			switch(getItem(position)) {
				case BLOCKED:
					t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navbar_block, 0, 0, 0);
					break;
				case FAVORITE:
					t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navbar_star, 0, 0, 0);
					break;
				case NORMAL:
					t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navbar_star_hollow, 0, 0, 0);
					break;
				case VIP:
					t.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_navbar_heart, 0, 0, 0);
					break;
			}
            UiUtils.tintCompoundDrawables(t, R.color.accent_color);

			return convertView;
		}
	}

	/**
	 * Same rendering as ContactTypeAdapter, but with no icons. Labels come from
	 * PhoneNumberType.getLabel.
	 */
	private class PhoneNumberTypeAdapter extends ArrayAdapter<PhoneNumberType> {
		public PhoneNumberTypeAdapter(Context context, int textViewResourceId, PhoneNumberType[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			// Both overrides inflate the same item layout, so the closed spinner and its drop-down
			// rows look alike.
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);
			}

			TextView t = (TextView) convertView.findViewById(android.R.id.text1);
			t.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
			t.setText(getItem(position).getLabel(getContext()));

			return convertView;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.private_contact_type_spinner_item, null);
			}

			TextView t = (TextView) convertView.findViewById(android.R.id.text1);
			t.setTextAppearance(R.style.EvrizoTextAppearancePrimary);
			t.setText(getItem(position).getLabel(getContext()));

			return convertView;
		}
	}
}
