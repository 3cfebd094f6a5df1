/*
 * Edits one speech-bubble annotation. onCreate reads a BubbleTagData parcel from the arguments and
 * copies its bubble index and voice path into fields. The views built in onCreateView and
 * onViewCreated then show the bubble's text, its background and any existing recording. The right
 * text button (confirmEdit) builds a fresh BubbleTagData from the edited text, the audio path and
 * the style values held in mBubbleTagData, sets it as the activity result and finishes the
 * activity. The left text button (cancelEdit) releases the player and finishes without setting a
 * result. Keyboard show and hide callbacks swap the text-style panel with the voice and text area.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.sdk.R;

public class BubblesEditFragment extends AbsVoiceEditFragment implements View.OnClickListener {

    /**
     * Bubble backgrounds indexed as [hasVoice][shape]: row 0 holds the six drawables without audio
     * and row 1 the six with audio, and the column is the shape index from 0 to 5. For example,
     * shape 3 with a recording resolves to [1][2]. BubblesFragment reads row 0 of this array when
     * the user picks a bubble.
     */
    public static final int[][] VOICE_BUBBLE_IMAGE_ARRAY = {
            {
                    R.drawable.speech_bubble_1_noaudio,
                    R.drawable.speech_bubble_2_noaudio,
                    R.drawable.speech_bubble_3_noaudio,
                    R.drawable.speech_bubble_4_noaudio,
                    R.drawable.speech_bubble_5_noaudio,
                    R.drawable.speech_bubble_6_noaudio
            },
            {
                    R.drawable.speech_bubble_1,
                    R.drawable.speech_bubble_2,
                    R.drawable.speech_bubble_3,
                    R.drawable.speech_bubble_4,
                    R.drawable.speech_bubble_5,
                    R.drawable.speech_bubble_6
            }
    };

    private View rootView;
    private ResizeLinearLayout resizeLayout;
    /**
     * Shape column into VOICE_BUBBLE_IMAGE_ARRAY. onCreate takes it from the incoming data, and it
     * stays 0 when there are no arguments.
     */
    private int resIndex = 0;
    private FrameLayout voiceTextLayout;

    private ImageButton leftButton;
    private ImageButton rightButton;


    private void cancelEdit() {
        releaseAudioPlayer();
        dismiss();
    }

    private void confirmEdit() {
        releaseAudioPlayer();
        BubbleTagData data = new BubbleTagData(true);
        data.mVoicePath = mAudioFilePath;
        // The voice flag comes from whether a recording path exists, not from the incoming data's
        // flag.
        data.mIsVoice = data.mVoicePath != null;
        data.mTextString = mEdtText.getText().toString();
        // With resIndex 2 and a recording this picks VOICE_BUBBLE_IMAGE_ARRAY[1][2]; with no
        // recording it picks [0][2]. An index outside 0..5 throws ArrayIndexOutOfBoundsException.
        data.mResId = VOICE_BUBBLE_IMAGE_ARRAY[data.mIsVoice ? 1 : 0][resIndex];
        // Font, colour, alignment and index values are read from mBubbleTagData, so style changes
        // have to be stored on that object before confirming.
        data.mIsFontBold = mBubbleTagData.mIsFontBold;
        data.mIsFontItalic = mBubbleTagData.mIsFontItalic;
        data.mFontSize = mBubbleTagData.mFontSize;
        data.mFontColor = mBubbleTagData.mFontColor;
        data.mOutlineColor = mBubbleTagData.mOutlineColor;
        data.mFontName = mBubbleTagData.mFontName;
        data.mAlign = mBubbleTagData.mAlign;
        data.mResIndex = mBubbleTagData.mResIndex;
        // Runs only after every field is filled in, so the comparison with the original data sees
        // the final values.
        data.checkDataChangedWithOldData(mBubbleTagData);
        Intent intent = new Intent();
        // The extra key matches the one onCreate reads.
        intent.putExtra("BubbleTagData", data);
        getActivity().setResult(Activity.RESULT_OK, intent);
        dismiss();
    }

    protected void dismiss() {
        getActivity().finish();
    }

    @Override
    protected int getTitle() {
        return R.string.Speech_Bubble;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_text) {
            cancelEdit();
        } else if (v.getId() == R.id.btn_right_text) {
            confirmEdit();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mBubbleTagData = getArguments().getParcelable("BubbleTagData");
            // Copied into fields so that confirmEdit works from the edited index and audio path
            // rather than the original object.
            resIndex = mBubbleTagData.mResIndex;
            mAudioFilePath = mBubbleTagData.mVoicePath;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bubble_edit, container, false);
        resizeLayout = rootView.findViewById(R.id.rll_root);
        if (resizeLayout != null) {
            resizeLayout.setOnResizeListener(this);
        }
        voiceTextLayout = (FrameLayout) rootView.findViewById(R.id.fl_voice_text);
        mEdtText = (OutlinedEditText) rootView.findViewById(R.id.edt_bubble_text);
        mAudioRecPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);
        if (mAudioRecPanel != null) {
            mAudioRecPanel.setOnEventListener(this);
            mAudioRecPanel.setVisibility(View.VISIBLE);
        }
        mEdtText.setText(mBubbleTagData.mTextString);
        // Audio status is set up only when the incoming data already has a recording.
        if (mAudioFilePath != null) {
            initAudioStatus();
        }
        mTextPanel = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        mTextPanel.setListener(this);
        refreshUI();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onKeyBoardHidden() {
        // With the keyboard gone, the style panel is hidden and the voice and text area comes
        // back.
        mTextPanel.setVisibility(View.GONE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onKeyboardShown() {
        mTextPanel.setVisibility(View.VISIBLE);
        if (voiceTextLayout != null) {
            voiceTextLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEdtText != null) {
            mEdtText.requestFocus();
            // The keyboard is requested 500 ms after resume, once focus has been taken. The
            // getActivity check skips the call if the fragment was detached during the delay.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        InputMethodManager imm = (InputMethodManager) BubblesEditFragment.this.getActivity()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(mEdtText, 0);
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            leftButton.setSelected(true);
        }
        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }
        if (mAudioFilePath != null) {
            initAudioStatus();
        }
        if (!TextUtils.isEmpty(mBubbleTagData.mTextString)) {
            mEdtText.setText(mBubbleTagData.mTextString);
        }
        // The background always uses the no-audio row, indexed by the incoming data's shape,
        // whether or not a recording exists.
        mEdtText.setBackgroundResource(VOICE_BUBBLE_IMAGE_ARRAY[0][mBubbleTagData.mResIndex]);
    }

}
