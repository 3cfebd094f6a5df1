/*
 * Shows a cell with a title and an optional subtitle from its own layout. initChildViews fills
 * both fields by id, and every getter and setter works on them afterward. The subtitle is hidden
 * with GONE for null or empty text or a zero resource id, while the title setters never change
 * visibility. setEnabled forwards the state to the title view.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UITextTableCellView extends AbsUITableCellView {
    private TextView titleView;
    private TextView subtitleView;

    public UITextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_text;
    }

    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        // Returns whatever text the view holds. After setSubtitle hides the view this is still the
        // last text shown, since hiding does not clear it.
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
    }

    /*
     * (non-Javadoc)
     *
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        // Only the title view follows the enabled state; the subtitle keeps its own.
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
    }

    /**
     * @param subtitle
     *            the subtitle to set
     */
    public void setSubtitle(String subtitle) {
        // Null or empty text hides the subtitle with GONE, so the row has no blank line for it.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    /**
     * The int is a packed ARGB color passed to TextView.setTextColor, so a color resource id must
     * first be resolved to its value.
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

    public void setSubtitle(int subtitleRes) {
        // Resource id 0 is never valid, so it means "no subtitle" and hides the view, matching the
        // empty-string case of the String overload.
        if (subtitleRes == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitleRes);
        }
    }
}
