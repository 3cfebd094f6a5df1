/*
 * Builds and refreshes a list of call-history rows inside a LinearLayout from a cursor, one row
 * per cursor position. populate posts one task per row, each delayed by 50 ms more than the last;
 * each task either rebinds an existing row found by its itemId tag or inflates a new one. Every
 * row carries its view holder and a CallLogRecord as view tags, and the click listeners read the
 * record to place calls, open the voicemail callback screen, or stream audio. Voicemail and
 * recording rows share one AudioPlayerManager with a single visible media bar. release drops the
 * player, and populate or getPlayer recreates it.
 */
package app.diversion.ui;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.TextUtils;
import android.transition.AutoTransition;
import android.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.history.sync.CallLogRepository;
import app.voip.ui.AudioRouteMenu;
import com.evrizo.mobile.android.AppSettings;
import com.evrizo.mobile.android.AppUtils;
import com.evrizo.mobile.android.AudioPlayerManager;
import com.evrizo.mobile.android.CallsManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;
import com.evrizo.mobile.android.ui.VoiceMailCallbackActivity;
import logging.Logger2;

import java.util.concurrent.TimeUnit;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class CallHistoryAdapter {
    /**
     * Parent layout that rows are added to; it also supplies the Context for inflation, strings
     * and the content resolver.
     */
    private final LinearLayout container;
    private final AppCompatActivity activity;
    /**
     * Notified before a new stream starts: onSaveState for voicemail and onRestoreState for
     * recordings, both with null.
     */
    private final StateCallback controller;
    /**
     * Shared player for every media row; release sets it to null, and getPlayer or populate
     * creates a new one.
     */
    private AudioPlayerManager player;
    /**
     * Handles taps on each media row's speaker button.
     */
    private final AudioRouteMenu mediaHelper;
    /**
     * Set by markMediaActive and cleared by the next bindRow of a voicemail or recording row,
     * which resets an idle media bar at that point.
     */
    private boolean mediaActive = false;

    public CallHistoryAdapter(LinearLayout container, AppCompatActivity activity, StateCallback controller) {
        this.container = container;
        this.activity = activity;
        this.controller = controller;
        player = new AudioPlayerManager(activity);
        mediaHelper = new AudioRouteMenu(activity);
    }

    /**
     * Creates a row for the cursor's current position, wires its listeners, tags it and inserts
     * it, then fills it through bindRow.
     */
    private void inflateRow(Cursor cursor) {
        // Index 0 to 5 picks the layout: incoming, outgoing, missed, voicemail, recording, fax.
        int rowType = resolveItemType(cursor);
        View rowView;
        View.OnClickListener rowClickListener;
        switch (rowType) {
            case 0:
                rowView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.details_comhist_list_item_incoming, null, false);
                rowClickListener = new CallButtonListener();
                break;
            case 1:
                rowView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.details_comhist_list_item_outgoing, null, false);
                rowClickListener = new CallButtonListener();
                break;
            case 2:
                rowView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.details_comhist_list_item_missed, null, false);
                rowClickListener = new CallButtonListener();
                break;
            case 3:
                rowView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.details_comhist_list_item_voicemail, null, false);
                // Voicemail rows get their click handling in the media-row block below.
                rowClickListener = null; // handled per holder
                break;
            case 4:
                rowView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.details_comhist_list_item_recording, null, false);
                rowView.findViewById(R.id.media_bar).setEnabled(false);
                rowClickListener = null; // handled per holder
                break;
            case 5:
                rowView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.details_comhist_list_item_fax, null, false);
                rowClickListener = new FaxClickListener();
                break;
            default:
                rowView = LayoutInflater.from(container.getContext())
                        .inflate(R.layout.details_comhist_list_item_outgoing, null, false);
                rowClickListener = new CallButtonListener();
                break;
        }
        final ItemViewHolder rowHolder = new ItemViewHolder();
        rowHolder.durationView = (TextView) rowView.findViewById(R.id.details_comhist_list_item_duration);
        rowHolder.numberView = (TextView) rowView.findViewById(R.id.details_comhist_list_item_number);
        rowHolder.timeView = (TextView) rowView.findViewById(R.id.details_comhist_list_item_time);
        rowHolder.actionButton = (ImageView) rowView.findViewById(R.id.second_action_button);
        // Media rows (voicemail 3, recording 4) start with a disabled media bar and seek bar. A
        // tap on the row opens playback, and the callback and action buttons go to the holder's
        // onClick.
        if (rowType == 3 || rowType == 4) {
            rowHolder.mediaBar = rowView.findViewById(R.id.media_bar);
            rowHolder.mediaBar.setEnabled(false);
            rowView.findViewById(com.belrazo.sdk.R.id.seekbar).setEnabled(false);
            rowHolder.speakerButton = (ImageView) rowView.findViewById(R.id.media_bar_action_speaker);;
            rowHolder.callbackButton = (ImageView)rowView.findViewById(R.id.media_bar_action_callback);
            rowHolder.callbackButton.setOnClickListener(rowHolder);
            rowHolder.speakerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mediaHelper.onAudioClick(activity, (ImageView) v);
                }
            });
            rowHolder.actionButton.setOnClickListener(rowHolder);
            rowView.setOnClickListener((view) -> this.startPlayback(rowHolder, view));
        } else {
            // For non-media rows this is the listener chosen in the switch; CallButtonListener
            // reads the record from this row view's TAG_INFO.
            rowView.setOnClickListener(rowClickListener);
        }
        // Three tags per row: the holder, the record (read by CallButtonListener and bindRow), and
        // the plain itemId tag that populate searches with findViewWithTag.
        rowView.setTag(R.id.TAG_VIEW_HOLDER_2, rowHolder);
        CallHistoryFragment.CallLogRecord recordInfo = new CallHistoryFragment.CallLogRecord();
        rowView.setTag(R.id.TAG_INFO, recordInfo);
        rowView.setTag(AppUtils.getStringColumn(cursor, "itemId"));
        // Inserts at the cursor position when that index exists, so rows that arrive late keep
        // their order. Example: 5 children and position 2 means the row is inserted at index 2; 2
        // children and position 4 means it is appended.
        if (container.getChildCount() > cursor.getPosition()) {
            container.addView(rowView, cursor.getPosition());
        } else {
            container.addView(rowView);
        }
        // Links the holder to the same record object stored under TAG_INFO, so values written by
        // bindRow are visible to the holder's clicks.
        rowHolder.info = recordInfo;
        bindRow(cursor, rowView);
    }

    /**
     * Maps the itemType column to the layout index. A missing column or an unrecognised value
     * returns 0, the incoming layout.
     */
    private int resolveItemType(Cursor cursor) {
        int type = 0;
        if (cursor.getColumnIndex("itemType") > -1) {
            String callTypeItem = AppUtils.getStringColumn(cursor, "itemType");
            if (CommunicationHistoryProvider.CallType.INCOMING_CALL.name().equals(callTypeItem)) {
                type = 0;
            }
            else if (CommunicationHistoryProvider.CallType.OUTGOING_CALL.name().equals(callTypeItem)) {
                type = 1;
            }
            else if (CommunicationHistoryProvider.CallType.MISSED_CALL.name().equals(callTypeItem)) {
                type = 2;
            }
            else if (CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(callTypeItem)) {
                type = 3;
            }
            else if (CommunicationHistoryProvider.CallType.RECORDING.name().equals(callTypeItem)) {
                type = 4;
            }
            else if (CommunicationHistoryProvider.CallType.FAX.name().equals(callTypeItem)) {
                type = 5;
            }
        }
        return type;
    }

    /**
     * Row tap on a media row: hides whichever bar the player last used, shows this row's bar and
     * hands it and the speaker button to the player. It goes through getPlayer so it works after
     * release.
     */
    private void startPlayback(ItemViewHolder rowHolder, View view) {
        if (player.getMediaBar() != null ) {
            player.getMediaBar().setVisibility(View.GONE);
        }
        rowHolder.mediaBar.setVisibility(View.VISIBLE);
        this.getPlayer().onItemViewClick(rowHolder.mediaBar, rowHolder.speakerButton);
    }

    /**
     * Per-row references to the views plus the bound record; it is also the click listener for the
     * callback and action buttons of media rows.
     */
    private class ItemViewHolder implements View.OnClickListener {
        TextView timeView;
        TextView numberView;
        TextView durationView;
        ImageView actionButton;
        ImageView speakerButton;
        ImageView callbackButton;
        View mediaBar;

        CallHistoryFragment.CallLogRecord info;

        @Override
        public void onClick(View view) {
            // The same listener serves two buttons, so the view id selects the action.
            int clickId = view.getId();
            if (clickId == R.id.media_bar_action_callback) {
                // Callback places a call to the row's number column with the contactId column as
                // the second argument, and only when contactId is non-empty.
                if (info != null && !TextUtils.isEmpty(info.phoneNumber)) {
                    CallsManager.getInstance().placeCall(info.toNumber, activity, info.phoneNumber, null);
                }
            }
            else if (clickId == R.id.second_action_button) {
                if (info != null) {
                    // fromNumber holds the row's itemType string, so this branch is for voicemail
                    // rows.
                    if (CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(info.fromNumber)) {
                        // With the download-voicemail setting off, the action opens
                        // VoiceMailCallbackActivity. That needs data6 (kept in info.duration) as
                        // the callback URL; if it is empty nothing happens.
                        if (!AppSettings.getInstance().getBoolean(AppSettings.SettingKey.FeatureDownloadVoiceMail, false)) {
                            if (!TextUtils.isEmpty(info.duration)) {
                                Intent i = new Intent(view.getContext(), VoiceMailCallbackActivity.class);
                                i.putExtra("contact.id", info.phoneNumber);
                                i.putExtra("number", info.toNumber);
                                i.putExtra("callbackUrl", info.duration);
                                i.putExtra("displayname", info.defaultName);
                                view.getContext().startActivity(i);
                            }
                        }
                        else {
                            // Streaming path: the URL comes from the data4 column with "?t=" and
                            // the settings value appended.
                            String url = info.extension;
                            url += "?t=" + AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, "");
                            Uri uri = Uri.parse(url);
                            // The play button is found through the holder tagged on the clicked
                            // view's grandparent, so the button must sit two levels below the row
                            // view.
                            ImageView playButton = ((ItemViewHolder) ((View) view.getParent().getParent())
                                    .getTag(R.id.TAG_VIEW_HOLDER_2)).actionButton;
                            speakerButton.setImageDrawable(player.getAudioRouteDrawable());
                            if (player != null) {
                                // Same URL as the current stream means a pause/resume toggle. When
                                // idle it shows this bar and sets the pause icon; when playing it
                                // sets the play icon. Keep-screen-on is cleared in both cases.
                                if (player.getUriString() != null && player.getUriString().equals(uri.toString())) {
                                    if (!player.isPlaying()) {
                                        if (player.getMediaBar() != null ) {
                                            player.getMediaBar().setVisibility(View.GONE);
                                        }
                                        this.mediaBar.setVisibility(View.VISIBLE);
                                        playButton.setImageResource(R.drawable.ic_content_pause);
                                    }
                                    else {
                                        playButton.setImageResource(R.drawable.ic_content_play);
                                    }
                                    player.togglePlayback();
                                    activity.getWindow().clearFlags(
                                            android.view.WindowManager.LayoutParams.
                                                    FLAG_KEEP_SCREEN_ON);
                                }
                                else {
                                    // New stream: animates the bar swap over 100 ms, hides the
                                    // previous bar and starts playback. It also marks the item
                                    // played by its itemId (held in callerName) and keeps the
                                    // screen on.
                                    TransitionManager.beginDelayedTransition(container,
                                            new AutoTransition().setDuration(100));
                                    if (player.getMediaBar() != null) {
                                        player.getMediaBar().setVisibility(View.GONE);
                                    }
                                    controller.onSaveState(null);
                                    this.mediaBar.setVisibility(View.VISIBLE);
                                    player.startNewStream(uri, info.dateTime, playButton, mediaBar,
                                            container.getContext(), R.drawable.ic_content_play,
                                            R.drawable.ic_content_pause, speakerButton);
                                    CallLogRepository.markAsPlayed(view.getContext(), info.callerName);
                                    activity.getWindow().addFlags(
                                            android.view.WindowManager.LayoutParams.
                                                    FLAG_KEEP_SCREEN_ON);
                                }
                            }
                        }
                    }
                    else if (CommunicationHistoryProvider.CallType.RECORDING.name().equals(info.fromNumber)) {
                        // Recordings stream only when data4 is non-empty, and otherwise follow the
                        // same toggle-or-start logic as voicemail.
                        if (!TextUtils.isEmpty(info.extension)) {
                            String url = info.extension;
                            url += "?t=" + AppSettings.getInstance().getString(AppSettings.SettingKey.Ticket, "");
                            Uri uri = Uri.parse(url);
                            ImageView playButton = ((ItemViewHolder) ((View) view.getParent().getParent())
                                    .getTag(R.id.TAG_VIEW_HOLDER_2)).actionButton;
                            speakerButton.setImageDrawable(player.getAudioRouteDrawable());
                            if (player != null) {
                                if (player.getUriString() != null && player.getUriString().equals(uri.toString())) {
                                    if (!player.isPlaying()) {
                                        if (player.getMediaBar() != null ) {
                                            player.getMediaBar().setVisibility(View.GONE);
                                        }
                                        this.mediaBar.setVisibility(View.VISIBLE);
                                        playButton.setImageResource(R.drawable.ic_content_pause);
                                    }
                                    else {
                                        playButton.setImageResource(R.drawable.ic_content_play);
                                    }
                                    player.togglePlayback();
                                    activity.getWindow().clearFlags(
                                            android.view.WindowManager.LayoutParams.
                                                    FLAG_KEEP_SCREEN_ON);
                                }
                                else {
                                    TransitionManager.beginDelayedTransition(container,
                                            new AutoTransition().setDuration(100));
                                    if (player.getMediaBar() != null) {
                                        player.getMediaBar().setVisibility(View.GONE);
                                    }
                                    // Unlike the voicemail path, which calls onSaveState,
                                    // recordings call onRestoreState before starting.
                                    controller.onRestoreState(null);
                                    this.mediaBar.setVisibility(View.VISIBLE);
                                    player.startNewStream(uri, info.dateTime, playButton, mediaBar,
                                            container.getContext(), R.drawable.ic_content_play,
                                            R.drawable.ic_content_pause, speakerButton);
                                    CallLogRepository.markAsPlayed(view.getContext(), info.callerName);
                                    activity.getWindow().addFlags(
                                            android.view.WindowManager.LayoutParams.
                                                    FLAG_KEEP_SCREEN_ON);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills a row from the cursor's current position. It is called for new rows and again when
     * populate finds an existing row with the same itemId, so every field is rewritten each time.
     */
    private void bindRow(Cursor cursor, View rowView) {
        // Reset on every bind because the view may be reused; only voicemail and recording rows
        // make the button clickable again below.
        rowView.findViewById(R.id.second_action_button).setClickable(false);
        ItemViewHolder holder = (ItemViewHolder) rowView.getTag(R.id.TAG_VIEW_HOLDER_2);
        String cType = AppUtils.getStringColumn(cursor, "numbertype");
        // The first matching substring wins, in the order cell, home, fax, work. For example
        // "fax_work" shows the fax title, and any other non-empty value shows the "other" title.
        if (!TextUtils.isEmpty(cType)) {
            if (cType.contains("cell")) {
                cType = container.getContext().getResources().getString(R.string.detail_cell_title);
            }
            else if (cType.contains("home")) {
                cType = container.getContext().getResources().getString(R.string.detail_home_title);
            }
            else if (cType.contains("fax")) {
                cType = container.getContext().getResources().getString(R.string.detail_fax_title);
            }
            else if (cType.contains("work")) {
                cType = container.getContext().getResources().getString(R.string.detail_work_title);
            }
            else {
                cType = container.getContext().getResources().getString(R.string.detail_other_title);
            }
        }
        try {
            // data1 is a duration in seconds split into h/m/s. Example: 3725 gives 1 h, 62−60 = 2
            // min and 3725−3600−120 = 5 s, so the hour format is used; 45 uses the seconds-only
            // format; 0 shows nothing.
            long hours = TimeUnit.SECONDS.toHours(Integer.parseInt(AppUtils.getStringColumn(cursor, "data1")));
            long minutes = TimeUnit.SECONDS.toMinutes(Integer.parseInt(AppUtils.getStringColumn(cursor, "data1"))) - TimeUnit.HOURS.toMinutes(hours);
            long seconds = java.lang.Integer.parseInt(AppUtils.getStringColumn(cursor, "data1")) - TimeUnit.HOURS.toSeconds(hours) - TimeUnit.MINUTES.toSeconds(minutes);
            final String calltime;
            if (hours > 0) {
                String format = container.getContext().getString(R.string.call_duration_hour_min_sec);
                calltime = String.format(format, hours, minutes, seconds);
            }
            else if (minutes > 0) {
                String format = container.getContext().getString(R.string.call_duration_min_sec);
                calltime = String.format(format, minutes, seconds);
            }
            else if (seconds > 0) {
                String format = container.getContext().getString(R.string.call_duration_sec);
                calltime = String.format(format, seconds);
            }
            else {
                calltime = "";
            }
            holder.durationView.setText(calltime);
        }
        catch (Exception exc) {
            holder.durationView.setText("");
        }
        holder.timeView.setText(AppUtils.formatIsoDateTime(AppUtils.getStringColumn(cursor, "startTime"), container.getContext()));
        // Appends the localised type in parentheses only when numbertype was non-empty.
        holder.numberView.setText(AppUtils.getStringColumn(cursor, "number") + (TextUtils.isEmpty(cType) ? "" : " (" + cType + ")"));
        CallHistoryFragment.CallLogRecord info = (CallHistoryFragment.CallLogRecord) rowView.getTag(R.id.TAG_INFO);
        // The record fields are filled from cursor columns whatever their names suggest: itemType,
        // data2, data6, data5, data4, itemId, contactId and number.
        info.fromNumber = AppUtils.getStringColumn(cursor, "itemType");
        info.dateTime = AppUtils.getStringColumn(cursor, "data2");
        info.duration = AppUtils.getStringColumn(cursor, "data6");
        // selected defaults to true and is overridden only by a non-empty data5;
        // Boolean.parseBoolean turns any value other than "true" (case-insensitive) into false.
        info.selected = true;
        String strSelected = AppUtils.getStringColumn(cursor, "data5");
        if (!TextUtils.isEmpty(strSelected)) {
            info.selected = Boolean.parseBoolean(strSelected);
        }
        // data4 is only assigned when present, so a rebind without it keeps the previous stream
        // URL.
        if (AppUtils.getStringColumn(cursor, "data4") != null) {
            info.extension = AppUtils.getStringColumn(cursor, "data4");
        }
        info.callerName = AppUtils.getStringColumn(cursor, "itemId");
        String displayName = AppUtils.getStringColumn(cursor, "displayName");
        // Falls back to the number when there is no display name; this value is passed to the
        // voicemail callback screen.
        if (TextUtils.isEmpty(displayName)) {
            info.defaultName = AppUtils.getStringColumn(cursor, "number");
        }
        else {
            info.defaultName = displayName;
        }

        info.phoneNumber = AppUtils.getStringColumn(cursor, "contactId");
        info.toNumber = AppUtils.getStringColumn(cursor, "number");
        if (CommunicationHistoryProvider.CallType.RECORDING.name().equals(info.fromNumber)) {
            Cursor cur = container.getContext().getContentResolver().query(CommunicationHistoryProvider.HISTORY_URI,
                    null, "itemId = ?", new String[]{info.dateTime}, null);
            cur.close();
        }
        if (CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(info.fromNumber)) {
            Logger2.log("VOICEMAIL", info.selected + "");
            rowView.findViewById(R.id.second_action_button).setClickable(true);
            // Voicemail with selected false is shown in bold, otherwise in normal weight.
            if (!info.selected) {
                holder.numberView.setTypeface(Typeface.create(holder.numberView.getTypeface(), Typeface.BOLD));
            }
            else {
                holder.numberView.setTypeface(Typeface.create(holder.numberView.getTypeface(), Typeface.NORMAL));
            }
        }
        else if (CommunicationHistoryProvider.CallType.RECORDING.name().equals(info.fromNumber)) {
            rowView.findViewById(R.id.second_action_button).setClickable(true);
        }
        // After markMediaActive, the next media-row bind resets an idle player's bar to hidden,
        // with a disabled seek bar at 0 and both times at 00:00. A playing stream is left alone,
        // but the flag is cleared either way.
        if ((CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(info.fromNumber) || CommunicationHistoryProvider.CallType.RECORDING.name().equals(info.fromNumber)) && mediaActive) {
            if (player != null && !player.isPlaying() && player.getMediaBar() != null) {
                player.getMediaBar().setVisibility(View.GONE);
                DiscreteSeekBar bar = (DiscreteSeekBar) player.getMediaBar().findViewById(com.belrazo.sdk.R.id.seekbar);
                bar.setEnabled(false);
                bar.setProgress(0);
                TextView etime = (TextView) player.getMediaBar().findViewById(R.id.elapsed_time);
                TextView ttime = (TextView) player.getMediaBar().findViewById(R.id.duration);
                etime.setText("00:00");
                ttime.setText("00:00");
            }
            mediaActive = false;
        }
        // Re-links the holder to the record; it is the same object set in inflateRow.
        holder.info = info;
    }

    /**
     * Lazily recreates the player after release, so callers do not get null.
     */
    public AudioPlayerManager getPlayer() {
        if (player == null) {
            player = new AudioPlayerManager(activity);
        }
        return player;
    }

    /**
     * Flags the next media-row bind to reset the bar, and clears the player's media URI when it is
     * not playing.
     */
    public void markMediaActive() {
        mediaActive = true;
        if (!player.isPlaying()) {
            player.setMediaUri(null);
        }
    }

    /**
     * Frees the player; later calls through getPlayer or populate create a fresh one.
     */
    public void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    /**
     * Walks the cursor from its current position, scheduling one task per row on the container's
     * UI thread, each delayed by position × 50 ms (position 3 runs after 150 ms).
     */
    public void populate(Cursor cursor) {
        if (player == null) {
            player = new AudioPlayerManager(activity);
        }
        while (cursor.moveToNext()) {
            // Captures the position because every task shares the one cursor, which the loop has
            // already moved past; each task moves back to its own row before reading.
            class PositionRunnable implements Runnable {
                private final int position;

                public PositionRunnable(int position) {
                    this.position = position;
                }

                @Override
                public void run() {
                    // Tasks can run after the cursor is closed; those tasks return without
                    // touching rows.
                    if (cursor.isClosed()) {
                        return;
                    }
                    try {
                        cursor.moveToPosition(position);
                        // check if item has already been added
                        View rowView = container.findViewWithTag(AppUtils.getStringColumn(cursor, "itemId"));
                        // An existing row with this itemId is rebound in place instead of
                        // duplicated.
                        if (rowView != null) {
                            bindRow(cursor, rowView);
                        }
                        else {
                            inflateRow(cursor);
                        }
                    }
                    catch (IllegalStateException ex) {
                        //kill the runnable
                    }
                }
            }
            PositionRunnable runner = new PositionRunnable(cursor.getPosition());
            container.postDelayed(runner, cursor.getPosition() * 50);
        }
    }

    /**
     * Used by incoming, outgoing and missed rows: calls the number column, passing contactId, from
     * the record tagged on the tapped row.
     */
    private class CallButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CallHistoryFragment.CallLogRecord info = (CallHistoryFragment.CallLogRecord) v.getTag(R.id.TAG_INFO);
            CallsManager.getInstance().placeCall(info.toNumber, activity, info.phoneNumber, null);
        }
    }

    /**
     * Fax rows only log the tap.
     */
    public class FaxClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Logger2.log("iButton", "fax ");
        }
    }
}
