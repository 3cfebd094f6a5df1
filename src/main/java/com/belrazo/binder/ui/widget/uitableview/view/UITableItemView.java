package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.drawable.UITableCellDrawable;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;

/**
 * One item of a table (a cell or a section header): it inflates its layout into itself, then
 * initChildViews looks up the children. Its background is a plain line that darkens while pressed.
 */
public abstract class UITableItemView extends LinearLayout {
    protected IndexPath indexPath;
    protected UITableViewInternalAccessoryListener internalAccessoryListener;
    protected int colorLineDefault = 0xFFFFFFFF;
    protected int colorLinePressed = 0xFFE6E8EB;
    private static final int COLOR_STROKE = 0xFFE6E8EB;

    public UITableItemView(Context context, IndexPath indexPath) {
        super(context);
        this.indexPath = indexPath;
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        initChildViews();
    }

    protected abstract int getLayoutId();

    protected abstract void initChildViews();

    public IndexPath getIndexPath() {
        return indexPath;
    }

    public void setIndexPath(IndexPath indexPath) {
        this.indexPath = indexPath;
    }

    public void setInternalAccessoryListener(UITableViewInternalAccessoryListener listener) {
        this.internalAccessoryListener = listener;
    }

    protected void setDefaultBackgroundColor() {
        setBackgroundColor(colorLineDefault, colorLinePressed);
    }

    /** A background in defaultColor that shows pressedColor while pressed. */
    public void setBackgroundColor(int defaultColor, int pressedColor) {
        setBackground(new UITableCellDrawable(0, 0, new int[]{defaultColor, defaultColor},
                new int[]{pressedColor, pressedColor}, COLOR_STROKE));
    }
}
