/*
 * Shows a dialog for picking an activity and entering a phone number for it, then reports the
 * choice to the target fragment. When an "activity" argument is given, it edits that one activity:
 * the spinner holds only it but is hidden behind a name label, and a delete button appears.
 * Otherwise the spinner lists the configured activities. As the user types, phone formatting is
 * stripped from the number and the done item is enabled only for a valid number. The contact
 * button opens a contact picker whose pick returns through onActivityResult with request code
 * 1000, filling the number field.
 */
package app.diversion.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.UserConfigManager;

import app.ui.binding.DiversionPickerBinding;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

/**
 * Dialog for choosing an activity and its diversion number. Results go to the target fragment's
 * onActivityResult: RESULT_OK on done, 1002 on delete and RESULT_CANCELED on back.
 */
public class DiversionPickerFragment extends ActionBarDialogFragment {

	/**
	 * Set in onCreateView and read by every listener and helper, so none of them may run before
	 * the view is created.
	 */
	private DiversionPickerBinding binding;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1000 is the one given to the contact picker in the contact button listener;
		// other codes are only passed to super.
		if (requestCode == 1000) {
			// The picker reports a chosen contact with result code 1 and the number in
			// "contact_number"; any other result leaves the field as it is.
			if (resultCode == 1 && data != null) {
				String number = data.getStringExtra("contact_number");
				if (number != null) {
					// Setting the text runs the number watcher, so the picked number is stripped
					// of formatting and the done item is updated.
					binding.numberEdit.setText(number);
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		binding = DiversionPickerBinding.inflate(inflater, container, false);

		binding.toolbarLayout.toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {

			// pressed done
			@Override
			public boolean onMenuItemClick(MenuItem item) {

				// Only the done item acts; returning false for every item lets any other menu
				// handling still run.
				if (item.getItemId() ==
						R.id.rp_picker_done_item) {

					// In edit mode the adapter holds just the edited activity, so the hidden
					// spinner still returns it here.
					UserActivity a = (UserActivity)
							binding.activitySpinner.getSelectedItem();
					if (a != null) {

						// An empty field stores null rather than an empty string, the same value
						// the delete button stores.
						if (TextUtils.isEmpty(binding.numberEdit.getText())) {
							a.setActivityText(null);
						} else {
							a.setActivityText(binding.numberEdit.getText().toString());
						}

						Intent intent = new Intent();
						intent.putExtra("activity", a);

						if (getTargetFragment() != null) {
							getTargetFragment().onActivityResult(
									getTargetRequestCode(), Activity.RESULT_OK, intent);
						}
					}
					// The dialog closes even when nothing is selected, in which case no result is
					// sent.
					dismiss();
				}
				return false;
			}
		});

		// edit mode event
		if (getArguments() != null && getArguments().containsKey("activity")) {

			final UserActivity activity = getArguments().getParcelable("activity");

			// A one-item list makes the edited activity the spinner's only and selected entry, so
			// the done handler needs no special edit-mode path.
			List<UserActivity> al = new ArrayList<>();
			al.add(activity);
			ArrayAdapter<UserActivity> dataAdapter = new ActivityAdapter(getActivity(),
					android.R.layout.simple_spinner_item, al);
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			binding.activitySpinner.setAdapter(dataAdapter);
			// The spinner is hidden and the read-only name row shown instead, so the activity
			// cannot be changed while editing.
			binding.activitySpinner.setVisibility(View.GONE);
			binding.activityNameLayout.setVisibility(View.VISIBLE);

			// name
			bindActivity(activity);

			// number
			binding.numberEdit.setText(activity.getActivityText());

			// delete button
			binding.deleteButton.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Clearing the text before sending lets the receiver treat the
							// returned activity as having no diversion; result code 1002 marks it
							// as a delete.
							activity.setActivityText(null);
							Intent intent = new Intent();
							intent.putExtra("activity", activity);

							if (getTargetFragment() != null) {
								getTargetFragment().onActivityResult(
										getTargetRequestCode(), 1002, intent);
							}
							dismiss();
						}
					}
			);

			binding.deleteButton.setVisibility(View.VISIBLE);
			binding.deleteDivider.setVisibility(View.VISIBLE);

			// set title
			binding.toolbarLayout.toolbar.setTitle(R.string.edit_diversion);

		}
		else {

			// Create mode lists every activity from the config manager; with no arguments, the
			// adapter drops hidden ones.
			ArrayAdapter<UserActivity> dataAdapter = new ActivityAdapter(getActivity(),
					android.R.layout.simple_spinner_item, UserConfigManager.getInstance().getActivityList());
			dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			binding.activitySpinner.setAdapter(dataAdapter);

			binding.deleteButton.setVisibility(View.GONE);
			binding.deleteDivider.setVisibility(View.GONE);

			binding.toolbarLayout.toolbar.setTitle(R.string.create_diversion);
		}

		// Back navigation sends RESULT_CANCELED with an empty intent, so the receiver always gets
		// a result even when nothing was chosen.
		binding.toolbarLayout.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (getTargetFragment() != null) {
					getTargetFragment().onActivityResult(
							getTargetRequestCode(), Activity.RESULT_CANCELED, new Intent());
				}
				dismiss();
			}
		});

		binding.numberEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				if (!TextUtils.isEmpty(s)) {
					// Replacing the text runs this watcher again; on that pass the stripped text
					// equals the field, so the loop stops after one rewrite.
					String newText = AppUtils.stripPhoneFormatting(s.toString());
					if (!TextUtils.equals(newText, s)) {
						binding.numberEdit.setText(newText);
						// Moves the cursor to the end, because replacing the text would otherwise
						// reset its position.
						binding.numberEdit.setSelection(newText.length());
					}
				}

				updateDoneMenuItem();
			}
		});

		// The edit-mode number is set before the watcher is added, so this call sets the done
		// item's first state.
		updateDoneMenuItem();

		// contact button event
		binding.contactButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						ContactPickerDialog dialog = new ContactPickerDialog();
						dialog.show(getParentFragmentManager().beginTransaction(), "addEditFragment");
						// Code 1000 routes the contact picker's result back to this fragment's
						// onActivityResult.
						dialog.setTargetFragment(DiversionPickerFragment.this, 1000);

					}
				}
		);

		return binding.getRoot();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Enables done only for a number the app accepts as valid; the icon's alpha drops from 255 to
	 * 128, about half opacity, to show the disabled state.
	 */
	private void updateDoneMenuItem()
	{
		// Either the menu or the item can be missing, for example before the toolbar menu exists;
		// then nothing changes.
		Menu m = binding.toolbarLayout.toolbar.getMenu();
		if (m != null) {
			MenuItem doneItem = m.findItem(R.id.rp_picker_done_item);
			if (doneItem != null) {

				boolean enable = AppUtils.isValidPhoneNumber(binding.numberEdit.getText().toString());
				doneItem.getIcon().setAlpha(enable ? 255 : 128);
				doneItem.setEnabled(enable);
			}
		}
	}

	/**
	 * Spinner adapter that draws each activity with its name and a green or red presence icon,
	 * depending on whether the activity is enabled.
	 */
	public class ActivityAdapter extends ArrayAdapter<UserActivity> {

		public ActivityAdapter(Context context, int textViewResourceId, Collection<UserActivity> items) {
			// The base is built empty and filled with a copy of the items at the end, so the
			// adapter does not work directly on the caller's collection.
			super(context, textViewResourceId);

			// Hidden activities are dropped only when the fragment has no arguments, as in create
			// mode; in edit mode the single given activity is kept even if hidden.
			if (getArguments() == null) {

				// remove unnecessary entries
				List<UserActivity> remList = new ArrayList<>();
				for (UserActivity a : items) {
					if (a.isHidden()) {
						remList.add(a);
					}
				}
				for (int i = 0; i < remList.size(); i++) {
					items.remove(remList.get(i));
				}
			}

			addAll(new LinkedList<>(items));
		}

		// spinner dropdown list items
		@Override
		public View getDropDownView(int position, View convertView, ViewGroup parent) {
			UserActivity a = super.getItem(position);

			// The "NO_ACTIVITY_SET" entry always gets a freshly inflated row, because the code
			// below never sets its icon and a reused row could still show another activity's icon.
			if (a != null && (convertView == null || "NO_ACTIVITY_SET".equals(a.getId()))) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);
			}
			if (a != null) {
				TextView tv = ((TextView) convertView.findViewById(R.id.text1));
				tv.setText(a.getName());
			}
			if (a != null && !"NO_ACTIVITY_SET".equals(a.getId())) {
				CircleImageView iv = convertView.findViewById(R.id.image1);
				iv.setVisibility(View.VISIBLE);

				if (a.isEnabled()) {
					iv.setImageResource(R.drawable.ic_presence_green);
				} else {
					iv.setImageResource(R.drawable.ic_presence_red);
				}
			}

			// add padding
			int pddToDp = 10;
			// Converts 10 dp to pixels for the current screen; for example, a density of 2.0 gives
			// 20 px. This is applied to the left, top and bottom edges, and the right padding is
			// kept.
			Resources r = getContext().getResources();
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pddToDp,
					r.getDisplayMetrics());
			convertView.setPadding(px, px, convertView.getPaddingRight(), px);

			return convertView;
		}

		// spinner selected view
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// The selected view reuses the same row layout as the dropdown but hides the second
			// text line.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.spinner_custom_selected_layout, null);
			}

			UserActivity a = super.getItem(position);

			if (a != null) {

				TextView tv = ((TextView) convertView.findViewById(R.id.text1));
				tv.setText(a.getName());

				CircleImageView iv = convertView.findViewById(R.id.image1);
				iv.setVisibility(View.VISIBLE);

				if (a.isEnabled()) {
					iv.setImageResource(R.drawable.ic_presence_green);
				}
				else if (!a.isEnabled()) {
					iv.setImageResource(R.drawable.ic_presence_red);
				}
			}

			// hide secondary text view
			View v = convertView.findViewById(androidx.core.R.id.text2);
			v.setVisibility(View.GONE);
			return convertView;
		}
	}

	/**
	 * Fills the read-only name row used in edit mode; a null activity leaves it untouched.
	 */
	private void bindActivity(UserActivity a) {
		if (a != null) {
			binding.activityName.setText(a.getName());
			if (a.isEnabled()) {
				binding.activityPresenceIcon.setImageResource(R.drawable.ic_presence_green);
			}
			else if (!a.isEnabled()) {
				binding.activityPresenceIcon.setImageResource(R.drawable.ic_presence_red);
			}
		}
	}
}
