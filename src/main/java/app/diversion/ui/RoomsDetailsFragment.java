/*
 * Shows the conferences of one binder, whose id comes from the fragment arguments, as a list in
 * which each new start day gets a date header row. The inner adapter fetches all conferences from
 * the engine's conference service and keeps those whose binder id matches. Between them it inserts
 * header entries whose id is "label", and the view-type and bind methods send those to header rows
 * and the rest to conference rows. A conference row shows join controls near its start time and
 * then dials in, opens a web meeting, or hands the conference to the hosting activity. The options
 * menu opens dialogs whose results come back through onActivityResult, and an authorization
 * failure during loading waits for a relogin and then pops the activity to its root.
 */
package app.diversion.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AuthorizationException;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.engine.sdk.conference.impl.ConferenceImpl;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.call.ui.DialInDialogHelper;
import app.chat.settings.BinderRepository;
import app.chat.settings.BelrazoHelper;
import callbacks.AuthorizationCallback;
import logging.Logger2;
import calendar.events.EventUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class RoomsDetailsFragment extends BaseFragment {

	private RecyclerView chatList;
	private View emptyView;
	private RecyclerView.LayoutManager layoutManager;
	private ConferenceAdapter adapter;
	/**
	 * Binder whose conferences are listed. It is read from the "binderId" argument in onCreateView
	 * and passed on to the add-conference dialog and to the delete confirmation message.
	 */
	private String binderId;

	// waits for a successful relogin, then lets the activity refresh its content
	private void registerRefreshListener() {
		EventUtils.checkEnhancedConferences(new AuthorizationCallback() {
			@Override
			public void onResult(boolean authorized) {
				// Only an authorized result leads to a refresh; a false result leaves the screen
				// as it is.
				if (authorized) {
					EvrizoApplication.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							refreshActivityContent();
						}
					});
				}
			}
		});
	}

	private void refreshActivityContent() {
		EvrizoApplication.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				// Covers the fragment being detached by the time the posted runnable runs, and
				// hosts other than MainFragmentActivity; in either case nothing is popped.
				if (getActivity() != null && getActivity() instanceof MainFragmentActivity) {
					((MainFragmentActivity) getActivity()).popToRoot();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, final int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		//responds to add conference dialog result
		if(requestCode == 9993) {
			// 9993 is the request code given to the add-conference dialog through
			// setTargetFragment in onOptionsItemSelected. Only result code 2 leads to a conference
			// being created; any other code is ignored.
			if(resultCode == 2) {


				// The dialog returns the new conference as a parcelable under the "Conference"
				// extra.
				Conference retval = data.getParcelableExtra("Conference");

				//create the conference and reload the list, notifying the user on failure
				EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService()
						.createConference(retval, new AsyncCompletion<Conference>() {
							@Override
							public void onSuccess(AsyncResult<Conference> result) {
								// Once the details were left (the phone turned while the dialog was
								// open), there is no list to reload.
								if (getActivity() != null) {
									adapter.reloadConferences();
								}
							}

							@Override
							public void onFailure(Throwable error) {
								// A failed creation leaves the list untouched, and the toast is
								// the only feedback.
								EvrizoAlertsManager.getInstance().toastResource(R.string.could_not_create,Toast.LENGTH_SHORT);
							}
						});
			}
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The items inflated here are hidden again in onPrepareOptionsMenu, depending on the
		// feature settings.
		inflater.inflate(R.menu.rooms_details_menu, menu);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without this call, onCreateOptionsMenu and onPrepareOptionsMenu are not called for this
		// fragment.
		setHasOptionsMenu(true);
		View retval=inflater.inflate(R.layout.rooms_details, container, false);
		chatList = (RecyclerView) retval.findViewById(R.id.rv_chat_list);
		// With a fixed size, the RecyclerView does not re-measure itself when the adapter contents
		// change.
		chatList.setHasFixedSize(true);
		// This view is hidden once a reload yields at least one row.
		emptyView=retval.findViewById(R.id.empty);

	 	layoutManager=new LinearLayoutManager(getActivity());
	 	chatList.setLayoutManager(layoutManager);
		adapter=new ConferenceAdapter();
		chatList.setAdapter(adapter);
		// This must run before the first reload, because the filter in reloadConferences compares
		// each conference against binderId. It also requires arguments to have been set on the
		// fragment.
		binderId =this.getArguments().getString("binderId");
		// Starts the asynchronous fetch; rows appear only when the conference service answers.
		adapter.reloadConferences();
		return retval;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The create dialog receives the binder id and targets this fragment with request code
		// 9993, so its result reaches onActivityResult.
		if(item.getItemId()==R.id.menu_create_conference) {
			// Create the fragment.
			AddConferenceFragment add = new AddConferenceFragment();
			// Show the dialog.
			Bundle args = new Bundle();
			args.putString("binderId", binderId);
			add.setArguments(args);
			add.show(getFragmentManager().beginTransaction(), "add_conf");
			add.setTargetFragment(this, 9993);
			return true;

		}
		else if (item.getItemId() == R.id.menu_create_room) {

			// The room dialog is targeted with request code 9992, which onActivityResult does not
			// act on.
			InviteDialogFragment addRoom = new InviteDialogFragment();

			Bundle args = new Bundle();
			addRoom.setArguments(args);
			addRoom.show(getFragmentManager().beginTransaction(), "add_room");
			addRoom.setTargetFragment(this, 9992);


			return true;
		}
		// handle the click on the delete button
		else if ( item.getItemId() == R.id.menu_delete_stream ) {

			// Show an alert to offer actions
			String message = getString(R.string.collaboration_delete_steam,
									   getString(R.string.collaboration_delete_confirmation), binderId);

			// show confirmation dialog
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			// The message is built from the confirmation text and the binder id. Confirming starts
			// the deletion and pops this fragment off the back stack without waiting for the
			// service, while cancelling only closes the dialog.
			builder.setMessage(message)
					.setPositiveButton(R.string.delete_ok_button,
					   new DialogInterface.OnClickListener() {
						   @Override
						   public void onClick(final DialogInterface dialog, final int which) {

								// Fetches all conferences and deletes those of this binder that
								// the current user organizes and that have not started yet. For
								// example, a conference of this binder organized by the user and
								// starting in an hour is deleted, while one that started a minute
								// ago, or one organized by someone else, is kept.
								EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService()
										 .getConferences(new AsyncCompletion<List<Conference>>() {
											 @Override
											 public void onSuccess(AsyncResult<List<Conference>> result) {
												 for ( final Conference conference : result.getResult() ) {
													 if (!TextUtils.isEmpty(conference.getBinderId()) &&
														 conference.getBinderId().equals(binderId) &&
														 conference.getOrganizer() != null &&
														 conference.getOrganizer().getId().equals(AppSettings.getInstance()
                                                                                                    .getUserAddress()) &&
														 conference.getStartTime().getTime() > System.currentTimeMillis()) {

														 // Each matching conference is deleted with its own
														 // call, and the results are only logged, so a failed
														 // delete is never shown to the user.
														 EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService()
																 .deleteConference(conference.getId(), new AsyncCompletion<Void>() {
																	 @Override
																	 public void onSuccess(AsyncResult<Void> result) {
																		 Logger2.debug("CONF", "removed "+ conference.getBinderId());
																	 }

																	 @Override
																	 public void onFailure(Throwable error) {
																		 Logger2.debug("RoomsFragment", "Failed to delete " + conference.getId());
																	 }
																 });
													 }
												 }
											 }

											 @Override
											 public void onFailure(Throwable error) {
											 }
										 });

						   // Close the fragment
						   RoomsDetailsFragment.super.getFragmentManager().popBackStack();
					   }})
					.setNegativeButton(R.string.button_cancel,
					   new DialogInterface.OnClickListener() {
						   @Override
						   public void onClick(final DialogInterface dialog, final int which) {
							   dialog.dismiss();
						   }
					   })
					.create()
					.show();
		}
		// Branches that do not return earlier fall through to the base handling, including the
		// delete branch after it has shown its dialog.
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu){
		super.onPrepareOptionsMenu(menu);
	  // The create-conference item stays visible only when the rooms feature setting is true. The
	  // setting defaults to false, so when it is unset the item is hidden.
	  if(!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureRooms,false)){
		  menu.findItem(R.id.menu_create_conference).setVisible(false);
	  }
		menu.findItem(R.id.menu_delete_stream).setVisible(false);
	}


	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up conferences that changed while another screen was in front.
		adapter.reloadConferences();
	}

	/**
	 * Adapter over one flat list that mixes header entries (id "label") and conferences. The list
	 * is null until the first successful load, and getItemCount reports that as zero rows.
	 */
	private class ConferenceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

			/**
			 * Each successful reload replaces this list with a new one and then calls
			 * notifyDataSetChanged; no other code adds to or removes from a list once it is shown.
			 */
			List<Conference> conferences;


		/**
		 * Builds a header from the weekday, a two-digit day of month and the month name,
		 * upper-cased in the configuration locale. For example, a Monday 5 March gives "MONDAY 05
		 * MARCH" in an English locale.
		 */
		private String formatHeaderDate(Date date) {
			Calendar calendar = Calendar.getInstance();

			calendar.setTime(date);

			int DAY_OF_MONTH = calendar.get(Calendar.DAY_OF_MONTH);
			// Calendar.MONTH is zero-based, as is the array from getMonths, and getWeekdays is
			// indexed by the Calendar.DAY_OF_WEEK constants, so both values index their arrays
			// directly.
			String monthname = DateFormatSymbols.getInstance().getMonths()[calendar.get(Calendar.MONTH)];
			String dayOfWeek = DateFormatSymbols.getInstance().getWeekdays()[calendar.get(Calendar.DAY_OF_WEEK)];
			// Days below 10 get a leading zero, so 7 becomes "07".
			String[] strDays = new String[]{dayOfWeek, (DAY_OF_MONTH < 10 ? "0" : "") + DAY_OF_MONTH, monthname};
			return (strDays[0] + " " + strDays[1] + " " + strDays[2]).toUpperCase(getResources().getConfiguration().locale);

		}


		@Override
		public int getItemCount() {
			if(conferences==null)
				return 0;
			return conferences.size();
		}

		@Override
		public int getItemViewType(int position) {
			// Type 1 marks the header entries that reloadConferences creates with the id "label";
			// every other entry is type 2. onCreateViewHolder relies on these same two numbers.
			if(conferences.get(position).getId().equals("label"))
				return 1;

			else
			return 2;
		}

		public void reloadConferences() {
			// The progress indicator is shown here and hidden again in both callbacks. The cast
			// assumes the host is a MainFragmentActivity.
			if(getActivity() != null){
				((MainFragmentActivity) getActivity()).setProgressVisible(true);
			}
			EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().getConferences(new AsyncCompletion<List<Conference>>() {
				@Override
				public void onSuccess(AsyncResult<List<Conference>> result) {
					// The headers need the fragment's resources: an answer that comes after the
					// details were left is dropped.
					if (getActivity() == null) {
						return;
					}

					// keep the conferences of this binder, with a date header before each new day

					conferences=new ArrayList<>();
					// Start time of the previously kept conference. A null value means nothing has
					// been kept yet, so the first kept conference always gets a header.
					Date lastDate=null;
					for(final Conference conference: result.getResult()) {
						if(!TextUtils.isEmpty(conference.getBinderId()) && conference.getBinderId().equals(binderId)) {


							if (lastDate == null){
								ConferenceImpl label=new ConferenceImpl();

								label.setId("label");
								//make a header
								label.setName(DateUtils.isToday(conference.getStartTime().getTime())
								 ? getString(R.string.today).toUpperCase(Locale.getDefault()) + " - " + formatHeaderDate(conference.getStartTime())
								 : formatHeaderDate(conference.getStartTime()));
								conferences.add(label);
							}
							else {

								// Days are compared as yyyyMMdd strings in the default time zone,
								// so conferences on the same calendar day share one header
								// whatever their times. For example, starts at 09:00 and 15:00 on
								// one day give one header, and a start at 00:30 the next day adds
								// a second one. A header marks a change from the previously kept
								// entry, so grouping by day depends on the order in which the
								// service returns the conferences.
								SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

								if (!sdf.format(lastDate).equals(sdf.format(conference.getStartTime()))) {
									ConferenceImpl label=new ConferenceImpl();

									label.setId("label");

									// A header for today gets the upper-cased "today" string and a
									// dash in front of the formatted date.
									label.setName(DateUtils.isToday(conference.getStartTime().getTime())
										? getString(R.string.today).toUpperCase(Locale.getDefault()) + " - " + formatHeaderDate(conference.getStartTime())
										: formatHeaderDate(conference.getStartTime()));

									conferences.add(label);

								}
							}

							// The header is added before its conference, so each header comes
							// before the first conference of its day.
							lastDate = conference.getStartTime();
							conferences.add(conference);
						}
					}

					// The empty view is hidden only here, when at least one conference of the
					// binder was kept.
					if(conferences.size()>0)
						emptyView.setVisibility(View.INVISIBLE);
					if (getActivity() != null){
						((MainFragmentActivity) getActivity()).setProgressVisible(false);
					}
					// The whole list was replaced, so every row is rebound.
					notifyDataSetChanged();
				}

				@Override
				public void onFailure(Throwable error) {
					if(getActivity() != null){
						((MainFragmentActivity) getActivity()).setProgressVisible(false);
					}
					// Other failures only hide the progress indicator and keep the previous list.
					if (error instanceof AuthorizationException) {
						/*
						 * If the token is invalid waiting for user to relogin and
						 * then refreshing the chat list again
						 */
						registerRefreshListener();

					}
				}
			});

		}


		/**
		 * Chooses by holder class rather than by entry. This works because getItemViewType and
		 * onCreateViewHolder create header holders for exactly the "label" entries.
		 */
		@Override
		public void onBindViewHolder (final RecyclerView.ViewHolder holder, int i){
			// if this is a label, then the text has a date, it is a header
			if (!(holder instanceof ConferenceViewHolder)) {
				((HeaderViewHolder) holder).setHeaderTitle(conferences.get(i).getName());
			}else{
				((ConferenceViewHolder) holder).bindConference(conferences.get(i));
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder (ViewGroup viewGroup,int viewType){

			// Any view type other than 1 gets a conference row.
			if (viewType != 1) {
				View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.conference_row, viewGroup, false);
				return new ConferenceViewHolder(view);
			}
			else{
				// Header rows use their own layout and show only the title that setHeaderTitle
				// sets.
				View headerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.schedule_presence_item_header, viewGroup, false);

				headerView.setTag(R.id.TAG_STICKY , "sticky");
				HeaderViewHolder retval= new HeaderViewHolder(headerView);
				return retval;
			}

		}

	}
	/**
	 * Holder for a date header; its title view is looked up again on each bind.
	 */
	private class HeaderViewHolder extends RecyclerView.ViewHolder{

		public HeaderViewHolder(View itemView) {
			super(itemView);
		}

		public void setHeaderTitle(String title) {
			TextView monthNameTextView = (TextView) itemView.findViewById(R.id.month_name_textview);
			monthNameTextView.setText(title);
		}

	}

	// row showing a single conference with its join buttons
	private class ConferenceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

		/**
		 * The conference last bound to this row. The click handlers read this field, and it
		 * changes whenever the recycled row is bound again.
		 */
		Conference conference;

		private ImageView icon;
		private ImageButton joinButton;
		private ImageButton collabButton;
		private TextView titleView;
		private TextView organizerView;
		private TextView pincodeView;
		private TextView startTimeView;
		private TextView endTimeView;
		private LinearLayout contextMenuLayout;

		/**
		 * The row, the join button and the collaboration button all send their clicks to onClick,
		 * which tells them apart by view id.
		 */
		public ConferenceViewHolder(View v){
			super(v);
			v.setOnClickListener(this);
			icon=(ImageView)v.findViewById(androidx.core.R.id.icon);
			joinButton=(ImageButton)v.findViewById(R.id.button1);
			collabButton=(ImageButton)v.findViewById(R.id.button2);

			titleView=(TextView)v.findViewById(R.id.conference_title_textview);

			organizerView=(TextView)v.findViewById(R.id.conference_textview1);
			pincodeView=(TextView)v.findViewById(R.id.conference_textview2);

			startTimeView=(TextView)v.findViewById(R.id.start_time_textview);
			endTimeView=(TextView)v.findViewById(R.id.end_time_textview);
			contextMenuLayout=(LinearLayout)v.findViewById(R.id.schedule_context_menu_layout);
			collabButton.setOnClickListener(this);
			joinButton.setOnClickListener(this);
			v.setOnClickListener(this);

		}

		/**
		 * Joins through the conference service with AnswerPlaceAll. Success shows the
		 * callback-in-progress toast and failure a failed-to-join toast; the row itself does not
		 * change.
		 */
		private void joinConferenceCall(Conference conference) {
			EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService()
					.joinConference(
							conference.getId(),
							AnswerPlace.AnswerPlaceAll,
							new AsyncCompletion<Void>() {
								@Override public void onSuccess(AsyncResult<Void> result) {
									EvrizoAlertsManager.getInstance()
													  .toastResource(R.string.callback_in_progress, Toast.LENGTH_LONG);
								}

								@Override public void onFailure(Throwable error) {
									EvrizoAlertsManager.getInstance()
													  .toastResource(R.string.failed_to_join_conference, Toast.LENGTH_SHORT);
								}
							});

		}

		/**
		 * Opens the web meeting at once when the conference already has a meet id; otherwise it
		 * first asks for a meet id for this conference id.
		 */
		private void resolveAndJoin(final Conference conference) {
				if (!TextUtils.isEmpty(conference.getMeetId())) {
					launchMeeting(conference.getMeetId(), conference);
				}else{
					BinderRepository.getInstance(EvrizoApplication.getInstance())
							.fetchWebMeet(conference.getId(), new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {

									try {

										Logger2.debug("Response", response.toString(2));
										//send a retry request
										if("RESPONSE_ACCEPTED".equals(response.optString("code"))){
											//send the same request again
											if(getActivity() != null) {
												// A RESPONSE_ACCEPTED code does not lead to a meet
												// id being read. Instead the user is offered a
												// retry, which calls resolveAndJoin again with the
												// conference currently bound to this row, not
												// necessarily the one passed in.
												AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
												builder.setMessage("retry?")
														.setCancelable(false)
														.setPositiveButton("retry", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																resolveAndJoin(ConferenceViewHolder.this.conference);
															}
														})
														.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog, int which) {
																dialog.dismiss();
															}
														});
												builder.create().show();
											}

										}else if (getActivity() != null) {
											// Any other code must carry data.meet_id. If either
											// value is missing, a JSONException is thrown, caught
											// and only printed, so no meeting opens.
											JSONObject data = response.getJSONObject("data");
											String meetId = data.getString("meet_id");
											launchMeeting(meetId, ConferenceViewHolder.this.conference);
										}

									} catch (JSONException e) {
										e.printStackTrace();
									}




								}
							},  new Response.ErrorListener(){
								@Override
								public void onErrorResponse(VolleyError error) {
									// Network errors are only logged; the user gets no message.
									Logger2.debug("error", error.toString());
								}
							});
				}
				}

		/**
		 * Needs an attached activity, because it uses the activity's application and casts the
		 * activity to MainFragmentActivity. If opening the meeting fails, the dial-in dialog is
		 * shown for the same conference instead; success needs no further action.
		 */
		private void launchMeeting(String meetId, final Conference conference){

			BelrazoHelper.getInstance(getActivity().getApplication()).openMeet(meetId, conference, (MainFragmentActivity) getActivity(), new BelrazoHelper.MeetResultListener() {

				@Override
				public void onFailure() {
					DialInDialogHelper.getInstance().showJoinDialog(getActivity(), conference);
				}

				@Override
				public void onSuccess() {

				}
			});
		}

		public void bindConference(Conference conf){

			this.conference=conf;

			titleView.setText(conf.getName());

			organizerView.setText(conf.getOrganizer() != null ? conf.getOrganizer().getDisplayName() : "");

			// The pincode is followed by "#", so 1234 is shown as "1234#".
			pincodeView.setText(conf.getPincode()+"#");

			startTimeView.setText(AppUtils.formatTime(conf.getStartTime(), getActivity()));
			endTimeView.setText(AppUtils.formatTime(conf.getEndTime(), getActivity()));
			//show the join controls from ten minutes before the start
			if((conf.getStartTime().getTime()-600000)<=System.currentTimeMillis()){

				contextMenuLayout.setVisibility(View.VISIBLE);
				// 600000 ms is ten minutes, so a conference starting at 10:00 shows its controls
				// from 09:50 on. Only the start time is checked, so the controls stay visible
				// after the conference ends, and they appear only when the row is bound again.
				// With the collaboration feature on, the collaboration button is shown; otherwise
				// the join button is shown and the collaboration button hidden.
				if(AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration,false)){
					collabButton.setVisibility(View.VISIBLE);

				}
				else{
					joinButton.setVisibility(View.VISIBLE);
					collabButton.setVisibility(View.GONE);

				}


			}
			else{
				contextMenuLayout.setVisibility(View.GONE);
				collabButton.setVisibility(View.GONE);
				joinButton.setVisibility(View.GONE);

			}
			//show the organizer icon if the user organizes the conference
			if(conf.getOrganizer() != null && AppSettings.getInstance().getUserAddress().equals(conf.getOrganizer().getId()))
				itemView.findViewById(R.id.organizer_imageview).setVisibility(View.VISIBLE);
			else
				itemView.findViewById(R.id.organizer_imageview).setVisibility(View.INVISIBLE);

			// Each icon is set in both branches because recycled rows keep the state of the
			// conference they showed before. Any frequency other than Never marks a recurring
			// conference.
			if(conf.getFrequency()!=Frequency.Never)
				itemView.findViewById(R.id.recurrence_imageview).setVisibility(View.VISIBLE);
			else
				itemView.findViewById(R.id.recurrence_imageview).setVisibility(View.INVISIBLE);
		}

		@Override
		public void onClick(View view) {
			Logger2.debug("CLICK", "click");
			// Clicks on the row itself, and on any id not matched above, go to the default branch,
			// which hands the conference to the activity. For that, the host must implement
			// RoomsFragment.ConferenceCallback.
			switch(view.getId()){
				//joins the conference call w/o web meet
				case R.id.button1:
					joinConferenceCall(conference);
					break;
				//join the webmeet
				case R.id.button2:
					// Falls back to a plain call join only when web meetings are not allowed and
					// there is no meet id. A meet id that is already known is used even when web
					// meetings are not allowed.
					if (!conference.getWebMeetAllowed() && TextUtils.isEmpty(conference.getMeetId())) {
						joinConferenceCall(conference);
					}else{
						resolveAndJoin(conference);
					}
					break;
				case com.belrazo.sdk.R.id.button:
				default:
					((RoomsFragment.ConferenceCallback)getActivity()).onConferenceReady(conference);
					break;

			}

		}

	}

}
