package app.meeting.action;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.List;

import org.json.JSONObject;

import app.call.ui.DialInDialogHelper;
import app.chat.settings.BelrazoHelper;
import app.chat.settings.BinderRepository;
import app.diversion.ui.EventDetailsFragment;
import app.diversion.ui.RoomsFragment;
import logging.Logger2;
import meetings.ListItem;

/**
 * What the rows of the meetings list (RoomsFragment) do, for a room, a conference or an event:
 * open it, show its details, join its meeting, and remove it. The activity is the
 * MainFragmentActivity the list is shown in.
 */
public final class MeetingActions {
    public static final MeetingActions instance = new MeetingActions();

    private static final String TAG = "MeetingActions";

    private MeetingActions() {
    }

    private static BelrazoHelper belrazo() {
        return BelrazoHelper.getInstance(EvrizoApplication.getInstance());
    }

    /** Opens a room's chat, or a conference's or event's details. */
    public void openItem(Activity activity, ListItem item) {
        if (item == null || item.getItemType() == null) {
            return;
        }
        MainFragmentActivity main = (MainFragmentActivity) activity;
        switch (item.getItemType()) {
            case ROOM:
                belrazo().openChatById(item.getId(), main, item.getContactDto());
                break;
            case CONFERENCE:
                main.onConferenceSelected(item.getConference());
                break;
            case EVENT:
                openEventDetails(main, item.getEvent());
                break;
            default:
                break;
        }
    }

    private static void openEventDetails(MainFragmentActivity main, EventView eventView) {
        EventDetailsFragment fragment = new EventDetailsFragment();
        Bundle args = new Bundle();
        args.putParcelable("eventViewObj", eventView);
        fragment.setArguments(args);
        main.addDetailsFragment(fragment);
    }

    /** A click on the row: it is opened. */
    public void handleRoleCreated(AppCompatActivity activity, ListItem item) {
        openItem(activity, item);
    }

    /**
     * Shows a room's details (its conferences, RoomsFragment.Callbacks.onRoomSelected; the chat's settings
     * open from the chat's menu), or the details of a conference or event.
     */
    public void handleRoleUpdated(FragmentActivity activity, ListItem item) {
        if (item == null || item.getItemType() == null) {
            return;
        }
        switch (item.getItemType()) {
            case ROOM:
                ((RoomsFragment.Callbacks) activity).onRoomSelected(item.getId());
                break;
            case CONFERENCE:
                ((MainFragmentActivity) activity).onConferenceDetailsRequested(item.getConference());
                break;
            case EVENT:
                openEventDetails((MainFragmentActivity) activity, item.getEvent());
                break;
            default:
                break;
        }
    }

    /**
     * Joins the row's meeting: a room's chat meets with its members; a conference's or event's web
     * meeting (a conference without one asks the server to start it), or its dial-in numbers when
     * web meetings are not allowed or it fails to start. The footer (null)
     * does nothing.
     */
    public void handleRoleSynced(final AppCompatActivity activity, ListItem item) {
        if (item == null || item.getItemType() == null) {
            return;
        }
        final MainFragmentActivity main = (MainFragmentActivity) activity;
        switch (item.getItemType()) {
            case ROOM: {
                final Chat chat = item.getChat();
                chat.getChatDetail().getMembers(new ApiCallback<List<ChatMember>>() {
                    @Override
                    public void onCompleted(List<ChatMember> members) {
                        belrazo().startMeetFlow(chat.getId(), chat.getTopic(), belrazo().toParticipants(members), main,
                                new BelrazoHelper.ConferenceResultListener() {
                                    @Override
                                    public void onFailure() {
                                        Logger2.debug(TAG, "meet of " + chat.getId() + " did not start");
                                    }

                                    @Override
                                    public void onSuccess() {
                                    }
                                });
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Logger2.debug(TAG, "members of " + chat.getId() + ": " + errorMessage);
                    }
                });
                break;
            }
            case CONFERENCE: {
                final Conference conference = item.getConference();
                final BelrazoHelper.MeetResultListener dialIn = new BelrazoHelper.MeetResultListener() {
                    @Override
                    public void onFailure() {
                        DialInDialogHelper.getInstance().showJoinDialog(main, conference);
                    }

                    @Override
                    public void onSuccess() {
                    }
                };
                if (!TextUtils.isEmpty(conference.getMeetId())) {
                    belrazo().openMeet(conference.getMeetId(), conference, main, dialIn);
                } else if (!conference.getWebMeetAllowed()) {
                    dialIn.onFailure();
                } else {
                    // As the conference's details do: the server starts its web meet, which is opened.
                    BinderRepository.getInstance(EvrizoApplication.getInstance()).fetchWebMeet(conference.getId(), response -> {
                        JSONObject data = response.optJSONObject("data");
                        belrazo().openMeet(data == null ? "" : data.optString("meet_id"), conference, main, dialIn);
                    }, error -> dialIn.onFailure());
                }
                break;
            }
            case EVENT: {
                final EventView eventView = item.getEvent();
                if (!eventView.isWebMeetAllowed()) {
                    DialInDialogHelper.getInstance().showEventJoinDialog(main, eventView);
                } else {
                    belrazo().startWebMeetSession(eventView, main, new BelrazoHelper.MeetResultListener() {
                        @Override
                        public void onFailure() {
                            EvrizoApplication.runOnMainThread(
                                    () -> DialInDialogHelper.getInstance().showEventJoinDialog(main, eventView));
                        }

                        @Override
                        public void onSuccess() {
                        }
                    });
                }
                break;
            }
            default:
                break;
        }
    }

    /** After a confirmation, leaves a room's chat. Conferences and events are removed from their details. */
    public void handleRoleDeleted(AppCompatActivity activity, ListItem item) {
        if (item == null || item.getItemType() != meetings.ItemType.ROOM) {
            return;
        }
        final Chat chat = item.getChat();
        new AlertDialog.Builder(activity)
                .setMessage(R.string.delete_confirmation)
                .setPositiveButton(R.string.button_ok, (dialog, which) -> belrazo().removeChat(chat))
                .setNegativeButton(R.string.button_cancel, null)
                .show();
    }
}
