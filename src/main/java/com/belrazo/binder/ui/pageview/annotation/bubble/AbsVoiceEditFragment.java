package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.TypedValue;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.IOException;

/**
 * The editors of a bubble and of a tag: the text with its style, and the voice note recorded for
 * it. Subclasses find the views (mEdtText, mAudioRecPanel, mTextPanel) and say what to show when
 * the soft keyboard opens and closes; the bar shows their title with Cancel and Done.
 */
public abstract class AbsVoiceEditFragment extends MXFragment implements ResizeLinearLayout.OnResizeListener,
        AudioRecorderPanel.OnEventListener, TextStyleSelectView.OnTextStyleChangedListener,
        SimpleBarConfigurationFactory {
    private static final String TAG = "AbsVoiceEditFragment";

    protected OutlinedEditText mEdtText;
    protected AudioRecorderPanel mAudioRecPanel;
    protected TextStyleSelectView mTextPanel;
    protected BubbleTagData mBubbleTagData;
    /** The voice note, or null when there is none. */
    protected String mAudioFilePath;
    private MediaPlayer player;

    /** The string resource of the bar's title. */
    protected abstract int getTitle();

    protected abstract void onKeyBoardHidden();

    protected abstract void onKeyboardShown();

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(getTitle());
                actionBar.showLeftButtonAsNormal(R.string.Cancel);
                actionBar.showRightButtonAsBold(R.string.Done);
            }
        };
    }

    /** The layout getting shorter means the keyboard opened; taller, that it closed. */
    @Override
    public void onResize(int width, int height, int oldWidth, int oldHeight) {
        if (oldHeight == 0 || height == oldHeight) {
            return;
        }
        if (height < oldHeight) {
            onKeyboardShown();
        } else {
            onKeyBoardHidden();
        }
    }

    /** Shows the recorder with the note already recorded, if any. */
    protected void initAudioStatus() {
        if (mAudioRecPanel != null) {
            mAudioRecPanel.setRecordedFile(mAudioFilePath);
        }
    }

    /** Shows the text in its style, and the style in the style panel. */
    protected void refreshUI() {
        if (mBubbleTagData == null) {
            return;
        }
        int color = mBubbleTagData.mFontColor != null ? mBubbleTagData.mFontColor : Color.BLACK;
        if (mEdtText != null) {
            int style = mBubbleTagData.mIsFontBold && mBubbleTagData.mIsFontItalic ? Typeface.BOLD_ITALIC
                    : mBubbleTagData.mIsFontBold ? Typeface.BOLD : mBubbleTagData.mIsFontItalic ? Typeface.ITALIC
                    : Typeface.NORMAL;
            mEdtText.setTypeface(Typeface.create(mBubbleTagData.mFontName, style));
            if (mBubbleTagData.mFontSize > 0) {
                mEdtText.setTextSize(TypedValue.COMPLEX_UNIT_PX, mBubbleTagData.mFontSize);
            }
            mEdtText.setTextColor(color);
            mEdtText.setOutlineColor(mBubbleTagData.mOutlineColor);
        }
        if (mTextPanel != null) {
            mTextPanel.setTextStyle(mBubbleTagData.mIsFontBold, mBubbleTagData.mIsFontItalic,
                    mBubbleTagData.mFontSize, color);
        }
    }

    @Override
    public void onTextStyleChanged(boolean bold, boolean italic, float fontSize, int fontColor) {
        if (mBubbleTagData == null) {
            return;
        }
        mBubbleTagData.mIsFontBold = bold;
        mBubbleTagData.mIsFontItalic = italic;
        mBubbleTagData.mFontSize = fontSize;
        mBubbleTagData.mFontColor = fontColor;
        refreshUI();
    }

    @Override
    public void onRecordCompleted(String path) {
        mAudioFilePath = path;
    }

    @Override
    public void onRecordDeleted() {
        releaseAudioPlayer();
        mAudioFilePath = null;
    }

    @Override
    public void onPlayRequested(String path) {
        releaseAudioPlayer();
        player = new MediaPlayer();
        try {
            player.setDataSource(path);
            player.setOnCompletionListener(mp -> releaseAudioPlayer());
            player.prepare();
            player.start();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "onPlayRequested(): {}", e.getMessage());
            releaseAudioPlayer();
        }
    }

    protected void releaseAudioPlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseAudioPlayer();
        super.onDestroy();
    }
}
