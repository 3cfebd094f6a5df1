/*
 * Declares the view fields and the two bound variables of a call-recording list item, and leaves
 * the variable setters to a subclass. Both inflate methods load R.layout.cti_call_recording_item
 * through ViewDataBinding.inflateInternal and cast the result to this type. The three-argument
 * form supplies DataBindingUtil's default binding component.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import app.cti.recording.CallRecordingViewHolder;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallStateDTO;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class CtiCallRecordingItemBinding extends ViewDataBinding {
    /**
     * Written through the subclass's setters; of the two variables, only mCallState has a getter
     * here.
     */
    protected CallRecordingViewHolder mRecordingInfo;
    protected CTICallStateDTO mCallState;
    /**
     * Each view field is final and assigned once from the constructor arguments, in the order the
     * subclass passes them.
     */
    public final Chronometer mCallTimer;
    public final Guideline mGuidelineTop;
    public final TextView mNameText;
    public final TextView mStatusText;
    public final View mDividerView;
    public final Guideline mGuidelineStart;
    public final Guideline mGuidelineEnd;
    public final ImageView mIconImage;
    public final CircleImageView mAvatarImage;
    public final TextView mLabelText;
    public final ImageView mActionIconOne;
    public final ImageView mActionIconTwo;
    public final View mFooterDivider;

    protected CtiCallRecordingItemBinding(Object _bindingComponent, View _root, int _localFieldCount, Chronometer callTimer, Guideline guidelineTop, TextView nameText, TextView statusText, View dividerView, Guideline guidelineStart, Guideline guidelineEnd, ImageView iconImage, CircleImageView avatarImage, TextView labelText, ImageView actionIconOne, ImageView actionIconTwo, View footerDivider) {
        super(_bindingComponent, _root, _localFieldCount);
        this.mCallTimer = callTimer;
        this.mGuidelineTop = guidelineTop;
        this.mNameText = nameText;
        this.mStatusText = statusText;
        this.mDividerView = dividerView;
        this.mGuidelineStart = guidelineStart;
        this.mGuidelineEnd = guidelineEnd;
        this.mIconImage = iconImage;
        this.mAvatarImage = avatarImage;
        this.mLabelText = labelText;
        this.mActionIconOne = actionIconOne;
        this.mActionIconTwo = actionIconTwo;
        this.mFooterDivider = footerDivider;
    }
    public abstract void setRecordingInfo(CallRecordingViewHolder recordingInfo);
    public abstract void setCallState(CTICallStateDTO callState);
    /**
     * Returns the stored call state; only a setter on the subclass changes it.
     */
    public CTICallStateDTO getCallState() {
        return mCallState;
    }
    public static CtiCallRecordingItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    /**
     * Same as the three-argument form but with a caller-chosen binding component. The cast throws
     * ClassCastException if the inflated layout's binding is not of this type.
     */
    @Deprecated
    public static CtiCallRecordingItemBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, Object bindingComponent) {
        return (CtiCallRecordingItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.cti_call_recording_item, root, attachToRoot, bindingComponent);
    }
}
