/*
 * Shows a cell with a title and an on/off switch whose checked state is the cell's value.
 * initChildViews fills both fields by id, and the getters and setters read or write them
 * afterward. isStateOn and setStateOn map straight to the switch's checked state. setEnabled
 * passes the enabled state to the title and the switch together with the cell.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.widget.TextView;

import com.belrazo.binder.ui.branding.widget.BrandingSwitch;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UISwitchTableCellView extends AbsUITableCellView {

    private TextView titleView;
    private BrandingSwitch switchButton;

    public UISwitchTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_switch;
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return titleView.getText().toString();
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();

        titleView = (TextView) findViewById(R.id.title);
        // The cast requires the btn_switch view in this layout to be a BrandingSwitch; any other
        // type throws ClassCastException here.
        switchButton = (BrandingSwitch) findViewById(R.id.btn_switch);
    }

    /**
     * @return the stateOn
     */
    public boolean isStateOn() {
        // The value comes from the switch itself, so it reflects a user's toggle as well as any
        // earlier setStateOn call.
        return switchButton.isChecked();
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
        switchButton.setEnabled(enabled);
    }

    /**
     * @param stateOn the stateOn to set
     */
    public void setStateOn(boolean stateOn) {
        switchButton.setChecked(stateOn);
    }

    /**
     * @param title the title to set
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }
}
