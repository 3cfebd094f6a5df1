/*
 * Shows a cell with a title and two drop-down spinners whose choices come from string-array
 * resources. initChildViews fills the title and spinner fields by id. setPrimaryValue and
 * setSecondaryValue then load each spinner's entries, or hide a spinner when given resource id 0.
 * setDuration and the two position getters work in spinner positions, so what those numbers mean
 * depends on the arrays loaded. setEnabled forwards the state to the title and both spinners.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UISpinnersTableCellView extends AbsUITableCellView {
    private TextView titleView;
    private Spinner primarySpinner;
    private Spinner secondarySpinner;

    public UISpinnersTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_spinners;
    }

    /**
     * @return the selected position of the primary spinner.
     */
    public int getPrimarySelectedPosition() {
        // Returns an index into the loaded array, or AdapterView.INVALID_POSITION (-1) when
        // nothing is selected, for example before any adapter is set.
        return primarySpinner.getSelectedItemPosition();
    }

    /**
     * @return the selected position of the secondary spinner.
     */
    public int getSecondarySelectedPosition() {
        // Same as the primary getter: an index into the secondary array, or -1 when nothing is
        // selected.
        return secondarySpinner.getSelectedItemPosition();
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
        primarySpinner = (Spinner) findViewById(R.id.sp_primary);
        secondarySpinner = (Spinner) findViewById(R.id.sp_secondary);
    }

    /**
     * Set the selected duration.
     *
     * @param hours
     * @param minutes
     */
    public void setDuration(int hours, int minutes) {
        // Hours are used as a position without change, so primary position n stands for n hours.
        if (primarySpinner != null) {
            primarySpinner.setSelection(hours);
        }

        if (secondarySpinner != null) {
            // Minutes are rounded down to a quarter-hour slot. 45 gives 45 / 15 = 3, and 50 also
            // gives 3, so secondary position n stands for n × 15 minutes.
            secondarySpinner.setSelection(minutes / 15); // 15 minutes separated
        }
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
        primarySpinner.setEnabled(enabled);
        secondarySpinner.setEnabled(enabled);
    }

    /**
     * Set primary spinner's values.
     *
     * @param valuesRes
     */
    public void setPrimaryValue(int valuesRes) {
        // Resource id 0 hides the spinner without loading entries, and any earlier adapter stays
        // attached.
        if (valuesRes == 0) {
            primarySpinner.setVisibility(View.GONE);
        } else {
            primarySpinner.setVisibility(View.VISIBLE);
            // Each call builds a new adapter from the string array and replaces any earlier one.
            // It uses the standard platform layouts for the closed spinner and for its drop-down
            // list.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                    valuesRes, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            primarySpinner.setAdapter(adapter);
        }
    }

    /**
     * Set secondary spinner's values.
     *
     * @param valuesRes
     */
    public void setSecondaryValue(int valuesRes) {
        // Follows the same hide-or-load rule as setPrimaryValue, applied to the secondary spinner.
        if (valuesRes == 0) {
            secondarySpinner.setVisibility(View.GONE);
        } else {
            secondarySpinner.setVisibility(View.VISIBLE);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
                    valuesRes, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            secondarySpinner.setAdapter(adapter);
        }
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
