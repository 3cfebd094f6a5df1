/*
 * Cell with a title, an optional subtitle and an optional button on the right, on top of the
 * accessory and click behavior of AbsUITableCellView. Empty text, or a resource id of 0, hides the
 * subtitle or the button with GONE so it takes no space. Any other value shows it. The button has
 * its own click listener, apart from the cell's.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public class UIButtonTableCellView extends AbsUITableCellView {
    private TextView titleView;
    private TextView subtitleView;
    private Button rightButton;

    public UIButtonTableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.table_cell_button;
    }

    /**
     * Hiding the subtitle does not clear its text. After setSubtitle("") this still returns the
     * earlier subtitle.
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
        // Runs first so the accessory and default background are ready before this cell's views
        // are looked up.
        super.initChildViews();
        titleView = (TextView) findViewById(R.id.title);
        subtitleView = (TextView) findViewById(R.id.subtitle);
        rightButton = (Button) findViewById(R.id.right_button);
    }

    @Override
    public void setEnabled(boolean state) {
        // Only the title and the button follow the enabled state. The subtitle keeps its look.
        super.setEnabled(state);
        titleView.setEnabled(state);
        rightButton.setEnabled(state);
    }

    public void setRightButtonBackground(int resId) {
        rightButton.setBackgroundResource(resId);
    }

    /**
     * Taps on the button go to this listener and are handled by the button, not by the cell's
     * onClick.
     */
    public void setRightButtonClickListener(View.OnClickListener listener) {
        rightButton.setOnClickListener(listener);
    }

    public void setRightButtonText(String text) {
        // TextUtils.isEmpty is true for both null and "", so either one hides the button.
        if (TextUtils.isEmpty(text)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(text);
        }
    }

    public void setRightButtonTextColor(int color) {
        rightButton.setTextColor(color);
    }

    public void setSubtitle(String subtitle) {
        if (TextUtils.isEmpty(subtitle)) {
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

    public void setRightButtonText(int text) {
        // A resource id of 0 means no text and hides the button, like an empty string does.
        if(text == 0) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setText(text);
        }
    }

    public void setSubtitle(int subtitle) {
        // A resource id of 0 hides the subtitle. Any other id shows it with that string.
        if(subtitle == 0) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            this.subtitleView.setText(subtitle);
        }
    }
}
