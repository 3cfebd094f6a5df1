/*
 * Cell that lays out an optional image, a title and an optional subtitle in a centered layout,
 * with the accessory and click behavior of AbsUITableCellView. An empty subtitle string or
 * resource id 0 hides the subtitle with GONE, and any other value shows it. Only the title follows
 * the cell's enabled state.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UICenterTextTableCellView extends AbsUITableCellView {
    private ImageView imageView;
    private TextView titleView;
    private TextView subtitleView;

    public UICenterTextTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_center_text;
    }

    /**
     * Returns the last text set even while the subtitle is hidden, since hiding does not clear it.
     */
    public String getSubtitle() {
        return subtitleView.getText().toString();
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void initChildViews() {
        // Runs first so the accessory and default background are ready before this cell's own
        // views are looked up.
        super.initChildViews();
        imageView = (ImageView) findViewById(R.id.image_view);
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
    }

    @Override
    public void setEnabled(boolean state) {
        super.setEnabled(state);
        titleView.setEnabled(state);
    }

    public void setSubtitle(String subtitle) {
        // TextUtils.isEmpty treats null and "" alike, so both hide the subtitle.
        if(TextUtils.isEmpty(subtitle)) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(subtitle);
        }
    }

    public void setSubtitleTextColor(int color) {
        this.subtitleView.setTextColor(color);
    }

    public void setTitle(String title) {
        this.titleView.setText(title);
    }

    public void setTitleTextColor(int color) {
        this.titleView.setTextColor(color);
    }

    public void setTitle(int title) {
        this.titleView.setText(title);
    }

    public void setSubtitle(int subtitle) {
        if(subtitle == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(subtitle);
        }
    }

    /**
     * A resource id of 0 hides the image view. Any other id shows it with that drawable.
     */
    private void setImageViewRes(int value) {
        if(value == 0) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(value);
        }
    }
}
