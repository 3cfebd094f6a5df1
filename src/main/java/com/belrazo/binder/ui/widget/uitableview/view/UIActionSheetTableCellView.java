/*
 * Action-sheet row that shows a single title from its own layout. It extends UITableItemView
 * directly, so unlike the other cells here it has no accessory, cell-click listener, or enlarged
 * touch area. The title getters and setters work on the TextView found in initChildViews, which
 * must have run before they are used.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

/**
 * <p/>
 * This class represents the Action Sheet Cell.
 * <p/>
 */
public class UIActionSheetTableCellView extends UITableItemView {
    private TextView titleView;

    public UIActionSheetTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.action_sheet_table_cell;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void initChildViews() {
        titleView = (TextView) findViewById(R.id.title);
    }

    @Override
    public void setEnabled(boolean state) {
        // The title is disabled together with the row, so its text shows the disabled state.
        super.setEnabled(state);
        titleView.setEnabled(state);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitle(int title) {
        this.titleView.setText(title);
    }
}
