/*
 * Shows the details of one phone number: a header with the matching contact's name and photo, a
 * call row, and the call log rows for that number, plus a menu that adds the number as a normal,
 * favorite, VIP or blocked contact. onCreate must run first because it creates the view model and
 * gives it the fragment arguments; onCreateView then registers observers on the view model's phone
 * lookup and contacts data, which deliver cursors to bindContact and bindLog. When contacts
 * permission is missing, that registration is deferred to onRequestPermissionsResult. bindLog tags
 * each row with a CallLogRecord and a ViewHolder, which the row click listeners read back to dial,
 * open a voicemail or play a recording. Menu items carry intents whose extras become the arguments
 * of AddLocalContactFragment, and its report back under request code 1001 pops the back stack.
 */
package app.diversion.ui;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import app.event.ui.ContactCursorViewModel;
import app.history.sync.CallLogRepository;
import app.permission.PermissionsHandler;
import logging.Logger2;

import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppSettings.SettingKey;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SingleMediaPlayer;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.VoiceMailCallbackActivity;

import java.util.concurrent.TimeUnit;

public class ExternalNumberDetailsFragment extends BaseFragment{

    /**
     * The "number" argument: the header title before any contact is bound, and the extra put into
     * the menu intents when no lookupKey is known.
     */
    private String number;

    private ViewGroup detailContainer;

    private ViewGroup logContainer;

    private TextView titleView;

    private ImageView photoView;

    /**
     * Set from the "lookup" column of the first contact row; once it is non-null, the menu intents
     * carry it instead of the number.
     */
    private String lookupKey;

    /**
     * Set only when the first contact row has a non-null display_name.
     */
    private String displayName;

    // Request code used when the add-contact dialog reports back
    final int requestCode = 1001;

    /**
     * Created in onCreate, so it already exists when onCreateView and onRequestPermissionsResult
     * register observers on it.
     */
    private ContactCursorViewModel viewModel;
    @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View detailView = inflater.inflate(R.layout.external_number_details, container, false);
        detailContainer = detailView.findViewById(R.id.external_number_root);
        logContainer = detailView.findViewById(R.id.log_root_layout);
        titleView = detailView.findViewById(R.id.detail_header_name);
        photoView = detailView.findViewById(R.id.detail_header_photo);
        // The camera icon in the shared header layout is hidden on this screen.
        detailView.findViewById(R.id.camera_icon).setVisibility(View.GONE);


        // getArguments() must be non-null here; a bundle without "number" leaves the field null.
        number = getArguments().getString("number");
        titleView.setTextIsSelectable(true);
        // An empty or null number turns off the options menu that onCreate turned on, so no
        // add-contact items appear.
        if (TextUtils.isEmpty(number)) {
            setHasOptionsMenu(false);
        }
        // Without contacts permission nothing is observed yet; the onRequestPermissionsResult
        // handler for request code 1 registers the observers.
        if (!PermissionsHandler.getInstance().hasContactsPermissionGranted()) {
            PermissionsHandler.getInstance().requestContactsPermissionFragment(ExternalNumberDetailsFragment.this);
        } else {
            // Observers are tied to the view lifecycle owner, so they detach when the view is
            // destroyed; reloadContacts runs after both are registered so neither misses the data.
            viewModel.getPhoneLookup().observe(getViewLifecycleOwner(), this::onLocalContactsLoaded);
            viewModel.getContacts().observe(getViewLifecycleOwner(), this::onLogLoaded);
            viewModel.reloadContacts();
        }
        return detailView;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // ViewModelProvider(this) scopes the view model to this fragment, so it outlives
        // configuration changes of the view.
        viewModel = new ViewModelProvider(this).get(ContactCursorViewModel.class);
        viewModel.setArguments(getArguments());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // Maps the log item type column to the row layout variant; unknown types count as incoming
    private int getItemTypeCode(Cursor cursor) {
        String itemType = cursor.getString(cursor.getColumnIndex("itemType"));
        // The codes must match the case labels in bindLog's switch, e.g. "VOICEMAIL" gives 3 and
        // selects the voicemail row layout.
        if ("INCOMING_CALL".equals(itemType)) {
            return 0;
        } else if ("OUTGOING_CALL".equals(itemType)) {
            return 1;
        } else if ("MISSED_CALL".equals(itemType)) {
            return 2;
        } else if ("VOICEMAIL".equals(itemType)) {
            return 3;
        } else if ("RECORDING".equals(itemType)) {
            return 4;
        } else if ("FAX".equals(itemType)) {
            return 5;
        }
        return 0;
    }

    private void onLocalContactsLoaded(Cursor contacts) {
        Logger2.log("amk", "findLocalContacts");

        bindContact(contacts);
    }

    private void onLogLoaded(Cursor logs){
        Logger2.log("amk", "loadLog");

        bindLog(logs);
    }

    /**
     * Same body as onLocalContactsLoaded; it is the callback registered from
     * onRequestPermissionsResult rather than from onCreateView.
     */
    private void onLocalContactsLoadedAfterPermission(Cursor contacts) {
        Logger2.log("amk", "findLocalContacts");

        bindContact(contacts);
    }

    /**
     * Same body as onLogLoaded; it is the callback registered from onRequestPermissionsResult.
     */
    private void onLogLoadedAfterPermission(Cursor logs){
        Logger2.log("amk", "loadLog");

        bindLog(logs);
    }

    /**
     * Only the first cursor row is used. An empty cursor leaves the number as the title, adds no
     * call row, and keeps lookupKey as it was.
     */
    private void bindContact(Cursor mContactCursor) {
        detailContainer.removeAllViews();
        titleView.setText(number);
        if (mContactCursor.moveToFirst()) {
            lookupKey = mContactCursor.getString(mContactCursor.getColumnIndex("lookup"));
            if (!mContactCursor.isNull(mContactCursor.getColumnIndex("display_name"))) {
                // The display name becomes both the header text and the action bar title; the cast
                // requires the hosting activity to be a MainFragmentActivity.
                titleView.setText((displayName = mContactCursor.getString(mContactCursor.getColumnIndex("display_name"))));
                ((MainFragmentActivity) getActivity()).setActionBarTitle(displayName);
            }

            // A contact with no photo_uri keeps whatever image the photo view already shows.
            if (!mContactCursor.isNull(mContactCursor.getColumnIndex("photo_uri"))) {
                photoView.setImageURI(Uri.parse(mContactCursor.getString(mContactCursor.getColumnIndex("photo_uri"))));
            }


            if (!mContactCursor.isNull(mContactCursor.getColumnIndex("number"))) {
                // This local shadows the field, so the call button dials the number stored in the
                // contact row, not the "number" argument.
                final String number = mContactCursor.getString(mContactCursor.getColumnIndex("number"));

                View rowView = LayoutInflater.from(getActivity()).inflate(
                        R.layout.detail_row, detailContainer, false);

                ((TextView) rowView.findViewById(R.id.text1)).setText(R.string.call);
                ((TextView) rowView.findViewById(androidx.core.R.id.text2)).setText(number);
                ((TextView) rowView.findViewById(androidx.core.R.id.text2)).setTextIsSelectable(true);
                ((ImageView)rowView.findViewById(R.id.second_action_button)).setImageResource(R.drawable.ic_content_call);
                // The second action button of the detail row is turned into the call button.
                ImageView callButton = (ImageView)rowView.findViewById(R.id.second_action_button);
                callButton.setClickable(true);
                callButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CallsManager.getInstance().placeCall(number,getActivity(),null,null);
                    }
                });


                detailContainer.addView(rowView);
            }
            // Rebuilding the menu lets onCreateOptionsMenu put the new lookupKey into the
            // add-contact intents.
            getActivity().invalidateOptionsMenu();
        }

    }

    /**
     * Each call clears the previous rows. The log header is added only when the cursor has rows,
     * and rows are read with moveToNext, so a fresh cursor starts at its first row.
     */
    private void bindLog(Cursor mLogCursor) {
        logContainer.removeAllViews();

        if (mLogCursor.getCount() > 0) {
            // This local titleView only lives inside the if block; the titleView used later in the
            // loop is the header field.
            View titleView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.title_header, null, false);
            ((TextView) titleView.findViewById(R.id.TextView01)).setText(R.string.tab_title_log);
            logContainer.addView(titleView);
        }

        while (mLogCursor.moveToNext()) {
            View layout;
            // Only recording rows fill playButton; the holder is stored on every row under
            // TAG_VIEW_HOLDER for RecordingClickListener.
            ViewHolder viewHolder = new ViewHolder();
            switch (getItemTypeCode(mLogCursor)) {
                case 0:
                    layout = LayoutInflater.from(getActivity()).inflate(
                            R.layout.details_comhist_list_item_incoming, logContainer, false);
                    // A row with a null or empty number gets its action button hidden and no click
                    // listener, so it cannot dial.
                    if (mLogCursor.getString(mLogCursor
                            .getColumnIndex("number")) == null
                            || mLogCursor.getString(mLogCursor
                            .getColumnIndex("number")).length() == 0) {
                        layout.findViewById(R.id.second_action_button).setVisibility(View.INVISIBLE);
                    } else {
                        layout.setOnClickListener(new OpenNumberClickListener());
                    }
                    break;
                case 1:
                    layout = LayoutInflater.from(getActivity()).inflate(
                            R.layout.details_comhist_list_item_outgoing, logContainer, false);
                    if (mLogCursor.getString(mLogCursor
                            .getColumnIndex("number")) == null
                            || mLogCursor.getString(mLogCursor
                            .getColumnIndex("number")).length() == 0) {
                        layout.findViewById(R.id.second_action_button).setVisibility(View.INVISIBLE);
                    } else {
                        layout.setOnClickListener(new OpenNumberClickListener());
                    }
                    break;
                case 2:
                    layout = LayoutInflater.from(getActivity()).inflate(
                            R.layout.details_comhist_list_item_missed, logContainer, false);
                    if (mLogCursor.getString(mLogCursor
                            .getColumnIndex("number")) == null
                            || mLogCursor.getString(mLogCursor
                            .getColumnIndex("number")).length() == 0) {
                        layout.findViewById(R.id.second_action_button).setVisibility(View.INVISIBLE);
                    } else {
                        layout.setOnClickListener(new OpenNumberClickListener());
                    }
                    break;
                case 3:
                    layout = LayoutInflater.from(getActivity()).inflate(
                            R.layout.details_comhist_list_item_voicemail, logContainer, false);
                    // The voicemail listener opens the callback screen only when the row's data6
                    // value is non-empty.
                    layout.setOnClickListener(new VoicemailClickListener());
                    break;
                case 4:
                    layout = LayoutInflater.from(getActivity()).inflate(
                            R.layout.details_comhist_list_item_recording, logContainer, false);
                    layout.setOnClickListener(new RecordingClickListener());

                    viewHolder.playButton = (ImageView) layout.findViewById(R.id.second_action_button);
                    // While something plays, this row shows pause and gives its button to the
                    // player only if its itemId equals the playing media id; otherwise the row
                    // keeps the layout's default icon.
                    if (SingleMediaPlayer.getInstance().isPlaying()) {
                        String mediaId = mLogCursor.getString(mLogCursor
                                .getColumnIndex("itemId"));
                        String curId = SingleMediaPlayer.getInstance().getMediaId();
                        if (!TextUtils.isEmpty(curId) && mediaId.equals(curId)) {
                            viewHolder.playButton.setImageResource(R.drawable.ic_content_pause);
                            SingleMediaPlayer.getInstance().setImageView(viewHolder.playButton);
                        }
                    } else {
                        viewHolder.playButton.setImageResource(R.drawable.ic_content_play);
                    }
                    // With the button not clickable, taps on it reach the row's
                    // RecordingClickListener instead.
                    viewHolder.playButton.setClickable(false);
                    break;
                case 5:
                    layout = LayoutInflater.from(getActivity()).inflate(
                            R.layout.details_comhist_list_item_fax, detailContainer, false);
                    layout.setOnClickListener(new FaxClickListener());
                    break;
                default:
                    layout = LayoutInflater.from(getActivity()).inflate(
                            R.layout.details_comhist_list_item_outgoing, detailContainer, false);
                    if (mLogCursor.getString(mLogCursor
                            .getColumnIndex("number")) == null
                            || mLogCursor.getString(mLogCursor
                            .getColumnIndex("number")).length() == 0) {
                        layout.findViewById(R.id.second_action_button).setVisibility(View.INVISIBLE);
                    } else {
                        layout.setOnClickListener(new OpenNumberClickListener());
                    }
                    break;
            }

            CallHistoryFragment.CallLogRecord bean = new CallHistoryFragment.CallLogRecord();

            String durationTxt = "";

            try {
                // "data1" holds the duration in seconds, e.g. 3725 gives hour 1, minute 62 - 60 =
                // 2 and second 3725 - 120 - 3600 = 5, formatted with the hour string. Zero leaves
                // the text empty, and a null or non-numeric value throws in Integer.valueOf, which
                // the catch turns into an empty duration.
                long hour = TimeUnit.SECONDS.toHours(Integer.valueOf(mLogCursor
                        .getString(mLogCursor.getColumnIndex("data1"))));
                long minute = TimeUnit.SECONDS.toMinutes(Integer.valueOf(mLogCursor
                        .getString(mLogCursor.getColumnIndex("data1")))) - hour * 60;
                long second = Integer.valueOf(mLogCursor.getString(mLogCursor
                        .getColumnIndex("data1"))) - minute * 60 - hour * 3600;
                if (hour > 0) {
                    durationTxt = String.format(getString(R.string.call_duration_hour_min_sec), hour, minute,
                            second);
                } else if (minute > 0) {
                    durationTxt = String
                            .format(getString(R.string.call_duration_min_sec), minute, second);
                } else if (second > 0) {
                    durationTxt = String.format(getString(R.string.call_duration_sec), second);
                }

                ((TextView) layout.findViewById(R.id.details_comhist_list_item_duration))
                        .setText(durationTxt);
            } catch (Exception ex) {
                ((TextView) layout.findViewById(R.id.details_comhist_list_item_duration))
                        .setText("");
            }

            ((TextView) layout.findViewById(R.id.details_comhist_list_item_time))
                    .setText(AppUtils.formatIsoDateTime(mLogCursor.getString(mLogCursor
                            .getColumnIndex("startTime")), getActivity()));

            // The duration field of the record carries the data6 column, which
            // VoicemailClickListener sends as "callbackUrl".
            bean.duration = mLogCursor
                    .getString(mLogCursor.getColumnIndex("data6"));

            // data4 is kept only when non-null; RecordingClickListener uses it as the base of the
            // recording URI.
            if (mLogCursor.getString(mLogCursor.getColumnIndex("data4")) != null) {
                bean.extension = mLogCursor
                        .getString(mLogCursor.getColumnIndex("data4"));
            }

            // callerName holds the row's itemId, the same value compared with the player's media
            // id and passed to markRead.
            bean.callerName = mLogCursor
                    .getString(mLogCursor.getColumnIndex("itemId"));

            // The name falls back to the number when displayName is null; if both are null,
            // defaultName is null.
            if (mLogCursor.isNull(mLogCursor.getColumnIndex("displayName"))) {
                bean.defaultName = mLogCursor.getString(mLogCursor
                        .getColumnIndex("number"));
            } else {
                bean.defaultName = mLogCursor.getString(mLogCursor
                        .getColumnIndex("displayName"));
            }

            // A row without a number shows its name in the number slot instead.
            if (mLogCursor.isNull(mLogCursor.getColumnIndex("number"))) {

                ((TextView) layout.findViewById(R.id.details_comhist_list_item_number))
                        .setText(bean.defaultName);

            } else {
                ((TextView) layout.findViewById(R.id.details_comhist_list_item_number))
                        .setText(mLogCursor.getString(mLogCursor.getColumnIndex("number")));
            }

            // The header is still empty only when the "number" argument was null or empty and no
            // contact name was bound, so the log fills it.
            if (titleView.getText().length()==0) {
                titleView.setText(bean.defaultName);
            }
            // Every row with a non-empty name sets the action bar title, so the last such row
            // wins.
            if (!TextUtils.isEmpty(bean.defaultName)) {
                ((MainFragmentActivity)getActivity()).setActionBarTitle(bean.defaultName);
            }

            bean.toNumber = mLogCursor.getString(mLogCursor.getColumnIndex("number"));
            // These tags are how the click listeners find the row's record and play button.
            layout.setTag(R.id.TAG_INFO,bean);
            layout.setTag(R.id.TAG_VIEW_HOLDER,viewHolder);
            logContainer.addView(layout);
        }
    }

    /**
     * Builds four intents that differ only in private_contact_type (NORMAL, FAVORITE, VIP,
     * BLOCKED); each carries lookup when a contact was matched, otherwise the number. The intents
     * are not started: onOptionsItemSelected reads their extras.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.external_number_menu, menu);
        Intent startIntent = new Intent(getActivity(), MainFragmentActivity.class);
        startIntent.putExtra("private_contact_type", AddLocalContactFragment.ContactType.NORMAL.name());
        if (lookupKey!= null){
            startIntent.putExtra("lookup",lookupKey);
        }
        else {
            startIntent.putExtra("number", number);
        }
        menu.findItem(com.belrazo.sdk.R.id.add).setIntent(startIntent);
        startIntent = new Intent(getActivity(), MainFragmentActivity.class);
        startIntent.putExtra("private_contact_type", AddLocalContactFragment.ContactType.FAVORITE.name());
        if (lookupKey!= null){
            startIntent.putExtra("lookup",lookupKey);
        }
        else {
            startIntent.putExtra("number", number);
        }
        menu.findItem(R.id.add_as_favorite).setIntent(startIntent);
        startIntent = new Intent(getActivity(), MainFragmentActivity.class);
        startIntent.putExtra("private_contact_type", AddLocalContactFragment.ContactType.VIP.name());
        if (lookupKey!= null){
            startIntent.putExtra("lookup",lookupKey);
        }
        else {
            startIntent.putExtra("number", number);
        }
        menu.findItem(R.id.add_as_vip).setIntent(startIntent);
        startIntent = new Intent(getActivity(), MainFragmentActivity.class);
        startIntent.putExtra("private_contact_type", AddLocalContactFragment.ContactType.BLOCKED.name());
        if (lookupKey!= null){
            startIntent.putExtra("lookup",lookupKey);
        }
        else {
            startIntent.putExtra("number", number);
        }
        menu.findItem(R.id.add_as_blocked).setIntent(startIntent);

        super.onCreateOptionsMenu(menu,inflater);
    }

    /**
     * Any result under request code 1001 pops the back stack, whatever its resultCode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode==this.requestCode){
            getFragmentManager().popBackStack();
        }
    }

    private class OpenNumberClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // The record was attached to the row under TAG_INFO in bindLog.
            CallHistoryFragment.CallLogRecord bean = (CallHistoryFragment.CallLogRecord) v.getTag(R.id.TAG_INFO);
            CallsManager.getInstance().placeCall(bean.toNumber, getActivity(), bean.phoneNumber, null);
        }

    }

    public class VoicemailClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CallHistoryFragment.CallLogRecord bean = (CallHistoryFragment.CallLogRecord) v.getTag(R.id.TAG_INFO);

            // An empty data6 value makes the tap do nothing.
            if (!TextUtils.isEmpty(bean.duration)) {
                Intent intent = new Intent(getActivity(), VoiceMailCallbackActivity.class);
                intent.putExtra("contact.id", bean.phoneNumber);
                intent.putExtra("number", bean.toNumber);
                intent.putExtra("callbackUrl", bean.duration);
                intent.putExtra("displayname", bean.defaultName);
                startActivity(intent);
            }
        }

    }

    public static class FaxClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CallHistoryFragment.CallLogRecord bean =
                    (CallHistoryFragment.CallLogRecord) ((View ) v.getParent()).getTag(R.id.TAG_INFO);

        }

    }

    public class RecordingClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            CallHistoryFragment.CallLogRecord bean = (CallHistoryFragment.CallLogRecord) v.getTag(R.id.TAG_INFO);
            // The recording URL is data4 with the Ticket setting appended as the "t" query
            // parameter; an empty data4 skips playback.
            if (!TextUtils.isEmpty(bean.extension)) {
                Uri recordingUri =
                        Uri.parse(bean.extension + "?t="
                                + AppSettings.getInstance().getString(SettingKey.Ticket, ""));
                if (v.getTag(R.id.TAG_VIEW_HOLDER) != null) {
                    ImageView playButton =
                            ((ViewHolder) v.getTag(R.id.TAG_VIEW_HOLDER)).playButton;
                    if (playButton != null) {
                        // Nothing playing starts this recording; tapping the recording that is
                        // playing stops it; tapping another one starts it instead.
                        if (!SingleMediaPlayer.getInstance().isPlaying()) {
                            SingleMediaPlayer.getInstance().startPlayback(recordingUri,
                                    bean.callerName, playButton, getActivity());
                        } else {
                            if (TextUtils.equals(recordingUri.toString(),
                                    SingleMediaPlayer.getInstance().getUriString())) {
                                SingleMediaPlayer.getInstance().stopPlayback();
                            } else {
                                SingleMediaPlayer.getInstance().startPlayback(recordingUri,
                                        bean.callerName, playButton, getActivity());
                            }
                        }
                    }
                }
            }
            // markRead runs on every tap, even when no playback was started.
            CallLogRepository.markRead(getActivity(), bean.callerName);
        }
    }

    /**
     * Per-row state kept as a view tag so a click listener can reach the row's play button.
     */
    private class ViewHolder {
        ImageView playButton;
    }

    /**
     * Only request code 1 is handled. An empty result (an interrupted request) counts as not
     * granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // allGranted starts as whether any results arrived, and any denied entry in the loop
        // clears it.
        boolean allGranted = grantResults.length > 0;
        switch (requestCode) {
            case 1: {
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        Logger2.log("Permissions", "Permission Granted: " + permissions[i]);
                    } else if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        allGranted = false;
                    }
                }

                if (allGranted) {
                    // The contact lookup is observed only when everything was granted; otherwise
                    // the header just shows the number.
                    viewModel.getPhoneLookup().observe(getViewLifecycleOwner(), this::onLocalContactsLoadedAfterPermission);
                } else {
                    titleView.setText(number);
                }

                // The log is observed whether or not the permission was granted.
                viewModel.getContacts().observe(getViewLifecycleOwner(), this::onLogLoadedAfterPermission);

                viewModel.reloadContacts();

                break;
            }
        }
    }
    /**
     * Each add item opens AddLocalContactFragment with its intent's extras as arguments; setting
     * this fragment as the target with request code 1001 routes the dialog's report to
     * onActivityResult.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId()==com.belrazo.sdk.R.id.add
                || item.getItemId()==R.id.add_as_blocked
                ||item.getItemId()==R.id.add_as_favorite
                ||item.getItemId()==R.id.add_as_vip){
            AddLocalContactFragment addLocalContactFragment = new AddLocalContactFragment();
            addLocalContactFragment.setArguments(item.getIntent().getExtras());
            addLocalContactFragment.show(getFragmentManager().beginTransaction(), "addeditprivatecontactfragment");
            addLocalContactFragment.setTargetFragment(ExternalNumberDetailsFragment.this, requestCode);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Blocked and VIP items are shown only while the FeatureContactStatus setting is on; add
        // and favorite keep the visibility set by the menu.
        if(!AppSettings.getInstance().getBoolean(SettingKey.FeatureContactStatus,false)){
            menu.findItem(R.id.add_as_blocked).setVisible(false);
            menu.findItem(R.id.add_as_vip).setVisible(false);
        }
        else {
            menu.findItem(R.id.add_as_blocked).setVisible(true);;
            menu.findItem(R.id.add_as_vip).setVisible(true);
        }
        super.onPrepareOptionsMenu(menu);}
}
