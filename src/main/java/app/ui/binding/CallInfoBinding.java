/*
 * Binds the caller header (name, subtitle, timer text and two action icons) to a CallInfoPresenter
 * and sends taps on the two action icons back to it. Only setPresenter and invalidateAll set dirty
 * bits. Bit 0x2 refreshes every text, icon and visibility from the presenter, while bit 0x4, the
 * full rebind, also attaches the two click listeners. No object is observed, so values that change
 * inside the presenter reach the views only when one of those two methods runs again.
 */
package app.ui.binding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;

import de.hdodenhof.circleimageview.CircleImageView;

import adapters.ImageBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;
import callback.BindingClickListener;
import callinfo.CallInfoPresenter;

public class CallInfoBinding extends CallInfoBindingBase implements BindingClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Views found by resource id occupy slots 6 to 12 of the 13-slot array that mapBindings fills
     * alongside the tagged views.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.photoFrame, 6);
        sViewsWithIds.put(R.id.caller_info_start_guideline, 7);
        sViewsWithIds.put(R.id.guideline_vertical_start, 8);
        sViewsWithIds.put(R.id.divider1, 9);
        sViewsWithIds.put(R.id.call_timer_tv, 10);
        sViewsWithIds.put(R.id.guideline_action_buttons, 11);
        sViewsWithIds.put(R.id.view2, 12);
    }

    /**
     * Bits are 0x2 presenter and 0x4 full rebind. The higher bits set in executeBindings exist
     * only in its local copy. The field is guarded by this object's lock.
     */
    private long mDirtyFlags = -1L;

    private final ConstraintLayout mRootLayout;
    private final View.OnClickListener mPrimaryListener;
    private final View.OnClickListener mSecondaryListener;

    public CallInfoBinding(
            DataBindingComponent bindingComponent,
            View root
    ) {
        this(bindingComponent, root, ViewDataBinding
                .mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
    }

    private CallInfoBinding(
            DataBindingComponent bindingComponent,
            View root,
            Object[] bindings
    ) {
        // The 0 means no observed fields: nothing registers for change callbacks, so onFieldChange
        // has no cases and always returns false.
        super(
                bindingComponent,
                root,
                0,
                (Chronometer) bindings[10],
                (Guideline) bindings[7],
                (TextView) bindings[1],
                (TextView) bindings[2],
                (View) bindings[9],
                (Guideline) bindings[11],
                (Guideline) bindings[8],
                (ImageView) bindings[4],
                (CircleImageView) bindings[6],
                (TextView) bindings[3],
                (ImageView) bindings[5],
                (View) bindings[12]
        );
        this.mPrimaryText.setTag(null);
        this.mSubtitleText.setTag(null);
        this.mRootLayout = (ConstraintLayout) bindings[0];
        this.mRootLayout.setTag(null);
        this.mPrimaryAction.setTag(null);
        this.mTimerText.setTag(null);
        this.mSecondaryAction.setTag(null);
        setRootTag(root);
        // listeners
        mPrimaryListener = new BindingClickListener(this, 1);
        // Ids 1 and 2 route to the primary and secondary cases of handleClick.
        mSecondaryListener = new BindingClickListener(this, 2);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x4 alone is enough, because both update masks, 0x6 and 0x4, include it.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }


    @Override
    public final void handleClick(int id, View view) {
        switch (id) {
            case 1: {
                // The presenter is copied to a local so the null check and the call use the same
                // reference. Taps before any presenter is set do nothing.
                final CallInfoPresenter presenter = mPresenter;

                if (presenter != null) {
                    presenter.onPrimaryClick();
                }
                break;
            }
            case 2: {
                final CallInfoPresenter presenter = mPresenter;

                if (presenter != null) {
                    presenter.onSecondaryClick();
                }
                break;
            }

        }
    }

    @Override
    public void setRecording(CallRecordingDTO recording) {
        // field recording
        this.mRecording = recording;
    }

    @Override
    public void setPresenter(CallInfoPresenter presenter) {
        // field presenter
        this.mPresenter = presenter;
        // Bit 0x2 makes the next pass reread every presenter value; listeners attached on the full
        // rebind stay in place.
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(19);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            // The pending bits are taken and cleared under the lock, so a setter running meanwhile
            // schedules a fresh pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        final CallInfoPresenter presenter = mPresenter;
        // Mask 0x6 means the presenter changed or a full rebind. A null presenter yields null
        // texts and icons, hidden actions and an invisible subtitle.
        long presenterFlags = dirtyFlags & 0x6L;
        Drawable presenterPrimaryIcon = null;
        String presenterCallerName = null;
        String presenterSubtitle;
        int subtitleVisibility;
        CharSequence presenterTimerText;
        Drawable presenterSecondaryIcon;
        int secondaryActionVisibility;
        int primaryActionVisibility;

        if (presenterFlags != 0L) {
            boolean secondaryActionVisible;
            boolean subtitleVisible;
            boolean primaryActionVisible;
            if (presenter != null) {
                presenterPrimaryIcon = presenter.getPrimaryIcon();
                secondaryActionVisible = presenter.isSecondaryActionVisible();
                presenterCallerName = presenter.getCallerName();
                subtitleVisible = presenter.isSubtitleVisible();
                primaryActionVisible = presenter.isPrimaryActionVisible();
                presenterSubtitle = presenter.getSubtitle();
                presenterTimerText = presenter.getTimerText();
                presenterSecondaryIcon = presenter.getSecondaryIcon();
            } else {
                presenterSecondaryIcon = null;
                presenterCallerName = null;
                presenterSubtitle = null;
                presenterTimerText = null;
                secondaryActionVisible = false;
                subtitleVisible = false;
                primaryActionVisible = false;
            }
            if (presenterFlags != 0L) {
                if (secondaryActionVisible) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (subtitleVisible) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            if ((dirtyFlags & 0x6L) != 0) {
                if (primaryActionVisible) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }

            // The subtitle uses INVISIBLE, so it keeps its space when hidden, while both actions
            // use GONE and give theirs up. Example: subtitleVisible false with
            // primaryActionVisible true gives INVISIBLE for the subtitle and VISIBLE for the
            // primary action.
            subtitleVisibility = subtitleVisible ? View.VISIBLE : View.INVISIBLE;
            secondaryActionVisibility = secondaryActionVisible ? View.VISIBLE : View.GONE;
            primaryActionVisibility = primaryActionVisible ? View.VISIBLE : View.GONE;
        } else {
            // These placeholders are applied only under the same 0x6 mask, so they never reach the
            // views.
            presenterPrimaryIcon = null;
            presenterTimerText = null;
            presenterSubtitle = null;
            primaryActionVisibility = 0;
            secondaryActionVisibility = 0;
            subtitleVisibility = 0;
            presenterSecondaryIcon = null;
        }

        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.mPrimaryText, presenterCallerName);
            TextViewBindingAdapter.setText(this.mSubtitleText, presenterSubtitle);
            this.mSubtitleText.setVisibility(subtitleVisibility);
            ImageBindingAdapter.setImage(this.mPrimaryAction, presenterPrimaryIcon);
            this.mPrimaryAction.setVisibility(primaryActionVisibility);
            TextViewBindingAdapter.setText(this.mTimerText, presenterTimerText);
            ImageBindingAdapter.setImage(this.mSecondaryAction, presenterSecondaryIcon);
            this.mSecondaryAction.setVisibility(secondaryActionVisibility);
        }
        // The listeners are attached only on a full rebind, which the constructor requests through
        // invalidateAll.
        if ((dirtyFlags & 0x4L) != 0) {
            this.mPrimaryAction.setOnClickListener(mPrimaryListener);
            this.mSecondaryAction.setOnClickListener(mSecondaryListener);
        }
    }

}
