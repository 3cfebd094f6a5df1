/*
 * Declares the views of a call recording row and the two variables a concrete binding uses to fill
 * them. The constructor stores view references the subclass has already looked up. The recording
 * and presenter stay null until their abstract setters run, and the subclass reads them when it
 * binds texts and click handlers.
 */
package app.ui.binding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;

import callinfo.CallInfoPresenter;
import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Holds the views of call_recording_item (a call recording row: photo, caller name, subtitle,
 * timer and two action buttons) and its variables, the recording and the presenter that supplies
 * the texts and handles the clicks. CallInfoBinding binds them.
 */
public abstract class CallInfoBindingBase extends ViewDataBinding {
    /**
     * The three Guideline fields are layout anchors of the ConstraintLayout row and hold no data
     * to bind.
     */
    public final Chronometer mCallTimer;
    public final Guideline mGuidelineTop;
    public final TextView mPrimaryText;
    public final TextView mSubtitleText;
    public final View mDividerView;
    public final Guideline mGuidelineStart;
    public final Guideline mGuidelineEnd;
    public final ImageView mPrimaryAction;
    public final CircleImageView mAvatarImage;
    public final TextView mTimerText;
    public final ImageView mSecondaryAction;
    public final View mFooterDivider;

    /**
     * Both are null until set, so subclass binding code must cope with a row that has no recording
     * or no presenter yet.
     */
    protected CallRecordingDTO mRecording;
    protected CallInfoPresenter mPresenter;

    protected CallInfoBindingBase(Object bindingComponent, View root, int localFieldCount,
                                  Chronometer callTimer, Guideline guidelineTop, TextView primaryText,
                                  TextView subtitleText, View dividerView, Guideline guidelineStart,
                                  Guideline guidelineEnd, ImageView primaryAction, CircleImageView avatarImage,
                                  TextView timerText, ImageView secondaryAction, View footerDivider) {
        // localFieldCount is passed on to ViewDataBinding, which uses it to size its table of
        // observed fields.
        super(bindingComponent, root, localFieldCount);
        this.mCallTimer = callTimer;
        this.mGuidelineTop = guidelineTop;
        this.mPrimaryText = primaryText;
        this.mSubtitleText = subtitleText;
        this.mDividerView = dividerView;
        this.mGuidelineStart = guidelineStart;
        this.mGuidelineEnd = guidelineEnd;
        this.mPrimaryAction = primaryAction;
        this.mAvatarImage = avatarImage;
        this.mTimerText = timerText;
        this.mSecondaryAction = secondaryAction;
        this.mFooterDivider = footerDivider;
    }

    public abstract void setRecording(CallRecordingDTO recording);

    public abstract void setPresenter(CallInfoPresenter presenter);

    /** Nothing sets these variables by id; each has its own setter. */
    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Returning false tells a caller that sets variables by id that none was accepted.
        return false;
    }
}
