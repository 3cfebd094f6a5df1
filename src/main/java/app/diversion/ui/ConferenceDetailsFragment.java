/*
 * Shows one conference's details from the fragment arguments and lets the user join it by
 * callback, open a web meeting, or open its linked chat. onCreateView inflates the layout, stores
 * the content view in a static field and binds the arguments' conference. The edit dialog is
 * opened from the options menu with this fragment as target and request code 1000. When it returns
 * an edited conference, onActivityResult saves it and rebinds that same static view. Web meeting
 * joins use the conference's meet id when present, or fetch one first, and fall back to a dial-in
 * dialog when opening fails.
 */
package app.diversion.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.engine.sdk.conference.Participant;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.call.ui.DialInDialogHelper;
import app.chat.settings.BinderRepository;
import app.chat.settings.BelrazoHelper;
import logging.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public class ConferenceDetailsFragment extends BaseFragment implements View.OnClickListener {
	private AddConferenceFragment editFragment;
	private Conference conference;
	/**
	 * Static so the update callback in onActivityResult can reach the view through getContentView;
	 * it holds the content view of the most recently created instance.
	 */
	private static View contentView;

	static View getContentView() {
		return contentView;
	}

	private void joinConference() {
		// Joins through the conference service with AnswerPlaceAll; success only shows the
		// callback-in-progress toast and failure a short error toast.
		EvrizoApplication.getInstance().getMainController()
				.getEngine().getConferenceService().joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion<Void>() {
					@Override
					public void onSuccess(AsyncResult<Void> asyncResult) {
						EvrizoAlertsManager.getInstance().toastResource(R.string.callback_in_progress, Toast.LENGTH_LONG);
					}

					@Override
					public void onFailure(Throwable t) {
						EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_join_conference, Toast.LENGTH_SHORT);
					}
				});
	}

	/**
	 * Fills every detail view from the given conference and decides which buttons show. It runs
	 * both on creation and after an edit, so each branch sets its view explicitly and overwrites
	 * earlier values.
	 */
	private void bindConferenceDetails(View view, Conference conference) {
		TextView conferenceTitle = (TextView) view.findViewById(R.id.conference_title);
		TextView dialInNumbers = (TextView) view.findViewById(R.id.dial_in_numbers);
		TextView meetingId = (TextView) view.findViewById(R.id.meeting_id);
		TextView datetime = (TextView) view.findViewById(androidx.core.R.id.time);
		TextView reccurence = (TextView) view.findViewById(R.id.reccurance);
		TextView meetingOrganizer = (TextView) view.findViewById(R.id.meeting_organizer);
		TextView participants = (TextView) view.findViewById(R.id.meeting_participants);

		if (TextUtils.isEmpty(conference.getName())) {
			conferenceTitle.setText(getString(R.string.schedule_unnamed_event));
		} else {
			conferenceTitle.setText(conference.getName());
		}

		// Joins the numbers with newlines between them but none after the last: for numbers A and
		// B the counter reaches 1 then 2, so only A gets "\n", giving "A\nB".
		String dials = "";
		int dsCount = 0;
		for (String d : conference.getDialInNumbers()) {
			dsCount++;
			dials += d;
			if (dsCount < conference.getDialInNumbers().size()) {
				dials += "\n";
			}
		}
		dialInNumbers.setText(dials);
		// Shows the pincode followed by "#", but leaves the field blank whenever the conference id
		// is empty.
		if (TextUtils.isEmpty(conference.getId())) {
			meetingId.setText("");
		} else {
			meetingId.setText(conference.getPincode() + "#");
		}

		// Builds "date start - end" from the locale's date format and a 24-hour or 12-hour time
		// pattern chosen by the device setting; the end time is shown without its own date.
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.getActivity());
		String timeFormat;
		if (android.text.format.DateFormat.is24HourFormat(this.getActivity())) {
			timeFormat = "kk:mm";
		} else {
			timeFormat = "h:mm aa";
		}
		String date = dateFormat.format(conference.getStartTime()) + " ";
		date += android.text.format.DateFormat.format(timeFormat, conference.getStartTime()).toString();
		date += " - " + android.text.format.DateFormat.format(timeFormat, conference.getEndTime()).toString();
		datetime.setText(date);

		// A null frequency leaves the field blank, and Never shows the "none" string at half
		// opacity. The four known frequencies map to entries 1 to 4 of the meeting_recurrance
		// array; any other value falls back to the enum's toString.
		if (conference.getFrequency() != null) {
			if (conference.getFrequency() != Frequency.Never) {
				String[] recc = getResources().getStringArray(R.array.meeting_recurrance);
				String recS = conference.getFrequency().toString();
				if (conference.getFrequency() == Frequency.Daily) {
					recS = recc[1];
				} else if (conference.getFrequency() == Frequency.Weekly) {
					recS = recc[2];
				} else if (conference.getFrequency() == Frequency.Biweekly) {
					recS = recc[3];
				} else if (conference.getFrequency() == Frequency.Monthly) {
					recS = recc[4];
				}
				reccurence.setText(recS);
				reccurence.setAlpha(1f);
			} else {
				reccurence.setText(getString(R.string.none));
				reccurence.setAlpha(0.5f);
			}
		} else {
			reccurence.setText("");
		}

		if (conference.getOrganizer() != null) {
			meetingOrganizer.setText(conference.getOrganizer().getDisplayName());
		} else {
			meetingOrganizer.setText("");
		}
		String names = "";
		int count = 0;
		// Each participant is wrapped in the app's Participant type, whose isNewContact result
		// decides whether details are included before the display name is taken. Names are
		// newline-joined like the dial-in numbers.
		for (Participant p : conference.getParticipants()) {
			com.evrizo.mobile.android.conference.Participant pp = new com.evrizo.mobile.android.conference.Participant(p);
			pp.setIncludeDetails(com.evrizo.mobile.android.conference.Participant.isNewContact(pp));

			count++;
			names += pp.getDisplayName();
			if (count < conference.getParticipants().size()) {
				names += "\n";
			}
		}
		participants.setText(names);

		// Joining becomes possible ten minutes before the start time
		if (conference.getStartTime().getTime() - 10 * 60 * 1000 <= System.currentTimeMillis()) {
			// With collaboration on, the web meet button replaces the plain join button. Only the
			// start time is checked, so for a 10:00 start a button shows from 09:50 on and stays
			// after the end.
			if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)) {
				view.findViewById(R.id.web_meet_button).setVisibility(View.VISIBLE);
				view.findViewById(R.id.join_button).setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.join_button).setVisibility(View.VISIBLE);
				view.findViewById(R.id.web_meet_button).setVisibility(View.GONE);
			}

		} else {
			view.findViewById(R.id.join_button).setVisibility(View.GONE);
			view.findViewById(R.id.web_meet_button).setVisibility(View.GONE);
		}
		// Listeners are attached even while the buttons are hidden; onClick tells them apart by
		// view id.
		view.findViewById(R.id.join_button).setOnClickListener(this);
		view.findViewById(R.id.web_meet_button).setOnClickListener(this);
		// The binder button is hidden and its listener cleared first, so it shows and is clickable
		// only when the chat lookup finds a chat.
		view.findViewById(R.id.binder_button).setOnClickListener(null);
		view.findViewById(R.id.binder_button).setVisibility(View.GONE);
		// With collaboration on, a non-empty binder id shows the button only if the chat lookup
		// returns a chat. An empty id makes it INVISIBLE, keeping its layout space, while
		// collaboration off leaves it GONE.
		if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)) {
			if (!TextUtils.isEmpty(conference.getBinderId())) {
				if (BelrazoHelper.getInstance(EvrizoApplication.getInstance()).getChatById2(conference.getBinderId()) != null) {
					view.findViewById(R.id.binder_button).setVisibility(View.VISIBLE);
					view.findViewById(R.id.binder_button).setOnClickListener(this);
				}
			} else {
				view.findViewById(R.id.binder_button).setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Needs the hosting activity to be a MainFragmentActivity, since it is cast directly. On
	 * failure it offers the dial-in join dialog instead; success needs no action here.
	 */
	private void joinMeet(final String webMeeetId) {
		BelrazoHelper.getInstance(getActivity().getApplication()).openMeet(webMeeetId, conference, (MainFragmentActivity) getActivity(), new BelrazoHelper.MeetResultListener() {
			@Override
			public void onSuccess() {
			}

			@Override
			public void onFailure() {
				DialInDialogHelper.getInstance().showJoinDialog(getActivity(), conference);
			}
		});
	}

	/**
	 * Returns at once when detached, and the response callback checks the activity again because
	 * the fragment may detach while the request runs.
	 */
	public void requestMeetId() {
		if (getActivity() == null) {
			return;
		}

		BinderRepository.getInstance(EvrizoApplication.getInstance()).fetchWebMeet(conference.getId(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// A RESPONSE_ACCEPTED code shows a retry/cancel dialog whose retry calls this
					// method again; any other code reads data.meet_id and joins that meeting.
					if ("RESPONSE_ACCEPTED".equals(response.optString("code"))) {

						if (getActivity() != null) {
							AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
							builder.setMessage("fail").setCancelable(false)
									.setPositiveButton(getString(R.string.button_retry), new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int id) {
											requestMeetId();
										}
									}).setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							});
							builder.create().show();
						}
					} else if (getActivity() != null) {
						JSONObject data = response.getJSONObject("data");
						joinMeet(data.getString("meet_id"));
					}

				} catch (JSONException e) {
					// A missing data object or meet_id throws here and is only printed, so the tap
					// shows nothing to the user.
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				// Network errors are only logged; the user gets no feedback.
				Logger2.error("error", error.toString());

			}
		});

	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_FIRST_USER is 1, so result code 3 carries an edited conference to save, while
		// result code 1 pops this fragment off the back stack.
		if (requestCode == 1000 && resultCode == Activity.RESULT_FIRST_USER + 2) {
			final Conference editedConference = data.getParcelableExtra("Conference");
			EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().updateConference(editedConference, new AsyncCompletion<Conference>() {

				@Override
				public void onSuccess(AsyncResult<Conference> result) {
					// Only the views are rebound. The conference field keeps the instance taken
					// from the arguments, which the edit dialog changed in place. Once the details
					// were left (the phone turned while the dialog was open), there is nothing to
					// rebind.
					if (getActivity() != null) {
						bindConferenceDetails(getContentView(), editedConference);
					}
				}

				@Override
				public void onFailure(Throwable t) {
					EvrizoAlertsManager.getInstance().toastResource(R.string.could_not_update, Toast.LENGTH_SHORT);
				}
			});
		} else if (requestCode == 1000 && resultCode == Activity.RESULT_FIRST_USER && getFragmentManager() != null) {
			getFragmentManager().popBackStack();
		}
	}

	/**
	 * Passed to setTargetFragment so the edit dialog's results arrive in onActivityResult with
	 * this value.
	 */
	final int requestCode = 1000;

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.join_button) {
			joinConference();
		} else if (view.getId() == R.id.web_meet_button) {
			// With no meet id and web meet disallowed, it falls back to the callback join. An
			// existing meet id is opened directly; otherwise only the organizer fetches a new id,
			// and taps by other users do nothing.
			if (TextUtils.isEmpty(conference.getMeetId()) && !conference.getWebMeetAllowed()) {
				joinConference();
			} else {

				if (!TextUtils.isEmpty(conference.getMeetId())) {
					joinMeet(conference.getMeetId());
				} else if (conference.getOrganizer() != null && conference.getOrganizer().getId().equals(AppSettings.getInstance().getUserAddress())) {
					requestMeetId();
				}

			}
		} else if (view.getId() == R.id.binder_button) {
			BelrazoHelper.getInstance(getActivity().getApplication()).openChatById(conference.getBinderId(), (MainFragmentActivity) getActivity(), null);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu and onPrepareOptionsMenu are called for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.conference_details_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.conference_details_fragment2, container, false);
		// The arguments must be present, since getArguments() is dereferenced directly; without a
		// "Conference" entry nothing is bound.
		contentView = view.findViewById(com.canhub.cropper.R.id.content);

		if (getArguments().containsKey("Conference")) {
			conference = getArguments().getParcelable("Conference");
			Logger2.debug("Name : ", conference.getName());

			bindConferenceDetails(contentView, conference);
		}
		return view;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.edit) {
			// Puts the current conference under "Conference" and targets this fragment with
			// requestCode, so the dialog's result comes back to onActivityResult.
			editFragment = new AddConferenceFragment();
			Bundle bundle = new Bundle();
			editFragment.setArguments(bundle);
			if (conference instanceof Parcelable) {
				bundle.putParcelable("Conference", (Parcelable) conference);
			}

			editFragment.setArguments(bundle);
			editFragment.show(getFragmentManager().beginTransaction(), "add");
			editFragment.setTargetFragment(ConferenceDetailsFragment.this, requestCode);
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		// Reads the conference from the arguments, not the field. The first menu item shows only
		// when the user's address equals the organizer's id, and stays hidden when there is no
		// organizer.
		final Conference conference = getArguments().getParcelable("Conference");
		if (conference.getOrganizer() != null && AppSettings.getInstance().getUserAddress().equals(conference.getOrganizer().getId())) {
			menu.getItem(0).setVisible(true);
		} else {
			menu.getItem(0).setVisible(false);
		}
		super.onPrepareOptionsMenu(menu);
	}

}
