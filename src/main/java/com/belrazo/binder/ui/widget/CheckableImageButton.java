/*
 * An image button that keeps its own checked flag and exposes it as the is_checked drawable state,
 * so state-list drawables can render it. What a click does depends on the personality attribute.
 * The checked flag survives instance state save and restore, and changes are reported to one
 * listener.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageButton;

import com.belrazo.sdk.R;

public class CheckableImageButton extends AppCompatImageButton implements Checkable {
    private static final int[] CHECKED_STATE_SET = {R.attr.is_checked};
	/**
	 * These values mirror the integers of the personality attribute. When the attribute is absent,
	 * TOGGLABLE is used.
	 */
	private static final int CHECKABLE = 0;
	private static final int TOGGLABLE = 1;
	private static final int BUTTON = 2;
    private boolean checked;
    private int personality;
	private boolean notifying;
	private OnCheckedChangeListener onCheckedChangeListener;

	public CheckableImageButton(Context context) {
		// Delegates with null attributes so that personality and the initial checked state are
		// still read in one place.
		this(context, null);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// Redraws so that a changed checked state shows at once.
		invalidate();
	}

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot so the is_checked state can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            View.mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        final SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // Restores through setChecked, so the drawable is refreshed and the listener fires if the
        // value differs.
        setChecked(ss.checked);
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.checked = isChecked();
        return ss;
    }

    @Override
    public boolean performClick() {
        // The checked state changes before super.performClick runs, so click listeners already see
        // the new value.
        if (personality == CHECKABLE) {
            setChecked(true);
        } else if (personality == TOGGLABLE) {
            toggle();
        }
        return super.performClick();
    }

    /**
     * After this call, clicks never change the checked state, but setChecked and toggle still do.
     */
    public void setButtonAsImageBtn() {
        personality = BUTTON;
    }

    @Override
    public void setChecked(boolean checked) {
        // Setting the same value does nothing: no refresh and no callback.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            // Stops recursion when the listener itself calls setChecked with a different value.
            // The state and drawable still update, but the listener is not called again. For
            // example, a listener that answers true by setting false leaves the button unchecked
            // without a second callback.
            if (notifying) {
            	return;
            }
            notifying = true;
            if (null != onCheckedChangeListener) {
            	onCheckedChangeListener.onCheckedChanged(this, this.checked);
            }
            notifying = false;
        }
    }

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		this.onCheckedChangeListener = listener;
	}

    @Override
    public void toggle() {
        setChecked(!checked);
    }

	public CheckableImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CheckableImageButton);
        personality = a.getInt(R.styleable.CheckableImageButton_personality, TOGGLABLE);
		boolean checked = a.getBoolean(R.styleable.CheckableImageButton_is_checked, false);
        // No listener can be registered yet, so setting the XML value here only updates the
        // drawable state.
        setChecked(checked);
		a.recycle();
	}

    public interface OnCheckedChangeListener {
    	void onCheckedChanged(CheckableImageButton view, boolean isChecked);
    }
    /**
     * Carries the checked flag across instance state save and restore. The parent state is written
     * first and read back first, with the flag after it.
     */
    static class SavedState extends View.BaseSavedState {
        boolean checked;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Read as a boxed Boolean to match writeValue in writeToParcel.
            checked = (Boolean) in.readValue(null);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeValue(checked);
        }

    }
}
