/*
 * Binds the message at the head of a thread and plays its voice recording itself. The constructor
 * finds the views and wires the rich-text callbacks, the play button and the to-do switch once.
 * onBindViewHolder then uses getBaseObject() to show either the text or the play button, and sets
 * the switch from mFlow. Playback state lives in the one player field: non-null means playing, so
 * taps alternate between play() and stop(). stop() releases the player when playback completes,
 * when it fails and when outside code calls it.
 */
package com.belrazo.binder.ui.flow.textmessage;

import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.ui.bbcode.Attachment;
import com.belrazo.binder.ui.bbcode.FlexibleRichTextView;
import com.belrazo.binder.ui.flow.BaseFlowDetailsViewHolder;
import com.belrazo.binder.ui.util.BinderCommentUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.IOException;

/**
 * The message at the top of its thread: its text (with the buttons a bot put in it) or its voice
 * recording with a play button, the switch that makes the thread a to-do, and the to-do's fields once
 * it is one.
 */
public class TextMessageViewHolder extends BaseFlowDetailsViewHolder<BinderComment> {
    private static final String TAG = "TextMessageViewHolder";

    /** A button a bot put in its message was pressed; the view carries the button's tags. */
    public interface OnMxButtonListener {
        void onMxButtonClick(View view);
    }

    /**
     * Hears only toggles the user makes on the to-do switch, not ones made by binding.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChange(CompoundButton buttonView, boolean isChecked);
    }

    private final FlexibleRichTextView contentView;
    private final ImageView playButton;
    private final CompoundButton todoSwitch;
    private OnCheckedChangeListener checkedChangeListener;
    /**
     * Non-null exactly while a recording is loaded: play() sets it, and stop() releases and clears
     * it.
     */
    private MediaPlayer player;

    /**
     * contentClickListener and contentLongClickListener, when given, hear taps and long presses on
     * the message text.
     */
    public TextMessageViewHolder(Context context, View view, OnItemClickListener listener,
            final OnMxButtonListener mxButtonListener, final View.OnClickListener contentClickListener,
            final View.OnLongClickListener contentLongClickListener) {
        super(context, view, listener, false, true);
        contentView = view.findViewById(R.id.tv_comment);
        playButton = view.findViewById(R.id.iv_play_btn);
        todoSwitch = view.findViewById(R.id.btn_todo_switch);
        if (contentView != null) {
            // Pictures in the text become tappable, which is what makes onImgClick below fire.
            contentView.setImgClickable(true);
            contentView.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
                @Override
                public void onRootViewClick(View v) {
                    if (contentClickListener != null) {
                        contentClickListener.onClick(v);
                    }
                }

                @Override
                public boolean onRootViewLongClick(View v) {
                    // The long press counts as handled only when a listener exists and returns
                    // true; otherwise it is passed on.
                    return contentLongClickListener != null && contentLongClickListener.onLongClick(v);
                }

                // Quote buttons do nothing at the head of a thread.
                @Override
                public void onQuoteButtonClick(View v, boolean down) {
                }

                @Override
                public void onMxButtonClick(View v) {
                    if (mxButtonListener != null) {
                        mxButtonListener.onMxButtonClick(v);
                    }
                }

                @Override
                public void onImgClick(ImageView v) {
                    UIDevice.tapOnBBCodeImage(v.getContext(), v);
                }

                @Override
                public void onAttClick(Attachment attachment) {
                    UIDevice.openURL(attachment.getContext(), attachment.getUrl());
                }
            });
        }
        if (playButton != null) {
            playButton.setOnClickListener(v -> {
                if (player != null) {
                    stop();
                } else {
                    play();
                }
            });
        }
        if (todoSwitch != null) {
            todoSwitch.setOnCheckedChangeListener((button, checked) -> {
                // isPressed() separates a user's toggle from the setChecked call in
                // onBindViewHolder, which would otherwise echo the stored flag back to the
                // listener as a change.
                if (checkedChangeListener != null && button.isPressed()) {
                    checkedChangeListener.onCheckedChange(button, checked);
                }
            });
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void onBindViewHolder(int position) {
        super.onBindViewHolder(position);
        BinderComment comment = getBaseObject();
        if (comment == null) {
            return;
        }
        // A voice comment shows only the play button; any other comment shows only its text.
        boolean voice = BinderCommentUtil.isAudioComment(comment);
        if (contentView != null) {
            contentView.setVisibility(voice ? View.GONE : View.VISIBLE);
            if (!voice) {
                // marks an edited comment for the rich text view, as the thread's replies do
                contentView.setText(BinderCommentUtil.getComment(comment) + (comment.isModified() ? "~!@#_EDIT_TAG_~!@#" : ""));
            }
        }
        if (playButton != null) {
            playButton.setVisibility(voice ? View.VISIBLE : View.GONE);
        }
        if (todoSwitch != null && mFlow != null) {
            // The switch follows the flow's to-do flag on every bind; the isPressed check keeps
            // this from reaching the listener.
            todoSwitch.setChecked(mFlow.hasTodoFlag());
        }
    }

    private void play() {
        BinderComment comment = getBaseObject();
        String path = comment == null ? null : comment.getMediaPath();
        // With no path there is nothing to play, and no player is made.
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // A tap reaches play() only when player is null, so the previous player has already been
        // released by stop() before this one replaces it.
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            // On completion, stop() clears the field and restores the play icon, so the next tap
            // plays again.
            player.setOnCompletionListener(mp -> stop());
            // prepare() loads the source synchronously on the calling thread before start().
            player.prepare();
            player.start();
            playButton.setImageResource(R.drawable.voice_stop);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "play(): {}", e.getMessage());
            // A failed source or prepare releases the half-set player and clears the field, so the
            // button does not stay in the stop state.
            stop();
        }
    }

    /** Stops the recording when it plays. */
    public void stop() {
        // With no player this touches nothing but the icon.
        if (player != null) {
            player.release();
            player = null;
        }
        if (playButton != null) {
            playButton.setImageResource(R.drawable.voice_play);
        }
    }
}
