/*
 * Gives a list row Checkable behaviour without storing any state of its own. Every read, set and
 * toggle goes to the child CheckBox, so the row's checked state is whatever that box shows.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.belrazo.sdk.R;

/**
 * A list item whose checked state is delegated to its child checkbox.
 */
public class CheckableBinderListItem extends RelativeLayout implements Checkable {
    private CheckBox checkBox;

    public CheckableBinderListItem(Context context) {
        super(context);
    }

    public CheckableBinderListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CheckableBinderListItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Resolved only after inflation from a layout that contains R.id.checkbox. The three
        // Checkable methods dereference it, so they must not be called before this.
        checkBox = (CheckBox) super.findViewById(R.id.checkbox);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        checkBox.toggle();
    }
}
