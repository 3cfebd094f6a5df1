package com.belrazo.binder.ui.adapter;

import android.widget.CompoundButton;

/**
 * One row of a settings-style cell menu (CellMenuPreferenceAdapter): its view type (one of the
 * adapter's VIEW_TYPE values), a label, a detail value, a subtitle, icons, a disclosure arrow, and
 * optionally a switch. A header row shows only mHeaderTitle. Zero or null means "not given".
 */
public class CellMenuRowItem {
    /** What the row carries at its end besides the detail text. */
    public enum WidgetType {
        None, Switch
    }

    public int mType = CellMenuPreferenceAdapter.VIEW_TYPE_NORMAL;
    public CharSequence mHeaderTitle;
    public CharSequence mProvidedLabel;
    public CharSequence mProvidedDetail;
    public CharSequence mSubTitleText;
    public CharSequence mIconPath;
    public int mIconResId;
    public int mDefaultResId;
    public int mProvidedIconRes;
    public int mTextColor;
    public int mGravity;
    public int mPaddingResource;
    public boolean mDisclosure;
    public int mDisclosureResId;
    public boolean mDecorated;
    public WidgetType mWidgetType = WidgetType.None;
    public boolean mChecked;
    public CompoundButton.OnCheckedChangeListener mOnCheckedChangeListener;

    public int getType() {
        return mType;
    }

    public CharSequence getProvidedLabel() {
        return mProvidedLabel;
    }

    public CharSequence getProvidedValue() {
        return mProvidedDetail;
    }

    public CharSequence getSubTitle() {
        return mSubTitleText;
    }

    public CharSequence getIconPath() {
        return mIconPath;
    }

    public int getIconResId() {
        return mIconResId;
    }

    public int getDefaultResId() {
        return mDefaultResId;
    }

    /** The small icon beside the detail text. */
    public int getProvidedIconRes() {
        return mProvidedIconRes;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public int getGravity() {
        return mGravity;
    }

    /** A dimension resource for the row's side padding. */
    public int getPaddingResource() {
        return mPaddingResource;
    }

    public boolean isDisclosure() {
        return mDisclosure;
    }

    public int getDisclosureResId() {
        return mDisclosureResId;
    }

    /** Whether the row is drawn as a decorated cell (with the cell background) rather than plain. */
    public boolean isDecorated() {
        return mDecorated;
    }

    public WidgetType getWidgetType() {
        return mWidgetType;
    }

    public boolean isChecked() {
        return mChecked;
    }

    public CompoundButton.OnCheckedChangeListener getOnCheckedChangeListener() {
        return mOnCheckedChangeListener;
    }
}
