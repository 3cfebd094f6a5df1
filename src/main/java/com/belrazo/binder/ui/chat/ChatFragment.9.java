package com.belrazo.binder.ui.chat;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.GestureDetectorCompat;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.branding.widget.BrandingImageButton;
import com.belrazo.binder.ui.emoji.EmojiconGridFragment;
import com.belrazo.binder.ui.emoji.EmojiconsFragment;
import com.belrazo.binder.ui.flow.VoiceFeedHelper;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.widget.EmojiconAutoMentionedTextView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.util.Log;
import java.util.HashMap;
import java.util.Map;

public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener, View.OnFocusChangeListener, ChatListViewAdapter.ChatListViewAdapterNotification, View.OnTouchListener, VoiceFeedHelper.OnVoiceCommentListener, EmojiconGridFragment.OnEmojiconClickedListener, EmojiconsFragment.OnEmojiconBackspaceClickedListener {


    private static final String BOTTOM_TOOLBAR_STATE_KEY = "ToolbarState";

    private static final String TAG = "chat_fragment";

    private static final int INPUT_MODE_DEFAULT = 0;

    private static final int INPUT_MODE_IN = 2;

    private static final int MSG_RECORD_DELETE_CONFIRM = 3;
    private static final int MSG_RECORD_FINISH_LOCKED = 4;
    private int inputMode = INPUT_MODE_IN;

    private View contentView;
    private LinearLayout emojiContainer, bottomPanel;
    private ImageView avatarImage;
    private TextView headerTextView;
    private RelativeLayout headerLayout;
    private EmojiconAutoMentionedTextView messageInput;
    private TextView statusTextView;
    private ImageButton voiceButton;
    private BrandingImageButton sendButton;
    private BrandingImageButton addFileButton;
    private ImageView dockIndicator;
    private TextView errorView;

    private ChatConfig chatConfig;

    private FileImportFragment fileImportFragment;
    private EmojiconsFragment emojiconsFragment;

    private MentionedPeopleAdapter mentionedPeopleAdapter;
    private Map<BinderMember, Long> memberTimestamps = new HashMap<BinderMember, Long>();

    /**
     * Holds the time of the last typing indication sent, not of a click.
     */
    private long lastClickTime = 0l;

    private BinderPage selectedPage = null;
    private BinderFeed selectedFeed = null;

    ChatAdapter chatAdapter;

    private boolean recording;

    private boolean deferredUpdate;

    private Handler handler;

    private boolean isScrolling = false;

    /**
     * 0 means the offset has not been captured yet.
     */
    private float dragOffsetX = 0;
    private float dragOffsetY = 0;

    /**
     * isLockedRecording marks a recording started by double tap. commentPending blocks repeated
     * single taps.
     */
    private boolean isLockedRecording = false;
    private boolean commentPending = false;
    private boolean toolbarExpanded = false;

    /**
     * Asks for a to-do subject and adds it with the feed as resource. A null feed shows nothing.
     */
    private void showAddToDoDialog(final BinderFeed feed) {
        if (feed == null) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MXAlertDialog);

        builder.w(R.string.Add_a_To_Do_item);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) view.findViewById(R.id.editText);
        builder.y(view);
        builder.s(R.string.Done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), editText);
                String newTodoSubject = editText.getText().toString();
                // Blank subjects are ignored. Mentioned user ids are taken from the subject
                // against the adapter's full member list.
                if (newTodoSubject.trim().length() > 0 && mPresenter != null) {
                    ((ChatPresenter) mPresenter).addToDoWithFeedResource(feed, newTodoSubject,
                            MentionedPeopleUtil.getMentionedUserIds(newTodoSubject, mentionedPeopleAdapter.getOriginalValues()));
                }
            }
        });
        builder.m(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                UIDevice.hideSoftKeyboard(getActivity(), editText);
            }
        });

        AlertDialog dlg = builder.a();
        dlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        dlg.show();

        // Buttons are readable only after show(). Done starts disabled and is enabled only while
        // the text has a non-blank character.
        final Button btn = dlg.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setEnabled(false);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = s.toString();
                if (text.trim().length() > 0) {
                    btn.setEnabled(true);
                } else {
                    btn.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void setupFileImportFragment(Bundle savedInstanceState) {
        // A new child fragment is added only on first creation. After a restore, the fragment
        // manager brings it back, so it is looked up by container id to avoid adding a duplicate.
        if (savedInstanceState == null && this.fileImportFragment == null) {
            this.fileImportFragment = FileImportFragment.newInstance((FileImportFragment.OnFileImportEntryListener) getParentFragment(), this.getBinderId2(), false);
            Bundle bundle = this.fileImportFragment.getArguments();
            bundle.putString("REQUEST_FROM", "CHAT");
            FragmentUtil.addFragmentById(getChildFragmentManager(), this.fileImportFragment, bundle, R.id.layout_chat_buttons);
        } else {
            this.fileImportFragment = (FileImportFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_chat_buttons);
            if (this.fileImportFragment != null) {
                // The listener is not restored with the fragment and must be set again. The parent
                // fragment has to implement OnFileImportEntryListener, or the cast throws.
                this.fileImportFragment.setOnFileImportEntryListener((FileImportFragment.OnFileImportEntryListener) getParentFragment());
            }
        }
    }

    private void setupEmojiconsFragment(Bundle savedInstanceState) {
        // Same pattern as the file import fragment: create on first run, otherwise reuse the
        // restored instance.
        if (savedInstanceState == null && this.emojiconsFragment == null) {
            this.emojiconsFragment = EmojiconsFragment.newInstance();
            FragmentUtil.addFragmentById(getChildFragmentManager(), this.emojiconsFragment, null, R.id.layout_emojicon);
        } else {
            this.emojiconsFragment = (EmojiconsFragment) FragmentUtil.findFragmentById(getChildFragmentManager(), R.id.layout_emojicon);
        }
    }

    /**
     * Falls back to the default style when no chat config is set.
     */
    private ChatConfig.InputLayout getInputLayoutStyle() {
        ChatConfig.InputLayout inputLayout = ChatConfig.InputLayout.STYLE_DEFAULT;
        if (this.chatConfig != null) {
            inputLayout = this.chatConfig.getInputLayout();
        }
        return inputLayout;
    }

    /**
     * Plays the feed after this one if it is from the same actor; otherwise playback ends here.
     */
    private void playNextAudioFeed(DecoratedFeed feed) {
        DecoratedFeed nextFeed = chatAdapter.getNextFeed(feed);
        if (nextFeed != null && feed != null) {
            BinderFeed f1 = nextFeed.getOriginalFeed();
            BinderFeed f2 = feed.getOriginalFeed();

            // Autoplay continues only while consecutive feeds come from the same actor.
            // TextUtils.equals also treats two null actor ids as equal.
            if (TextUtils.equals(f1.getActorId(), f2.getActorId())) {
                onAudioButtonClick(nextFeed);
                return;
            }
        }

        // Rotation is unlocked when playback stops, but not while a recording is in progress.
        if (!recording) {
            AndroidUtils.lockScreenRotation(false, getActivity());
        }
    }

    private void setupVoiceButton(View layoutRoot, boolean isLandscape) {
        voiceButton = (ImageButton) layoutRoot.findViewById(R.id.iv_voice);

        if (!isVoiceMessageEnabled()) {
            voiceButton.setVisibility(View.GONE);
        }

        // Outside the default input style the voice button only toggles the toolbar. The early
        // return skips the recording gestures and never creates dockIndicator.
        if (!isDefaultInputStyle()) {
            voiceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchInputMode(!toolbarExpanded);
                }
            });

            return;
        }

        final TextView slideToCancelText = (TextView) layoutRoot.findViewById(R.id.tv_slide_to_cancel);
        // The default style starts with the input toolbar collapsed.
        switchInputMode(false);
        if (slideToCancelText != null) {
            slideToCancelText.setOnTouchListener(new View.OnTouchListener() {
                float lastX = 0;
                float downX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            lastX = event.getRawX();
                            // downX keeps the first touch of a gesture, and 0 means no origin is
                            // set. It is cleared back to 0 when the gesture ends or the recording
                            // is discarded, so restoreActionButton runs at most once per gesture.
                            if (downX == 0) {
                                downX = lastX;
                            }
                            break;
                        case MotionEvent.ACTION_MOVE:
                            // Sliding the cancel label only acts during a locked (double-tap)
                            // recording. Hold-to-record drags are handled on the voice button
                            // instead.
                            if (recording && isLockedRecording) {
                                float deltaX = lastX - event.getRawX();
                                moveInputPanel(deltaX);
                                lastX = event.getRawX();

                                // Same discard threshold as the voice button: a third of the
                                // screen width from downX, leftward by default and rightward in
                                // the classic style.
                                boolean isDiscard = event.getRawX() - downX < -(UIDevice.getScreenSize(getActivity()).width / 3);

                                if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                    isDiscard = event.getRawX() - downX > (UIDevice.getScreenSize(getActivity()).width / 3);
                                }

                                if (isDiscard) {
                                    discardRecording();
                                    if (downX != 0) {
                                        downX = 0;
                                        restoreActionButton();
                                    }

                                }
                            }

                            break;
                        case MotionEvent.ACTION_UP:
                            if (downX != 0) {
                                downX = 0;
                                restoreActionButton();
                            }
                            break;
                    }
                    return true;
                }
            });
        }
        if (voiceButton != null) {
            final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getActivity(), new GestureDetector.OnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return false;
                }

                @Override
                public void onShowPress(MotionEvent e) {
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return false;
                }

                @Override
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    return false;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    // A long press starts hold-to-record only when no locked recording is active
                    // and the record permission is granted.
                    if (isLockedRecording)
                        return;

                    if (!ensureRecordPermission()) {
                        return;
                    }
                    // Drop any pending delete confirmation so it cannot act on the recording about
                    // to start.
                    timerHandler.removeMessages(MSG_RECORD_DELETE_CONFIRM);
                    // deferredUpdate marks hold-to-record mode, which is finished on release.
                    deferredUpdate = true;
                    isLockedRecording = false;
                    commentPending = false;
                    if (!toolbarExpanded)
                        switchInputMode(true);
                    moveInputPanel(103);

                    startVoiceRecording();
                    positionRecordIndicator();
                    dockIndicator.setVisibility(View.VISIBLE);
                }

                @Override
                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    return false;
                }
            });
            gestureDetector.setOnDoubleTapListener(new GestureDetector.OnDoubleTapListener() {
                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    // Guards against repeated single taps. The flag stays set after a tap that
                    // only expands the toolbar, and is cleared again by a long press, a double tap
                    // or the locked-stop branch below.
                    if (commentPending)
                        return false;

                    commentPending = true;
                    if (isLockedRecording) {
                        if (recording) {
                            stopRecording();
                        }

                        deferredUpdate = false;
                        isLockedRecording = false;
                        commentPending = false;
                        switchInputMode(false);
                    } else {
                        switchInputMode(true);
                    }

                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    if (!ensureRecordPermission()) {
                        return false;
                    }

                    // A double tap toggles: it stops an ongoing recording, otherwise it starts a
                    // locked recording that continues without holding the button.
                    if (recording) {
                        stopRecording();
                        deferredUpdate = false;
                        isLockedRecording = false;
                        commentPending = false;
                        switchInputMode(false);
                        return true;
                    }

                    timerHandler.removeMessages(MSG_RECORD_DELETE_CONFIRM);
                    deferredUpdate = false;
                    isLockedRecording = true;
                    commentPending = false;
                    if (!toolbarExpanded)
                        switchInputMode(true);
                    moveInputPanel(104);

                    startVoiceRecording();
                    return true;
                }

                @Override
                public boolean onDoubleTapEvent(MotionEvent e) {
                    return false;
                }
            });

            voiceButton.setOnTouchListener(new View.OnTouchListener() {
                float lastX = 0;
                float downX = 0;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Offsets are captured lazily on the first touch, when layout positions are
                    // known. A value of 0 counts as not captured yet.
                    if (dragOffsetX == 0) {
                        dragOffsetX = voiceButton.getX();
                    }
                    if (dragOffsetY == 0) {
                        dragOffsetY = headerLayout.getX();
                    }

                    int action = event.getAction();
                    if (action == MotionEvent.ACTION_DOWN) {
                        if (!recording) {
                            lastX = event.getRawX();
                            if (downX == 0) {
                                downX = lastX;
                            }
                            // The presenter is told the button is held only when a press starts
                            // while idle, and released only when no recording is running.
                            if (mPresenter!= null){
                                ((ChatPresenter)mPresenter).setVoiceButtonHold(true);
                            }
                        }
                    } else if (action == MotionEvent.ACTION_MOVE) {
                        if (recording && deferredUpdate) {
                            float deltaX = lastX - event.getRawX();
                            dockActionButton(deltaX);
                            lastX = event.getRawX();

                            // A drag counts as discard once it passes a third of the screen width
                            // from the first touch. With a 1080 px screen that is 360 px, to the
                            // left by default and to the right in the classic layout.
                            boolean isDiscard = event.getRawX() - downX < -(UIDevice.getScreenSize(getActivity()).width / 3);

                            if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                                isDiscard = event.getRawX() - downX > (UIDevice.getScreenSize(getActivity()).width / 3);
                            }
                            if (isDiscard) {
                                discardRecording();
                                if (downX != 0) {
                                    downX = 0;
                                    restoreActionButton();
                                }
                            }
                        }
                    } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        if (deferredUpdate) {
                            // Only a hold-to-record gesture (deferredUpdate) finishes on release,
                            // and it does so through MSG_RECORD_FINISH_LOCKED after 300 ms instead
                            // of stopping here. A double-tap-locked recording keeps running after
                            // release.
                            timerHandler.sendEmptyMessageDelayed(MSG_RECORD_FINISH_LOCKED, 300);
                            if (downX != 0) {
                                downX = 0;
                                restoreActionButton();
                            }
                        }

                        if (!recording && mPresenter!= null){
                            ((ChatPresenter)mPresenter).setVoiceButtonHold(false);
                        }
                        dockIndicator.setVisibility(View.GONE);
                    }
                    // The gesture detector sees every event after the manual handling, so long
                    // press and double tap fire alongside the drag logic. Returning true consumes
                    // the touch, so no click listener on this button runs.
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });
        } else {
            Log.d(TAG, "setTextOrVoiceButtonClick(), textOrVoiceButton is null.");
        }

        // create the recording tip indicator layout
        dockIndicator = new ImageView(getContext());
        dockIndicator.setImageResource(R.drawable.chat_action_record);
        dockIndicator.setScaleType(ImageView.ScaleType.CENTER);
        Drawable background = getResources().getDrawable(R.drawable.blue_circle_bg);
        background.setColorFilter(OrgBranding.getInstance().getBrandingColorFilter());
        dockIndicator.setBackgroundDrawable(background);
        dockIndicator.setColorFilter(OrgBranding.getInstance().getBrandingForegroundColorFilter());
        ((ViewGroup) getActivity().getWindow().getDecorView()).addView(dockIndicator, UIDevice.dip2px(getActivity(), 88), UIDevice.dip2px(getActivity(), 88));
        dockIndicator.setVisibility(View.GONE);
    }

    /**
     * Voice mode swaps the header text for the header layout.
     */
    private void setVoiceModeVisible(boolean visible) {
        if (headerTextView != null) {
            headerTextView.setVisibility(visible ? View.GONE : View.VISIBLE);
        }

        if (headerLayout != null) {
            headerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    private void setupInputViews(View rootView, Bundle savedInstanceState) {
        bottomPanel = (LinearLayout) rootView.findViewById(R.id.layour_et_input);
        messageInput = (EmojiconAutoMentionedTextView) rootView.findViewById(R.id.et_input);
        // Mention suggestions are attached only outside public conversations. mPresenter must
        // already be set here.
        if (!mPresenter.isPublicConversation())
            messageInput.setAdapter(mentionedPeopleAdapter);


        messageInput.setOnAutoMentionedListener(new EmojiconAutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence constraint) {
                if (mentionedPeopleAdapter != null) {
                    mentionedPeopleAdapter.setFilterString(constraint.toString());
                }
            }
        });

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                boolean hasText = !TextUtils.isEmpty(s);
                if (sendButton != null) {
                    // && binds tighter than ||. Send shows when there is text and no selected
                    // feed, or whenever voice is disabled. In the classic style with voice
                    // disabled, it shows only if there is no add-file button.
                    boolean shouldBeSendButton = hasText && selectedFeed == null ||
                            !isVoiceMessageEnabled() && getInputLayoutStyle() != ChatConfig.InputLayout.STYLE_CLASSIC ||
                            !isVoiceMessageEnabled() && getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC && !hasAddFile();

                    sendButton.setVisibility(shouldBeSendButton ? View.VISIBLE : View.GONE);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) emojiContainer.getLayoutParams();
                    // While the input is empty and voice is enabled, 44 dp is reserved for the
                    // voice button: on the left in the classic style, on the right otherwise.
                    if (!(hasText || selectedFeed != null) && isVoiceMessageEnabled()) {
                        if (getInputLayoutStyle() == ChatConfig.InputLayout.STYLE_CLASSIC) {
                            params.setMargins(UIDevice.dip2px(getActivity(), 44), 0, 0, 0);
                        } else {
                            params.setMargins(0, 0, UIDevice.dip2px(getActivity(), 44), 0);
                        }
                    } else {
                        params.setMargins(0, 0, 0, 0);
                    }
                    emojiContainer.setLayoutParams(params);
                }

                if (!hasText) {
                    isScrolling = false;
                }

                if (voiceButton != null && isVoiceMessageEnabled()) {
                    voiceButton.setVisibility(hasText ? View.GONE : View.VISIBLE);
                }

                if (addFileButton != null && hasAddFile()) {
                    addFileButton.setVisibility(selectedFeed == null && !hasText ? View.VISIBLE : View.GONE);
                }

                // send a typing indication at most once every 4 seconds
                if (System.currentTimeMillis() - 4000l > lastClickTime) {
                    lastClickTime = System.currentTimeMillis();
                    if (mPresenter != null) {
                        ((ChatPresenter) mPresenter).sendTypeIndication();
                    }
                }
                // The mention list is reloaded once when the text first contains "@". Clearing the
                // text resets isScrolling so the next "@" reloads it again.
                if (!isScrolling && s.toString().contains("@") && mPresenter != null) {
                    isScrolling = true;
                    ((ChatPresenter) mPresenter).reloadMentionList();
                }

                if (errorView != null) {
                    errorView.setEnabled(hasText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        messageInput.setOnFocusChangeListener(this);
        messageInput.setOnClickListener(this);

        messageInput.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                UIDevice.showSoftKeyboard(messageInput.getContext(), messageInput);
                // Returning false lets the default long-click behaviour still run after the
                // keyboard is shown.
                return false;
            }
        });

        messageInput.setDelKeyEventListener(new EmojiconAutoMentionedTextView.OnDelKeyEventListener() {
            @Override
            public void onDeleteClick() {
                // inputMode starts as INPUT_MODE_IN, so this fires only after the mode has been
                // set to default.
                if (inputMode == INPUT_MODE_DEFAULT && TextUtils.isEmpty(messageInput.getText().toString())) {
                    showSendMessageViews();
                }
            }
        });

        // The expanded or collapsed toolbar state survives recreation. Without saved state it
        // starts collapsed.
        if (savedInstanceState != null) {
            setupAddButton(rootView, savedInstanceState.getBoolean(BOTTOM_TOOLBAR_STATE_KEY));
        } else {
            setupAddButton(rootView, false);
        }
    }

}
