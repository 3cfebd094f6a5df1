/*
 * Cell whose title is an editable EditText, with the accessory and click behavior of
 * AbsUITableCellView. The text and the hint can be set from a string or a resource id, and the
 * field is enabled or disabled with the cell. getTitle returns whatever the user has typed.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.EditText;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIEditTableCellView extends AbsUITableCellView {
    private EditText titleView;

    public UIEditTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_edit;
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public EditText getTitleView() {
        return titleView;
    }

    @Override
    protected void initChildViews() {
        // Runs first so the accessory and default background are ready before the EditText is
        // looked up.
        super.initChildViews();
        titleView = (EditText) findViewById(R.id.title);
    }

    @Override
    public void setEnabled(boolean state) {
        // Disabling the cell also disables the field, so it stops taking input.
        super.setEnabled(state);
        titleView.setEnabled(state);
    }

    public void setHint(String hint) {
        titleView.setHint(hint);
    }

    /**
     * Replaces anything the user has typed.
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setHint(int hint) {
        titleView.setHint(hint);
    }

    public void setTitle(int title) {
        titleView.setText(title);
    }
}
