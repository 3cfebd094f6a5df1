package com.belrazo.binder.ui.page;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import com.belrazo.sdk.R;

/**
 * Stands in for a page of a kind that cannot be shown here.
 */
public class UnknownPageContainer extends PageContainer {

    public UnknownPageContainer(Context context) {
        super(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setText(R.string.This_page_cannot_be_displayed);
        addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }
}
