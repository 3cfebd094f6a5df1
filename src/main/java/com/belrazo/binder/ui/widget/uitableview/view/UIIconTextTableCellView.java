/*
 * Shows a cell with an icon, a title and an optional subtitle from its own layout. initChildViews
 * fills the three view fields by id, and the other methods act on those fields, so they need that
 * lookup to have happened first. The subtitle setters hide the subtitle view for null, empty or
 * zero-resource input. The title and icon setters only replace content. setEnabled forwards the
 * state to the title view as well as the cell.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIIconTextTableCellView extends AbsUITableCellView {
    private TextView titleView;
    private TextView subtitleView;
    private ImageView iconView;

    public UIIconTextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_icon_text;
    }

    /**
     * @return the subtitle
     */
    public String getSubtitle() {
        return subtitleView.getText().toString();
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

        iconView = (ImageView) findViewById(R.id.icon);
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
        // Only the title view mirrors the enabled state here; the subtitle and icon are left
        // unchanged.
        super.setEnabled(enabled);

        titleView.setEnabled(enabled);
    }

    /**
     * @param icon
     *            the icon to set
     */
    public void setIcon(int icon) {
        // The int is a drawable resource id, handed straight to ImageView.setImageResource.
        iconView.setImageResource(icon);
    }

    /**
     * @param subtitle
     *            the subtitle to set
     */
    public void setSubtitle(String subtitle) {
        // Null or empty text hides the subtitle with GONE. The previous text is left in the hidden
        // view, so getSubtitle still returns it.
        if (TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    /**
     * TextView.setTextSize(float) reads the value in scaled pixels (sp), so 14f means 14sp, not 14
     * raw pixels.
     */
    public void setSubtitleTextSize(float textSize) {
        subtitleView.setTextSize(textSize);
    }

    /**
     * @param title
     *            the title to set
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setTitleTextSize(float textSize) {
        titleView.setTextSize(textSize);
    }

    public void setTitle(int titleRes) {
        titleView.setText(titleRes);
    }

    /**
     * A resource id of 0 is never valid, so it hides the subtitle, the same as an empty string
     * does in the String overload.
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
