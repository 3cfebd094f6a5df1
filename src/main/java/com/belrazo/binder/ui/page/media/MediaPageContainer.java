/*
 * Builds a centered column, in code, with a thumbnail over a name, and fills it each time the view
 * is attached, from the BinderPage set as its tag. The thumbnail is the decoded picture file when
 * the page has a thumbnail path. It is the play mark when there is no path but the page is
 * playable, and it stays blank otherwise.
 */
package com.belrazo.binder.ui.page.media;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.sdk.R;

/**
 * Shows an audio, video or document page that plays or opens elsewhere: its thumbnail (or the
 * play mark) and its name. A tap on it reaches the pager, which plays audio and video.
 */
public class MediaPageContainer extends PageContainer {
    private final ImageView thumbnail;
    private final TextView name;

    public MediaPageContainer(Context context) {
        super(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setGravity(Gravity.CENTER);
        thumbnail = new ImageView(context);
        thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        column.addView(thumbnail, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        name = new TextView(context);
        name.setGravity(Gravity.CENTER);
        column.addView(name, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The column fills the container, so the thumbnail and name pair sits in the middle of the
        // page.
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected int getLayoutRes() {
        // No layout resource is given, because the constructor builds every content view here.
        return 0;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The views are filled only when the tag is a BinderPage; with any other tag, or none,
        // they stay empty. mPage is set from the tag again on each attach.
        if (getTag() instanceof BinderPage) {
            mPage = (BinderPage) getTag();
            name.setText(mPage.getName());
            String path = mPage.getThumbnailPath();
            if (!TextUtils.isEmpty(path)) {
                // BitmapFactory.decodeFile returns null for a file it cannot read, and that leaves
                // the image view empty.
                thumbnail.setImageBitmap(BitmapFactory.decodeFile(path));
            } else if (mPage.isPlayable()) {
                thumbnail.setImageResource(R.drawable.page_play);
            }
        }
    }
}
