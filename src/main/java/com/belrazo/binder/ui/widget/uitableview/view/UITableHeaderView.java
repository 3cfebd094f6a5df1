/*
 * Shows a section header with a single title text view from its own layout. initChildViews looks
 * up that view. setTitle both sets the text and hides the view for a null title. The
 * three-argument constructor applies a title right after the two-argument setup.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UITableHeaderView extends UITableItemView {

    private TextView titleView;

    public UITableHeaderView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_header;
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
        titleView = (TextView) findViewById(R.id.title);
    }

    /**
     * Hides the title view when the title is null.
     */
    public void setTitle(String title) {
        // Only null hides the title; an empty string keeps the view visible with no text.
        if (title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(VISIBLE);
        }
        titleView.setText(title);
    }

    public UITableHeaderView(Context context, IndexPath indexPath, String title) {
        // Java requires this(...) to come first, so the title is applied only after the
        // two-argument constructor has finished.
        this(context, indexPath);
        setTitle(title);
    }
}
