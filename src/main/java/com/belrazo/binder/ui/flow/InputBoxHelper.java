/*
 * Drives a chat input bar that sends either typed text or recorded voice clips, and reports each
 * action to an OnInputBoxListener. init binds the views from a container and wires the text,
 * click, touch and gesture listeners; the public setters then toggle the add, voice and send
 * buttons. On the voice button, a long press starts a hold-to-record take that ends shortly after
 * the finger lifts, and a double tap starts a locked take that a later tap or double tap ends.
 * Dragging left past a third of the screen discards either kind. One Handler ticks the timer and
 * runs the delayed reset and hide steps, and it shares the recording, holding, locked and
 * tapConfirmed flags with the listeners.
 */
package com.belrazo.binder.ui.flow;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.chat.AudioRecorder;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import util.StringUtils2;

import timeutil.TimeFormatter;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * Create it with Builder() and call init before any setter, because setHint, setAddButtonEnable
 * and setVoiceButtonEnable use views that init looks up.
 */
public class InputBoxHelper {
    private static final String TAG = "InputBoxHelper";

    /**
     * Side, in dp, of the square floating record view that initViews adds to the window's decor
     * view.
     */
    private static final int VOICE_BUTTON_WIDTH = 88;

    /**
     * The timer refreshes the elapsed time every 200 ms while a take runs.
     */
    private static final int RECORD_INTERVAL = 200; // milliseconds
    /**
     * Cap of 60,000 - 200 = 59,800 ms; the timer stops the take on the first tick whose measured
     * duration reaches it.
     */
    private static final int RECORD_MAX_DURATION = 60 * 1000 - RECORD_INTERVAL;

    /**
     * Message codes for timerHandler: a timer tick, a delayed return from voice mode to text mode
     * after a single tap, and the delayed end of a hold-to-record take after the finger lifts.
     */
    private static final int MSG_RECORD_INTERVAL = 0;
    private static final int MSG_HIDE_VOICE_BUTTON = 3;
    private static final int MSG_RESET_VOICE_BUTTON = 4;

    /**
     * Looks that setVoiceButtonState applies to the voice button.
     */
    private static final int TEXT_VOICE_BTN_STATE_TEXT = 101;
    private static final int TEXT_VOICE_BTN_STATE_VOICE = 102;
    private static final int TEXT_VOICE_BTN_STATE_RECORD = 103;
    private static final int TEXT_VOICE_BTN_STATE_STOP = 104;

    private Activity activity;
    private BrandingImageButton addButton;
    private LinearLayout sendTextLayout;

    private TextView holdInfoText;
    private TextView timerText;
    private RelativeLayout recordLayout;
    private ImageView recordIndicator;
    private ImageView floatingVoiceView;

    private EmojiconAutoMentionedTextView inputEditText;
    private ImageButton voiceButton;
    private BrandingImageButton sendButton;
    private AlphaAnimation blinkAnimation;

    /**
     * True from startRecording until stopRecording or discardRecording.
     */
    private boolean recording;
    /**
     * Set by a long press on the voice button; the take runs until 300 ms after the finger lifts.
     */
    private boolean holding;
    /**
     * Set by a double tap; the take continues with no finger on the button until another tap or
     * double tap.
     */
    private boolean locked = false;
    /**
     * Set when a single tap is confirmed; it blocks a second confirmation and makes
     * updateTextOrVoiceMode(true) schedule the 3-second hide.
     */
    private boolean tapConfirmed = false;
    /**
     * Mirrors the last mode passed to updateTextOrVoiceMode; true means voice mode.
     */
    private boolean textOrVoiceClicked = false;

    /**
     * Gates set by the public setters; a button shows only when its gate is on and the current
     * condition also allows it.
     */
    private boolean addButtonEnabled = false;
    private boolean voiceButtonEnabled = false;

    // Initial x positions, used to reset the voice button and record layout
    private float voiceButtonStartX = 0;
    /**
     * Zero means not captured yet; the voice button touch listener reads both values on the first
     * touch it sees.
     */
    private float recordLayoutStartX = 0;

    /**
     * Reused buffer for the voice button's window coordinates, x then y.
     */
    private int[] voiceButtonLocation = new int[2];
    /**
     * Wall-clock time of the first timer tick of a take; 0 tells that tick to record its own time
     * as the start.
     */
    private long recordStartTime = 0;

    private MentionedPeopleAdapter mentionedPeopleAdapter;

    private OnInputBoxListener listener;

    /**
     * Static factory; the returned helper still needs init. It must be created on a thread with a
     * Looper, because timerHandler is built during construction.
     */
    public static InputBoxHelper Builder() {
        return new InputBoxHelper();
    }

    /**
     * Stores the activity, which later supplies the decor view for the floating record view, the
     * screen size and resources, then binds the views from container.
     */
    public InputBoxHelper init(Activity activity, View container) {
        this.activity = activity;
        initViews(container);
        return this;
    }

    /**
     * Starts a new take when the current one ended while a hold or lock is still set.
     * stopRecording calls it last: when the timer stops a take at the cap, the flags are still
     * set, so a fresh take begins at once. Paths that clear holding and locked first end without
     * restarting.
     */
    public void recordingNext() {
        if (holding || locked) {
            prepareRecording();
        }
    }

    /**
     * Changes the selection only when it differs; the add button's click handler reads this state
     * to decide whether to hide the keyboard.
     */
    public void setAddButtonChecked(boolean isSelected) {
        if (addButton != null) {
            if (addButton.isSelected() != isSelected) {
                addButton.setSelected(isSelected);
            }
        }
    }

    /**
     * true shows the add button and false hides it, because updateAddButtonVisibility needs both
     * the argument and the gate.
     */
    public InputBoxHelper setAddButtonEnable(boolean isEnable) {
        addButtonEnabled = isEnable;
        updateAddButtonVisibility(isEnable);
        return this;
    }

    /**
     * Requires init, as inputEditText is used without a null check.
     */
    public InputBoxHelper setHint(int resId) {
        inputEditText.setHint(resId);
        return this;
    }

    public InputBoxHelper setListener(OnInputBoxListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Attaches the adapter to the input field and forwards each filter string from the field's
     * mention detection to it. If called before init, the adapter is only stored, and initViews
     * does not attach it later.
     */
    public InputBoxHelper setMentionedPeopleAdapter(MentionedPeopleAdapter adapter) {
        this.mentionedPeopleAdapter = adapter;
        if (inputEditText != null) {
            inputEditText.setAdapter(mentionedPeopleAdapter);
            inputEditText.setOnAutoMentionedListener(
                    new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
                        @Override
                        public void onPerformFiltering(CharSequence filterString) {
                            // The field is read again on every filter event, so replacing the
                            // adapter through this setter also redirects filtering.
                            if (mentionedPeopleAdapter != null) {
                                mentionedPeopleAdapter.setFilterString(filterString.toString());
                            }
                        }
                    });
        }

        return this;
    }

    /**
     * Also recomputes the send button, which shows whenever voice is disabled or text is present.
     */
    public InputBoxHelper setVoiceButtonEnable(boolean isEnable) {
        voiceButtonEnabled = isEnable;
        updateVoiceButtonVisibility(isEnable);
        return this;
    }

    public void showEditTextBox(boolean isShow) {
        if (inputEditText != null) {
            inputEditText.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * When the button is hidden, the text layout gets a 44 dp right margin; when it is shown, all
     * margins are zero. The new LayoutParams replace the layout's current ones, including any
     * margin set by updateTextOrVoiceMode.
     */
    public void showSendButton(boolean isVisible) {
        if (sendButton != null) {
            sendButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            RelativeLayout.LayoutParams p =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            if (isVisible) {
                p.setMargins(0, 0, 0, 0);
            } else {
                p.setMargins(0, 0, UIDevice.dip2px(activity, 44), 0);
            }

            sendTextLayout.setLayoutParams(p);
        }
    }

    /**
     * Showing focuses the field first so the keyboard has a target; hiding also clears focus,
     * which fires the field's focus listener.
     */
    protected void showSoftKeyboard(boolean isShow) {
        if (isShow && inputEditText != null) {
            inputEditText.requestFocus();
            AndroidUtils.showSoftKeyboard(activity, inputEditText);
        } else {
            AndroidUtils.hideSoftKeyboard(activity, inputEditText);
            if (inputEditText != null) {
                inputEditText.clearFocus();
            }
        }
    }

    /**
     * Marks the take active, notifies the listener, fixes screen rotation and starts the recorder.
     * recordStartTime is zeroed so that the first tick, sent at once, stamps the start; ticks then
     * repeat every 200 ms while the indicator blinks.
     */
    public void startRecording() {
        recording = true;
        if (listener != null) {
            listener.onStartRecording();
        }

        // The rotation lock is released again in stopRecording and discardRecording.
        AndroidUtils.lockScreenRotation(true, activity);
        AudioRecorder.getInstance().start();

        recordStartTime = 0;
        timerHandler.sendEmptyMessage(MSG_RECORD_INTERVAL);
        startBlinkAnimation();
    }

    /**
     * Public teardown: a take in progress is discarded rather than sent, pending ticks are
     * removed, and the keyboard is hidden in every case.
     */
    public void stop() {
        if (recording) {
            discardRecording();

            if (timerHandler != null) {
                timerHandler.removeMessages(MSG_RECORD_INTERVAL);
            }
        }

        showSoftKeyboard(false);
    }

    /**
     * Fades the indicator from opaque to clear over 700 ms and back, repeating until stopRecording
     * or discardRecording cancels it. A new animation object is made for each take.
     */
    private void startBlinkAnimation() {
        blinkAnimation = new AlphaAnimation(1, 0);
        blinkAnimation.setDuration(700);
        blinkAnimation.setRepeatCount(Animation.INFINITE);
        blinkAnimation.setRepeatMode(Animation.REVERSE);
        recordIndicator.startAnimation(blinkAnimation);
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the helper, and its flag changes happen on that thread.
     */
    private Handler timerHandler =
            new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_RECORD_INTERVAL:
                            long currentTime = System.currentTimeMillis();
                            // First tick after startRecording; the take's start time is taken from
                            // here.
                            if (recordStartTime == 0) {
                                recordStartTime = currentTime;
                            }
                            long duration = currentTime - recordStartTime;
                            // Example: for a take started at t, a tick at t + 59,800 or later
                            // stops and keeps the take, while a tick at t + 59,600 shows the
                            // elapsed time and schedules the next tick.
                            if (recording && duration >= RECORD_MAX_DURATION) {
                                stopRecording();
                            } else if (recording) {
                                if (timerText != null) {
                                    timerText.setText(
                                            TimeFormatter.formatDuration(duration, "m:ss"));
                                }
                                sendMessageDelayed(
                                        obtainMessage(MSG_RECORD_INTERVAL), RECORD_INTERVAL);
                            }
                            break;

                        // Fires 3 seconds after a confirmed single tap switched to voice mode
                        // without recording; it clears all gesture flags and returns to text mode.
                        case MSG_HIDE_VOICE_BUTTON:
                            timerHandler.removeMessages(MSG_HIDE_VOICE_BUTTON);

                            holding = false;
                            locked = false;
                            tapConfirmed = false;
                            if (!holding && !locked) {
                                updateTextOrVoiceMode(false);
                            }

                            break;

                        // Fires 300 ms after the finger lifts from a hold. If locked was set in
                        // the meantime, the take keeps running. Otherwise the flags are cleared
                        // before stopRecording, so recordingNext does not start another take.
                        case MSG_RESET_VOICE_BUTTON:
                            timerHandler.removeMessages(MSG_RESET_VOICE_BUTTON);

                            if (locked) {
                                return;
                            }

                            holding = false;
                            locked = false;
                            tapConfirmed = false;
                            if (recording) {
                                stopRecording();
                            }

                            updateTextOrVoiceMode(false);
                            break;
                    }
                }
            };

    /**
     * Ends a take and keeps it. The listener hears of the stop, the recorder stops with false,
     * rotation is freed, and finishRecording decides whether to send. Views and blink are reset
     * before recordingNext, which may start a new take.
     */
    private void stopRecording() {
        if (null != listener) {
            listener.onStopRecording();
        }

        AudioRecorder.getInstance().stop(false);
        AndroidUtils.lockScreenRotation(false, activity);

        recording = false;

        finishRecording();

        switchRecordViews(false);
        blinkAnimation.cancel();
        recordingNext();
    }

    /**
     * Reads the clip's length from its metadata and sends the clip only if it is longer than 0.8
     * s; any failure while reading discards the take. Nothing happens when the recorder has no
     * path or activity is null.
     */
    private void finishRecording() {
        String recordFile = AudioRecorder.getInstance().getRecordAbsPath();
        if (TextUtils.isEmpty(recordFile)) return;

        if (activity != null) {
            // Update duration
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            FileInputStream fis = null;
            long duration = 0l;

            // The stream and retriever are released in finally, on the failure path as well.
            try {
                fis = new FileInputStream(recordFile);
                retriever.setDataSource(fis.getFD());
                String dura = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // Missing duration metadata counts as 0, which then discards the take below.
                duration = StringUtils2.isEmpty(dura) ? 0L : Long.parseLong(dura);
            } catch (Throwable t) {
                Log.e(TAG, "uploadRecording()", t);
                discardRecording();
                return;
            } finally {
                try {
                    if (fis != null)
                        fis.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    retriever.release();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Example: 801 ms gives 0.801 and is sent; 800 ms gives exactly 0.8 and is discarded.
            if (((double) duration) / 1000 > 0.8) {
                if (null != listener) {
                    listener.onSendVoice(recordFile, duration);
                }
            } else {
                discardRecording();
            }
        }
    }

    /**
     * Places the floating view so its centre sits on the voice button's centre; window coordinates
     * fit because the view lives in the decor view. Example: a 120 px button at window (900, 1700)
     * has its centre at (960, 1760), so a 264 px floating view gets translation (828, 1628).
     */
    private void centerFloatingVoiceView() {

        voiceButton.getLocationInWindow(voiceButtonLocation);
        int centerX = voiceButtonLocation[0] + voiceButton.getWidth() / 2;
        int centerY = voiceButtonLocation[1] + voiceButton.getHeight() / 2;
        Log.i(TAG, "centerX: " + centerX + "centerY: " + centerY);

        float mTranslateX = centerX - floatingVoiceView.getWidth() / 2f;
        float mTranslateY = centerY - floatingVoiceView.getHeight() / 2f;

        floatingVoiceView.setTranslationX(mTranslateX);
        floatingVoiceView.setTranslationY(mTranslateY);
    }

    /**
     * Shifts the record layout left by move pixels, or right when move is negative, with a
     * zero-length animation, so it jumps at once. Unlike moveVoiceAndRecordLayout, it does not
     * clamp to the screen.
     */
    private void slideRecordLayout(float move) {
        final float currentX = recordLayout.getX();
        float newMoveX = currentX - move;
        ObjectAnimator moveLeftAlphaAnimator =
                ObjectAnimator.ofFloat(
                        recordLayout, "x", new float[] {recordLayout.getX(), newMoveX});

        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(moveLeftAlphaAnimator);
        animation.setDuration(0);
        animation.start();
    }

    /**
     * Ends a take without sending it. The recorder stops with true, rotation is freed, all flags
     * are cleared, text mode and the idle views come back, blink is cancelled, and then the
     * listener is told. Called from stop, a failed duration read, a too-short clip and a slide
     * past a third of the screen.
     */
    private void discardRecording() {
        AudioRecorder.getInstance().stop(true);
        AndroidUtils.lockScreenRotation(false, activity);

        recording = false;
        holding = false;
        locked = false;

        updateTextOrVoiceMode(false);

        switchRecordViews(false);
        blinkAnimation.cancel();

        if (listener != null) {
            listener.onDiscardRecording();
        }
    }

    /**
     * Creates a new file path, shows the record views, hands the path to the listener and starts.
     * A null path is only logged: recording still goes ahead and the listener receives null.
     */
    private void prepareRecording() {
        AudioRecorder.getInstance().createFilePath();
        String recordFile = AudioRecorder.getInstance().getRecordAbsPath();
        if (recordFile == null) {
            Log.e(TAG, "getRecordAbsPath() returns null");
        }

        switchRecordViews(true);

        if (null != listener) {
            listener.onCreateAudioFeed(recordFile);
        }

        startRecording();
    }

    /**
     * Binds the views and attaches every listener. addButton, sendButton and inputEditText are
     * used without null checks, so the layout must contain them; the voice button and the
     * slide-to-cancel text are optional. The floating record view is built last.
     */
    private void initViews(View container) {
        addButton = container.findViewById(R.id.iv_addbutton);
        addButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Hides the keyboard only when the button is not already selected; the
                        // listener is told either way.
                        if (!v.isSelected()) {
                            showSoftKeyboard(false);
                        }

                        if (listener != null) {
                            listener.onAddButtonClicked(v);
                        }
                    }
                });

        sendTextLayout = container.findViewById(R.id.layout_send_text);
        holdInfoText = container.findViewById(R.id.tv_voice_record_hold_info);
        timerText = container.findViewById(R.id.tv_record_timer);
        recordLayout = container.findViewById(R.id.layout_voice_record);
        recordIndicator = container.findViewById(R.id.iv_record_indicator);

        voiceButton = container.findViewById(R.id.iv_voice);

        sendButton = container.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String text = inputEditText.getText().toString();
                        if (TextUtils.isEmpty(text)) {
                            return;
                        }

                        // Text made only of spaces and newlines stays in the field and is not
                        // sent; other whitespace such as tabs is not stripped by this check.
                        // Example: " \n " is kept, while " a " is sent as typed, untrimmed.
                        if (TextUtils.isEmpty(text.replaceAll(" ", "").replaceAll("\n", ""))){
                            return;
                        }

                        // The field is cleared before the listener is called, and the listener
                        // gets the text as it was.
                        inputEditText.setText("");

                        if (!TextUtils.isEmpty(text)) {
                            if (listener != null) {
                                listener.onSendText(text);
                            }
                        }
                    }
                });

        inputEditText = container.findViewById(R.id.et_input);
        inputEditText.addTextChangedListener(
                new TextWatcher() {
                    @Override
                    public void beforeTextChanged(
                            CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(
                            CharSequence s, int start, int before, int count) {
                        // Example with voice enabled: typing into an empty field hides the voice
                        // and add buttons and shows send, and clearing it reverses this. With
                        // voice disabled, send stays visible and voice stays gone.
                        boolean isEmpty = TextUtils.isEmpty(s);
                        showSendButton(!voiceButtonEnabled || !isEmpty);
                        if (voiceButton != null) {
                            if (voiceButtonEnabled) {
                                voiceButton.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                            } else {
                                voiceButton.setVisibility(View.GONE);
                            }
                        }
                        if (addButton != null) {
                            updateAddButtonVisibility(isEmpty);
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {}
                });

        // Gaining focus hides the bottom panel; any focus change sets the window to resize for the
        // keyboard.
        inputEditText.setOnFocusChangeListener(
                new View.OnFocusChangeListener() {

                    @Override
                    public void onFocusChange(View v, boolean focusOn) {
                        if (activity != null) {
                            if (focusOn) {
                                if (listener != null) {
                                    listener.hideBottomPanel();
                                }
                            }
                            activity.getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                        }
                    }
                });

        inputEditText.setOnLongClickListener(
                new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (listener != null) {
                            listener.hideBottomPanel();
                        }
                        showSoftKeyboard(true);
                        // Returning false leaves the long click unconsumed, so the field's own
                        // long-press handling still runs.
                        return false;
                    }
                });

        inputEditText.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.hideBottomPanel();
                        }
                    }
                });

        TextView slideToCancel = container.findViewById(R.id.tv_slide_to_cancel);

        // Starts in text mode, before the voice button's listeners are attached.
        updateTextOrVoiceMode(false);
        if (slideToCancel != null) {
            // Slide-to-cancel for a locked take: drags move only the record layout, and a drag
            // more than a third of the screen width left of the first touch discards the take.
            // startRawX uses 0 to mean unset and is cleared on lift.
            slideToCancel.setOnTouchListener(
                    new View.OnTouchListener() {
                        float lastRawX = 0;
                        float startRawX = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    lastRawX = event.getRawX();
                                    if (startRawX == 0) {
                                        startRawX = lastRawX;
                                    }
                                    break;

                                case MotionEvent.ACTION_MOVE:
                                    // Ignored unless a locked take is running; during a hold, the
                                    // voice button's listener handles drags instead.
                                    if (recording && locked) {
                                        float moved = lastRawX - event.getRawX();
                                        slideRecordLayout(moved);
                                        lastRawX = event.getRawX();

                                        if ((event.getRawX() - startRawX)
                                                < -(UIDevice.getScreenSize(activity).width / 3L)) {
                                            discardRecording();
                                            // reset the recordings initial position
                                            if (startRawX != 0) {
                                                startRawX = 0;

                                                resetVoiceButtonPosition();
                                            }
                                        }
                                    }
                                    break;

                                case MotionEvent.ACTION_UP:
                                    if (startRawX != 0) {
                                        startRawX = 0;

                                        resetVoiceButtonPosition();
                                    }
                                    break;
                            }
                            // Consumes every event, so the text view does no default touch
                            // handling.
                            return true;
                        }
                    });
        }

        if (voiceButton != null) {
            // Turns raw touches on the voice button into long press, single tap and double tap;
            // the touch listener below passes it every event after its own handling.
            final GestureDetectorCompat gestureDetector =
                    new GestureDetectorCompat(
                            activity,
                            new GestureDetector.OnGestureListener() {

                                @Override
                                public boolean onDown(MotionEvent e) {
                                    return false;
                                }

                                @Override
                                public void onShowPress(MotionEvent e) {}

                                @Override
                                public boolean onSingleTapUp(MotionEvent e) {
                                    return false;
                                }

                                @Override
                                public boolean onScroll(
                                        MotionEvent e1,
                                        MotionEvent e2,
                                        float distanceX,
                                        float distanceY) {
                                    return false;
                                }

                                @Override
                                public void onLongPress(MotionEvent event) {
                                    // A locked take is already running, so a hold is ignored.
                                    if (locked) {
                                        return;
                                    }
                                    if (!checkRecordPermission()) {
                                        return;
                                    }
                                    // Cancels a pending return to text mode left by an earlier
                                    // single tap.
                                    timerHandler.removeMessages(MSG_HIDE_VOICE_BUTTON);
                                    holding = true;
                                    locked = false;
                                    tapConfirmed = false;
                                    if (!textOrVoiceClicked) {
                                        // Voice button
                                        updateTextOrVoiceMode(true);
                                    }
                                    // Gives the button its hold look; the floating copy then
                                    // appears centred over it and follows drags.
                                    setVoiceButtonState(TEXT_VOICE_BTN_STATE_RECORD);

                                    prepareRecording();

                                    centerFloatingVoiceView();
                                    floatingVoiceView.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public boolean onFling(
                                        MotionEvent e1,
                                        MotionEvent e2,
                                        float velocityX,
                                        float velocityY) {
                                    return false;
                                }
                            });

            gestureDetector.setOnDoubleTapListener(
                    new GestureDetector.OnDoubleTapListener() {
                        // Called only after the double-tap window passes with no second tap. The
                        // first confirmation sets tapConfirmed, so repeats are ignored until some
                        // path clears it.
                        @Override
                        public boolean onSingleTapConfirmed(MotionEvent e) {
                            if (tapConfirmed) return false;
                            tapConfirmed = true;

                            // A single tap during a locked take ends it and keeps the recording;
                            // the flags are cleared first, so no new take starts.
                            if (locked) { // Tapped for more than once
                                holding = false;
                                locked = false;
                                tapConfirmed = false;
                                if (recording) {
                                    stopRecording();
                                }

                                updateTextOrVoiceMode(false);
                            } else {
                                updateTextOrVoiceMode(true);
                            }

                            return true;
                        }

                        // Toggles a locked take: a running take is stopped and kept; otherwise a
                        // new one starts with the stop icon shown. Without permission nothing
                        // happens.
                        @Override
                        public boolean onDoubleTap(MotionEvent e) {
                            if (!checkRecordPermission()) {
                                return false;
                            }
                            if (recording) {
                                holding = false;
                                locked = false;
                                tapConfirmed = false;
                                stopRecording();
                                updateTextOrVoiceMode(false);
                            } else {
                                timerHandler.removeMessages(MSG_HIDE_VOICE_BUTTON);
                                holding = false;
                                locked = true;
                                tapConfirmed = false;
                                if (!textOrVoiceClicked) {
                                    // Voice button
                                    updateTextOrVoiceMode(true);
                                }
                                setVoiceButtonState(TEXT_VOICE_BTN_STATE_STOP);

                                prepareRecording();
                            }
                            return true;
                        }

                        @Override
                        public boolean onDoubleTapEvent(MotionEvent e) {
                            return false;
                        }
                    });

            // Records the start positions, tracks horizontal drags during a hold and schedules the
            // hold's end on lift, then always passes the event to gestureDetector and consumes it.
            voiceButton.setOnTouchListener(
                    new View.OnTouchListener() {
                        float lastRawX = 0;
                        float startRawX = 0;

                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (voiceButtonStartX == 0) {
                                voiceButtonStartX = voiceButton.getX();
                            }

                            if (recordLayoutStartX == 0) {
                                recordLayoutStartX = recordLayout.getX();
                            }

                            switch (event.getAction()) {
                                case MotionEvent.ACTION_DOWN:
                                    // The drag origin is taken only when no take is running.
                                    if (!recording) {
                                        lastRawX = event.getRawX();
                                        if (startRawX == 0) {
                                            startRawX = lastRawX;
                                        }
                                    }
                                    break;

                                case MotionEvent.ACTION_MOVE:
                                    // Only a hold drags the button; a locked take is dragged
                                    // through the slide-to-cancel text instead.
                                    if (recording && holding) {
                                        // moved is positive when the finger goes left, which moves
                                        // the button left by the same amount.
                                        float moved = lastRawX - event.getRawX();
                                        dragVoiceButton(moved);

                                        lastRawX = event.getRawX();

                                        if ((event.getRawX() - startRawX)
                                                < -(UIDevice.getScreenSize(activity).width / 3L)) {
                                            discardRecording();
                                            // reset the recordings initial position
                                            if (startRawX != 0) {
                                                startRawX = 0;

                                                resetVoiceButtonPosition();
                                            }
                                        }
                                    }
                                    break;

                                case MotionEvent.ACTION_UP:
                                case MotionEvent.ACTION_CANCEL:
                                    if (holding) {
                                        // The hold ends 300 ms after the lift through
                                        // MSG_RESET_VOICE_BUTTON, which stops and keeps the take
                                        // unless locked was set in the meantime.
                                        timerHandler.sendEmptyMessageDelayed(
                                                MSG_RESET_VOICE_BUTTON, 300);

                                        if (startRawX != 0) {
                                            startRawX = 0;

                                            resetVoiceButtonPosition();
                                        }
                                    }

                                    // Hidden on every lift or cancel, whether or not a hold was
                                    // active.
                                    floatingVoiceView.setVisibility(View.GONE);
                                    break;
                            }
                            gestureDetector.onTouchEvent(event);
                            return true;
                        }
                    });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), mTextOrVoiceButton is null.");
        }

        // Floating copy of the record button, drawn above the rest of the window,
        // VOICE_BUTTON_WIDTH dp square and hidden until a hold starts. Its background and icon use
        // the same branding filters as the button's record look.
        floatingVoiceView = new ImageView(activity);
        floatingVoiceView.setImageResource(R.drawable.chat_action_record);
        floatingVoiceView.setScaleType(ImageView.ScaleType.CENTER);
        Drawable drawable = activity.getResources().getDrawable(R.drawable.blue_circle_bg);
        drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        floatingVoiceView.setBackgroundDrawable(drawable);
        floatingVoiceView.setColorFilter(
                OrgBranding.getInstance().getBrandingForegroundColorFilter());

        // Added to the decor view so that centerFloatingVoiceView can place it anywhere using
        // window coordinates.
        ViewGroup contentView = (ViewGroup) activity.getWindow().getDecorView();
        contentView.addView(
                floatingVoiceView,
                UIDevice.dip2px(activity, VOICE_BUTTON_WIDTH),
                UIDevice.dip2px(activity, VOICE_BUTTON_WIDTH));

        floatingVoiceView.setVisibility(View.GONE);
    }

    /**
     * Without a listener, permission counts as denied, so long press and double tap cannot record.
     */
    private boolean checkRecordPermission() {
        if (listener != null) {
            return listener.onCheckAudioRecordPermission();
        } else {
            return false;
        }
    }

    /**
     * The voice button shows only when both the argument and the gate are true; the send button is
     * then recomputed from the gate and the current text. Requires init.
     */
    private void updateVoiceButtonVisibility(boolean isShow) {
        if (isShow && voiceButtonEnabled) {
            voiceButton.setVisibility(View.VISIBLE);
        } else {
            voiceButton.setVisibility(View.GONE);
        }

        boolean isEmpty = TextUtils.isEmpty(inputEditText.getText());
        showSendButton(!voiceButtonEnabled || !isEmpty);
    }

    /**
     * Used both by the setter and by text changes, where the argument is whether the field is
     * empty.
     */
    private void updateAddButtonVisibility(boolean isShow) {
        if (isShow && addButtonEnabled) {
            addButton.setVisibility(View.VISIBLE);
        } else {
            addButton.setVisibility(View.GONE);
        }
    }

    /**
     * Swaps the hold hint text for the recording layout with its timer and indicator, or back
     * again.
     */
    private void switchRecordViews(boolean show) {
        if (show) {
            holdInfoText.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);
        } else {
            holdInfoText.setVisibility(View.VISIBLE);
            recordLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing without a voice button. false gives the text layout full width with the branded
     * end margin and the text look, and drops any pending hide. true keeps the text layout VISIBLE
     * but shrinks it to 1 by 1 px, and schedules a return to text only after a confirmed single
     * tap.
     */
    private void updateTextOrVoiceMode(boolean isVoice) {
        Log.d(TAG, "onTextOrVoiceButtonClicked isClicked = " + isVoice);

        if (null == voiceButton) return;

        textOrVoiceClicked = isVoice;
        if (!isVoice) {
            timerHandler.removeMessages(MSG_HIDE_VOICE_BUTTON);

            sendTextLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams p =
                    new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.setMarginEnd(
                    activity.getResources().getDimensionPixelSize(R.dimen.flow_input_box_margin_right));
            sendTextLayout.setLayoutParams(p);
            setVoiceButtonState(TEXT_VOICE_BTN_STATE_TEXT);
        } else {
            sendTextLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(1, 1);
            sendTextLayout.setLayoutParams(p);
            setVoiceButtonState(TEXT_VOICE_BTN_STATE_VOICE);

            if (tapConfirmed) {
                timerHandler.sendEmptyMessageDelayed(
                        MSG_HIDE_VOICE_BUTTON, 3000);
            }
        }
    }

    /**
     * Moves both views back to their start positions by passing each one's offset from its start,
     * because current position minus that offset equals the start; only the voice button is
     * clamped. The scale animation from 1.0 to 1.0 sets the scale to 1. The floating view is
     * recentred and hidden.
     */
    private void resetVoiceButtonPosition() {

        moveVoiceAndRecordLayout(
                voiceButton.getX() - voiceButtonStartX, recordLayout.getX() - recordLayoutStartX);

        ObjectAnimator scaleX =
                ObjectAnimator.ofFloat(voiceButton, "scaleX", new float[] {1.0f, 1.0f});
        ObjectAnimator scaleY =
                ObjectAnimator.ofFloat(voiceButton, "scaleY", new float[] {1.0f, 1.0f});

        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(scaleX, scaleY);
        animation.setDuration(500);
        animation.start();

        centerFloatingVoiceView();
        floatingVoiceView.setVisibility(View.GONE);
    }

    /**
     * Moves the button and the record layout together by the same offset, and keeps the floating
     * view centred and visible over the button.
     */
    private void dragVoiceButton(float transformX) {
        moveVoiceAndRecordLayout(transformX, transformX);

        centerFloatingVoiceView();
        floatingVoiceView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the voice button and the record layout left by their offsets in one zero-length
     * animation. Only the button is clamped, to the range from 0 to screen width minus button
     * width. Example: screen 1080, button 120, x 900, offset -100 gives 1000, clamped to 960.
     */
    private void moveVoiceAndRecordLayout(float transformX, float transformRecordX) {
        final float currentX = voiceButton.getX();
        // moving right, offset will be negative
        float newMoveX = currentX - transformX;

        if (newMoveX < 0) {
            newMoveX = 0;
        } else if (newMoveX > UIDevice.getScreenSize(activity).width - voiceButton.getWidth()) {
            newMoveX = UIDevice.getScreenSize(activity).width - voiceButton.getWidth();
        }

        final float currentRecordX = recordLayout.getX();
        // moving right, offset will be negative
        float newRecordMoveX = currentRecordX - transformRecordX;

        ObjectAnimator moveAnim =
                ObjectAnimator.ofFloat(
                        recordLayout, "x", new float[] {recordLayout.getX(), newRecordMoveX});

        ObjectAnimator moveLeftAnim =
                ObjectAnimator.ofFloat(voiceButton, "x", new float[] {currentX, newMoveX});

        AnimatorSet animation = new AnimatorSet();
        animation.playTogether(moveLeftAnim, moveAnim);
        animation.setDuration(0);
        animation.start();
    }

    /**
     * TEXT and VOICE give the same look: no background, brand tint and the record icon. RECORD
     * adds a brand-tinted circle with the foreground tint; STOP shows the stop icon with no tint
     * and no background. Other values change nothing.
     */
    private void setVoiceButtonState(int state) {
        if (null == voiceButton) return;

        switch (state) {
            case TEXT_VOICE_BTN_STATE_TEXT:
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(
                        OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;

            case TEXT_VOICE_BTN_STATE_VOICE:
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(
                        OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setImageResource(R.drawable.chat_action_record);
                break;

            case TEXT_VOICE_BTN_STATE_RECORD:
                voiceButton.setImageResource(R.drawable.chat_action_record);
                Drawable drawable = activity.getResources().getDrawable(R.drawable.blue_circle_bg);
                drawable.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
                voiceButton.setBackgroundDrawable(drawable);
                voiceButton.setColorFilter(
                        OrgBranding.getInstance().getBrandingForegroundColorFilter());
                break;

            case TEXT_VOICE_BTN_STATE_STOP:
                voiceButton.setImageResource(R.drawable.chat_record_stop);
                voiceButton.setBackgroundDrawable(null);
                voiceButton.setColorFilter(null);
                break;
        }
    }

    /**
     * Receives the text, voice and state events that the helper raises.
     */
    public interface OnInputBoxListener {

        /**
         * Called when add button is clicked.
         */
        void onAddButtonClicked(View addButton);

        /**
         * Gets the new take's file path, which may be null, before recording starts.
         */
        void onCreateAudioFeed(String filePath);

        /**
         * Called as each take begins, right after the recording flag is set.
         */
        void onStartRecording();

        /**
         * Called only when a take is kept, before the send decision; a discard does not call it.
         */
        void onStopRecording();

        /**
         * The text arrives untrimmed, after the field has been cleared.
         */
        void onSendText(String text);

        /**
         * uri is the recorder's file path, and duration is in milliseconds, always above 800.
         */
        void onSendVoice(String uri, long duration);

        /**
         * Called after a take is discarded and the views are reset, including a too-short take
         * that already got onStopRecording.
         */
        void onDiscardRecording();

        /**
         * Requested when the input field gains focus, is clicked or is long-clicked.
         */
        void hideBottomPanel();

        /**
         * Checked before a long press or double tap starts recording; false blocks it.
         */
        boolean onCheckAudioRecordPermission();
    }
}
