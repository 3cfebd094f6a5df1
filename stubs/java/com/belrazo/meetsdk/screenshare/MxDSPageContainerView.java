// Stand-in for the native meeting core's desktop-share page: the frames of a shared screen would be drawn
// here. No screen is captured or received, so the page stays a plain dark surface.
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Color;

import com.belrazo.binder.ui.page.PageContainer;

public class MxDSPageContainerView extends PageContainer {

    public MxDSPageContainerView(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    @Override
    protected int getLayoutRes() {
        return 0;
    }
}
