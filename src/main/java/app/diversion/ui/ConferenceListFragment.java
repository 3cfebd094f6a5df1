/*
 * Shows the user's conferences as a hand-built list of date headers and rows inside a
 * LinearLayout, refreshed by swipe, on resume, and after a create, update or delete.
 * loadConferences fetches the list from the engine's conference service, replaces the conferences
 * field and calls renderConferences, which rebuilds every view from scratch. Each row carries the
 * conference id and the Conference object as view tags, and the click handlers, the context menu
 * and the join paths read the conference back from those tags. Joining goes either through the
 * engine's joinConference or through a meet id, fetched via BinderRepository and
 * ConferenceJoinResponseHandler when unknown and then opened with BelrazoHelper. Create and edit
 * go through AddConferenceFragment, whose results arrive in onActivityResult under request code
 * 1001.
 */
package app.diversion.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.engine.sdk.async.AuthorizationException;
import com.evrizo.engine.sdk.conference.AnswerPlace;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import app.call.ui.DialInDialogHelper;
import app.chat.settings.BinderRepository;
import app.chat.settings.BelrazoHelper;
import calendar.events.EventUtils;
import callbacks.AuthorizationCallback;
import logging.Logger2;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ConferenceListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Assigned in onCreateView and read without a null check in both loadConferences callbacks.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Holds the date header rows and conference rows as direct children in list order; the has and
     * find helpers scan these children by tag.
     */
    private LinearLayout conferenceListLayout;
    /**
     * The host activity, cast in attachListener; onClick checks it for null before use.
     */
    private ConferenceSelectedListener listener;
    /**
     * Replaced wholesale by each successful load; renderConferences draws it in the order given,
     * so headers follow the order in which the service returns start dates.
     */
    private List<Conference> conferences = new ArrayList<>();
    private List<AsyncTransaction<?>> pendingTransactions = new ArrayList<>();
    /**
     * The most recently shown add or edit dialog; setTargetFragment with request code 1001 routes
     * its result to onActivityResult.
     */
    private AddConferenceFragment conferenceEditDialog;

    /**
     * Implemented by the host activity to open a conference's details.
     */
    public interface ConferenceSelectedListener {
        void onConferenceSelected(Conference conference);
    }

    /**
     * Called after a load fails with AuthorizationException; only when EventUtils reports true is
     * the activity popped back to its root screen.
     */
    private void checkAuthorization() {
        EventUtils.checkEnhancedConferences(new AuthorizationCallback() {
            @Override
            public void onResult(boolean result) {
                if (result) {
                    refreshMainScreen();
                }
            }
        });
    }

    /**
     * Asks the engine to join with AnswerPlaceAll and only toasts the outcome; the list is not
     * reloaded either way.
     */
    private void joinConference(final Conference conference) {
        EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().joinConference(conference.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion<Void>() {
            @Override
            public void onSuccess(AsyncResult<Void> asyncResult) {
                EvrizoAlertsManager.getInstance().toastResource(R.string.callback_in_progress, Toast.LENGTH_LONG);
            }

            @Override
            public void onFailure(Throwable throwable) {
                EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_join_conference, Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Shows the activity's progress indicator, then fetches all conferences asynchronously; both
     * outcomes stop the swipe spinner and hide the progress again. The casts to
     * MainFragmentActivity require the fragment to be hosted by one.
     */
    private void loadConferences() {
            if (getActivity() != null) {
                ((MainFragmentActivity) getActivity()).setProgressVisible(true);
            }
        EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().getConferences(new AsyncCompletion<List<Conference>>() {
            @Override
            public void onSuccess(AsyncResult<List<Conference>> asyncResult) {
                pendingTransactions.remove(this);
                conferences.clear();
                // The field now points at the service's result list itself, which is what
                // renderConferences reads.
                conferences = asyncResult.getResult();
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    ((MainFragmentActivity) getActivity()).setProgressVisible(false);
                }
                // A result that arrives after the view is gone updates the data but draws nothing,
                // because renderConferences needs getView() for the empty marker.
                if (getView() == null) {
                    return;
                }
                renderConferences();
            }

            @Override
            public void onFailure(Throwable throwable) {
                pendingTransactions.remove(this);
                swipeRefreshLayout.setRefreshing(false);
                if (getActivity() != null) {
                    ((MainFragmentActivity) getActivity()).setProgressVisible(false);
                }
                // Only authorization failures lead anywhere; any other failure leaves the old rows
                // on screen with no message.
                if (throwable instanceof AuthorizationException) {
                    checkAuthorization();
                }
            }
        });
    }

    /**
     * Linear scan for the child whose TAG_VIEW_HOLDER tag equals the conference id, returning null
     * if none; header rows lack that tag and are skipped by the null check.
     */
    private View findConferenceRow(Conference conference) {
        for (int i = 0; i < conferenceListLayout.getChildCount(); i++) {
            if (conferenceListLayout.getChildAt(i).getTag(R.id.TAG_VIEW_HOLDER) != null && conferenceListLayout.getChildAt(i).getTag(R.id.TAG_VIEW_HOLDER).equals(conference.getId())) {
                return conferenceListLayout.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Builds weekday, two-digit day and month name, uppercased in the resources' locale; for
     * example a Tuesday the 5th of March in English gives TUESDAY 05 MARCH. DAY_OF_WEEK runs 1 to
     * 7, matching getWeekdays whose entries start at index 1, and MONTH runs 0 to 11, matching
     * getMonths. The year is not included.
     */
    private String formatDate(Date date) {
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        int day = cd.get(Calendar.DAY_OF_MONTH);
        int month = cd.get(Calendar.MONTH);
        int daynumber = cd.get(Calendar.DAY_OF_WEEK);
        return (DateFormatSymbols.getInstance().getWeekdays()[daynumber] + " " + (day < 10 ? "0" : "") + day + " " + DateFormatSymbols.getInstance().getMonths()[month]).toUpperCase(getResources().getConfiguration().locale);
    }

    /**
     * Same scan as findConferenceRow reduced to a boolean; when the list holds the same id twice,
     * the later entry reuses the existing row and overwrites its texts.
     */
    private boolean hasConferenceRow(Conference conference) {
        for (int i = 0; i < conferenceListLayout.getChildCount(); i++) {
            if (conferenceListLayout.getChildAt(i).getTag(R.id.TAG_VIEW_HOLDER) != null && conferenceListLayout.getChildAt(i).getTag(R.id.TAG_VIEW_HOLDER).equals(conference.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares each header's TAG_INFO with the key this conference would get: the uppercased today
     * string for a start today, else formatDate. Since formatDate omits the year, the same
     * weekday, day and month in different years give the same key and share one header.
     */
    private boolean hasDateHeader(Conference conference) {
        for (int i = 0; i < conferenceListLayout.getChildCount(); i++) {
            if (conferenceListLayout.getChildAt(i).getTag(R.id.TAG_INFO) != null) {
                if (conferenceListLayout.getChildAt(i).getTag(R.id.TAG_INFO).equals(DateUtils.isToday(conference.getStartTime().getTime()) ? getString(R.string.today).toUpperCase(Locale.getDefault()) : formatDate(conference.getStartTime()))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The view must carry the Conference in TAG_VIEW_HOLDER_2, as button2 does. A stored meet id
     * opens the meeting directly; otherwise BinderRepository is asked for the web meet, and
     * ConferenceJoinResponseHandler chooses between a retry prompt and joinMeeting. Errors from
     * that request are only logged.
     */
    void onJoinClicked(View view) {
        Conference conference = (Conference) view.getTag(R.id.TAG_VIEW_HOLDER_2);

        if (!TextUtils.isEmpty(conference.getMeetId())) {
            joinMeeting(conference.getMeetId(), conference);
        } else {
            ConferenceJoinResponseHandler responseHandler = new ConferenceJoinResponseHandler(this, view, conference);
            BinderRepository.getInstance(EvrizoApplication.getInstance()).fetchWebMeet(conference.getId(), responseHandler, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    Logger2.log("error", volleyError.toString());
                }
            });

        }
    }

    /**
     * Opens the meet through BelrazoHelper with the current activity, which must be a non-null
     * MainFragmentActivity; on failure the dial-in join dialog for the conference is shown
     * instead, and success needs nothing further here.
     */
    void joinMeeting(String meetID, Conference conference) {

        BelrazoHelper helper = BelrazoHelper.getInstance(getActivity().getApplication());
        helper.openMeet(meetID, conference, (MainFragmentActivity)getActivity(), new BelrazoHelper.MeetResultListener() {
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
     * Runs the pop on the main thread whatever thread the authorization callback uses, and skips
     * it if the fragment is no longer attached to a MainFragmentActivity.
     */
    private void refreshMainScreen() {
        EvrizoApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null && getActivity() instanceof MainFragmentActivity) {
                    ((MainFragmentActivity) getActivity()).popToRoot();
                }
            }
        });
    }

    /**
     * Empties the layout and rebuilds it in list order: for each conference a date header is added
     * when none with its key exists yet, then a row when its id has none, and the row's text,
     * buttons and icons are filled. Because the layout is emptied first, the has checks only see
     * views added in this same pass.
     */
    private void renderConferences() {
        conferenceListLayout.removeAllViews();
        for (final Conference conference : conferences) {
            View conferenceRow;
            {
                Logger2.log("Calendar UI", formatDate(conference.getStartTime()));
                if (!hasDateHeader(conference)) {
                    // Inflated against the layout's parent only to get layout params, without
                    // attaching, and then added to conferenceListLayout.
                    View dateRow = LayoutInflater.from(getActivity()).inflate(R.layout.schedule_presence_item_header, (ViewGroup) conferenceListLayout.getParent(), false);
                    TextView dateRowText = dateRow.findViewById(R.id.month_name_textview);
                    // A header for today reads the today string, a dash and the date, while its
                    // TAG_INFO key holds only the today string, which is the value hasDateHeader
                    // compares.
                    String txt = DateUtils.isToday(conference.getStartTime().getTime()) ? getString(R.string.today).toUpperCase(Locale.getDefault()) + " - " + formatDate(conference.getStartTime()) : formatDate(conference.getStartTime());
                    dateRow.setTag(R.id.TAG_STICKY, "sticky");
                    dateRow.setTag(R.id.TAG_INFO, DateUtils.isToday(conference.getStartTime().getTime()) ? getString(R.string.today).toUpperCase(Locale.getDefault()) : formatDate(conference.getStartTime()));
                    dateRowText.setText(txt);
                    conferenceListLayout.addView(dateRow);
                }
                if (!hasConferenceRow(conference)) {
                    conferenceRow = LayoutInflater.from(getActivity()).inflate(R.layout.conference_row, (ViewGroup) conferenceListLayout.getParent(), false);
                    // A row click goes to onClick, which reads the Conference from
                    // TAG_VIEW_HOLDER_2; TAG_VIEW_HOLDER holds the id used by the row lookups.
                    conferenceRow.setOnClickListener(this);
                    conferenceRow.setTag(R.id.TAG_VIEW_HOLDER, conference.getId());
                    conferenceRow.setTag(R.id.TAG_VIEW_HOLDER_2, conference);
                    conferenceListLayout.addView(conferenceRow);
                    // A long press on the row opens onCreateContextMenu with this row as the view.
                    registerForContextMenu(conferenceRow);
                } else {
                    // Reached for a repeated id; the existing row is filled again with this
                    // entry's values.
                    conferenceRow = findConferenceRow(conference);
                }
                if (TextUtils.isEmpty(conference.getName())) {
                    ((TextView) conferenceRow.findViewById(R.id.conference_title_textview)).setText(getString(R.string.schedule_unnamed_event));
                } else {
                    ((TextView) conferenceRow.findViewById(R.id.conference_title_textview)).setText(conference.getName());
                }

                ((TextView) conferenceRow.findViewById(R.id.conference_textview1)).setText(conference.getOrganizer() != null ? conference.getOrganizer().getFirstName() + " " + conference.getOrganizer().getLastName() : "");
                ((TextView) conferenceRow.findViewById(R.id.conference_textview2)).setText(conference.getPincode() + "#");
                ((TextView) conferenceRow.findViewById(R.id.start_time_textview)).setText(AppUtils.formatTime(conference.getStartTime(), getActivity()));
                ((TextView) conferenceRow.findViewById(R.id.end_time_textview)).setText(AppUtils.formatTime(conference.getEndTime(), getActivity()));

                // Join controls are shown from ten minutes before the start time
                if (conference.getStartTime().getTime() - 1000 * 60 * 10 <= System.currentTimeMillis()) {
                    // For a start at 10:30 the condition holds from 10:20 on with no upper bound,
                    // so the controls stay visible after the meeting has ended.
                    conferenceRow.findViewById(R.id.schedule_context_menu_layout).setVisibility(View.VISIBLE);
                    // With collaboration enabled only button2 is set visible; button1 keeps the
                    // visibility it was inflated with.
                    if (AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureCollaboration, false)) {
                        conferenceRow.findViewById(R.id.button2).setVisibility(View.VISIBLE);
                    } else {
                        conferenceRow.findViewById(R.id.button1).setVisibility(View.VISIBLE);
                        conferenceRow.findViewById(R.id.button2).setVisibility(View.GONE);
                    }
                } else {
                    conferenceRow.findViewById(R.id.schedule_context_menu_layout).setVisibility(View.GONE);
                    conferenceRow.findViewById(R.id.button1).setVisibility(View.GONE);
                    conferenceRow.findViewById(R.id.button2).setVisibility(View.GONE);
                }
                // Both buttons get the Conference as a tag so their listeners read it back from
                // the clicked view rather than the loop variable.
                conferenceRow.findViewById(R.id.button2).setTag(R.id.TAG_VIEW_HOLDER_2, conference);
                conferenceRow.findViewById(R.id.button2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Dial-in through joinConference happens only when web meetings are not
                        // allowed and no meet id is known. Otherwise the meet path runs, which may
                        // first request a meet id.
                        if (!conference.getWebMeetAllowed() && TextUtils.isEmpty(conference.getMeetId()))
                        {
                            Conference conf = (Conference) v.getTag(R.id.TAG_VIEW_HOLDER_2);
                            joinConference(conf);
                        } else {
                            // onJoinClicked reads the conference from this button's tag and may
                            // issue a web-meet request before opening the meeting.
                            onJoinClicked(v);
                        }
                    }
                });

                conferenceRow.findViewById(R.id.button1).setTag(R.id.TAG_VIEW_HOLDER_2, conference);
                conferenceRow.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Conference conf = (Conference) v.getTag(R.id.TAG_VIEW_HOLDER_2);
                        joinConference(conf);
                    }
                });

                // The organizer icon shows when the stored user address equals the organizer id;
                // INVISIBLE rather than GONE keeps its space in the row.
                if (conference.getOrganizer() != null && AppSettings.getInstance().getUserAddress().equals(conference.getOrganizer().getId())) {
                    conferenceRow.findViewById(R.id.organizer_imageview).setVisibility(View.VISIBLE);
                } else {
                    conferenceRow.findViewById(R.id.organizer_imageview).setVisibility(View.INVISIBLE);
                }
                // Any frequency other than Never counts as recurring.
                if (conference.getFrequency() != Frequency.Never) {
                    conferenceRow.findViewById(R.id.recurrence_imageview).setVisibility(View.VISIBLE);
                } else {
                    conferenceRow.findViewById(R.id.recurrence_imageview).setVisibility(View.INVISIBLE);
                }
            }
        }
        // Headers count as children, but a header is only added together with a conference row, so
        // zero children means the list was empty.
        if (conferenceListLayout.getChildCount() == 0) {
            getView().findViewById(R.id.empty).setVisibility(View.VISIBLE);
        } else {
            getView().findViewById(R.id.empty).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Asks for confirmation with the conference name in quotes; on success the whole list reloads,
     * on failure an error is raised through EvrizoAlertsManager. Cancel only dismisses.
     */
    private void confirmDelete(final Conference conference) {
        String msg = getString(R.string.conference_delete_confirmation);
        msg += " \"" + conference.getName() + "\"?";
        new AlertDialog.Builder(getActivity())
                .setMessage(msg)
                .setPositiveButton(R.string.delete_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().deleteConference(conference.getId(), new AsyncCompletion<Void>() {
                            @Override
                            public void onSuccess(AsyncResult<Void> voidAsyncResult) {
                                loadConferences();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                EvrizoAlertsManager.getInstance().addError("conf", ConferenceListFragment.this.getString(R.string.could_not_delete), true);
                            }
                        });
                    }
                })
                .setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    /**
     * Both onAttach overloads call this, so it may run more than once and only reassigns the
     * listener and reapplies the soft-input mode. A host AppCompatActivity that does not implement
     * ConferenceSelectedListener fails here with ClassCastException; other contexts leave the
     * listener unchanged.
     */
    protected void attachListener(Context context) {
        if (context instanceof AppCompatActivity) {
            Activity activity = (AppCompatActivity) context;

            try {
                this.listener = (ConferenceSelectedListener) activity;
            } catch (final ClassCastException e) {
                throw new ClassCastException(activity.toString() + " must implement Callbacks");
            }
            // ADJUST_NOTHING keeps the window from resizing or panning when the keyboard opens.
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Result 2 creates a new conference, result 3 updates an edited one
        if (requestCode == 1001 && resultCode == 2) {
            // The new or edited Conference arrives as the Conference parcelable extra; a
            // successful create reloads the whole list instead of inserting a row.
            final Conference conference = intent.getParcelableExtra("Conference");
            EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().createConference(conference, new AsyncCompletion<Conference>() {
                @Override
                public void onSuccess(AsyncResult<Conference> conferenceAsyncResult) {
                    loadConferences();
                }

                @Override
                public void onFailure(Throwable throwable) {
                    Logger2.log("ConfFrag", "could not create conference");
                    EvrizoAlertsManager.getInstance().toastResource(R.string.could_not_create, Toast.LENGTH_SHORT);
                }
            });
        } else
            if (requestCode == 1001 && resultCode == 3) {
                final Conference conference = intent.getParcelableExtra("Conference");
                // Same flow as create: success reloads the list, failure shows a toast.
                EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().updateConference(conference, new AsyncCompletion<Conference>() {
                    @Override
                    public void onSuccess(AsyncResult<Conference> conferenceAsyncResult) {
                        loadConferences();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        EvrizoAlertsManager.getInstance().toastResource(R.string.could_not_update, Toast.LENGTH_SHORT);
                    }
                });
            }
    }


    /**
     * The Activity overload is kept alongside onAttach(Context); both attach the listener.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        attachListener(activity);
    }

    /**
     * Row click: hands the row's Conference to the host.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onConferenceSelected((Conference) v.getTag(R.id.TAG_VIEW_HOLDER_2));
        }
    }

    /**
     * Items 101 to 103 get the row view through setActionView in onCreateContextMenu and read the
     * Conference from its tag, while 104 carries it as a parcelable Intent extra. Only 104 returns
     * true directly; the others break and then fall through to super.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 101:/* view detail */
                Conference conference = (Conference) item.getActionView().getTag(R.id.TAG_VIEW_HOLDER_2);
                listener.onConferenceSelected(conference);
                break;
            case 102:/* edit */
                // Edit reuses AddConferenceFragment with the conference in its arguments, under
                // request code 1001 like the add action.
                conferenceEditDialog = new AddConferenceFragment();
                Bundle args = new Bundle();
                Conference conferenceEdit = (Conference) item.getActionView().getTag(R.id.TAG_VIEW_HOLDER_2);
                args.putParcelable("Conference", conferenceEdit);
                conferenceEditDialog.setArguments(args);
                conferenceEditDialog.show(getParentFragmentManager().beginTransaction(), getString(R.string.add));
                conferenceEditDialog.setTargetFragment(this, 1001);
                break;

            case 103:/* delete */
                Conference conferenceDelete = (Conference) item.getActionView().getTag(R.id.TAG_VIEW_HOLDER_2);
                confirmDelete(conferenceDelete);
                break;

            case 104:/* join */
                Conference conf = (Conference) item.getIntent().getParcelableExtra("Conference");
                // Same join call and toasts as joinConference, written inline.
                EvrizoApplication.getInstance().getMainController().getEngine().getConferenceService().joinConference(conf.getId(), AnswerPlace.AnswerPlaceAll, new AsyncCompletion<Void>() {
                    @Override
                    public void onSuccess(AsyncResult<Void> asyncResult) {
                        EvrizoAlertsManager.getInstance().toastResource(R.string.callback_in_progress, Toast.LENGTH_LONG);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        EvrizoAlertsManager.getInstance().toastResource(R.string.failed_to_join_conference, Toast.LENGTH_SHORT);
                    }
                });
                return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Builds the long-press menu: details always, edit and delete only for the organizer, and join
     * from ten minutes before the start. Join uses order 0, so it is listed before details at 1.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        Conference conference = (Conference) v.getTag(R.id.TAG_VIEW_HOLDER_2);
        {
            menu.add(Menu.NONE, 101, 1, R.string.details_title).setActionView(v);

            if (conference.getOrganizer() != null && AppSettings.getInstance().getUserAddress().equals(conference.getOrganizer().getId())) {
                /**
                 * Only the organizer can edit or delete the conference
                 */
                if (v.getTag(R.id.TAG_VIEW_HOLDER_2) != null) {
                    menu.add(Menu.NONE, 102, 2, R.string.schedule_item_menu_edit).setActionView(v);
                    menu.add(Menu.NONE, 103, 3, R.string.delete_ok_button).setActionView(v);
                }
            }
            if (conference.getStartTime().getTime() - 1000 * 60 * 10 <= System.currentTimeMillis()) {
                MenuItem menuItem = menu.add(Menu.NONE, 104, 0, R.string.join);
                Intent intent = new Intent();
                // The cast needs Conference to be Parcelable for the extra to be stored.
                intent.putExtra("Conference", (Parcelable) conference);
                menuItem.setIntent(intent);
            }
            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Adds the menu that holds the add-conference action handled in onOptionsItemSelected.
        inflater.inflate(R.menu.conferencing_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Looks up the list container and swipe layout used throughout the class; the cast on
     * getActivity requires a MainFragmentActivity host.
     */
    @Override
    @NonNull
    public View onCreateView(@NonNull LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = layoutInflater.inflate(R.layout.conferencing, viewGroup, false);
        conferenceListLayout = view.findViewById(R.id.conferences_list_layout);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        ((MainFragmentActivity) getActivity()).setActionBarTitle(getString(R.string.menu_meets));
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
            // The add action opens AddConferenceFragment with empty arguments, and its result
            // returns under request code 1001.
            if (item.getItemId() == R.id.menu_add_conference) {
            conferenceEditDialog = new AddConferenceFragment();
            Bundle args = new Bundle();
            conferenceEditDialog.setArguments(args);
            conferenceEditDialog.show(getParentFragmentManager().beginTransaction(), "add");
            conferenceEditDialog.setTargetFragment(this, 1001);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        // Cancels every transaction held in pendingTransactions before the fragment pauses.
        for (AsyncTransaction<?> transaction : pendingTransactions)
            transaction.cancel(true);
        super.onPause();
    }

    /**
     * Left empty and without calling super, so the options menu is not changed before it is shown.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    }

    /**
     * Swipe-to-refresh reloads; the spinner is stopped in the loadConferences callbacks.
     */
    @Override
    public void onRefresh() {
        loadConferences();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume schedules a fresh load 200 ms later on the main thread, so returning to the
        // screen always refetches the list.
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {
                loadConferences();
            }
        },200);
    }

    /**
     * Context overload of attach; with the Activity overload, attachListener may run twice.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attachListener(context);
    }


}
