/*
 * Shows a cell with a title, an optional subtitle and an optional description, all taken from its
 * own layout. initChildViews looks up the three text views by id, and every getter and setter then
 * reads or writes those fields, so they all depend on that lookup having run. The subtitle and
 * description setters hide their view for empty input instead of showing blank text, while the
 * title setters never change visibility. setEnabled passes the enabled state to the cell and to
 * all three text views.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIHorizontalTextTableCellView extends AbsUITableCellView {
    private TextView titleView;
    private TextView subtitleView;
    private TextView descriptionView;

    public UIHorizontalTextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_text_horizontal;
    }

    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        // Reads the view's current text. If setSubtitle has since hidden the view, this can still
        // be the text from an earlier call, because hiding does not clear it.
        return subtitleView.getText().toString();
    }

    /**
     * @return the title
     */
    public String getTitle() {
        return titleView.getText().toString();
    }

    /**
     * @return the titleView
     */
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void initChildViews() {
        super.initChildViews();

        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        descriptionView = (TextView) findViewById(R.id.description);
    }

    /**
     * Null or empty text hides the description with GONE, so it takes no room in the row. The old
     * text stays in the hidden view.
     */
    public void setDescription(String description) {
        if (TextUtils.isEmpty(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(description);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Each child text view is toggled along with the cell, so the enabled state of the
        // children matches the cell's.
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        descriptionView.setEnabled(enabled);
    }

    /**
     * @param subtitle
     *            the subtitle to set
     */
    public void setSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    /**
     * The int is a packed ARGB color value passed to TextView.setTextColor, so a color resource id
     * must be resolved to its value first.
     */
    public void setSubtitleTextColor(int color) {
        subtitleView.setTextColor(color);
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        titleView.setTextColor(color);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    /**
     * Resource id 0 is never a valid resource, so it stands for "no subtitle" and hides the view,
     * which matches the empty-string case of setSubtitle(String).
     */
    public void setSubtitle(int subtitleRes) {
        if (subtitleRes == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitleRes);
        }
    }
}
