/*
 * A stack activity that shows a blank space view over part of the screen; tapping that space
 * finishes the activity.
 */
package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.sdk.R;

public class HalfFlowDetailActivity extends MXStackActivity {
    private View blankSpaceView;
    @Override
    protected boolean isAutoRotate() { return true;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        blankSpaceView = findViewById(R.id.blank_space);
        blankSpaceView.setVisibility(View.VISIBLE);
        blankSpaceView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Passing 0, 0 turns off the transition animation as this activity leaves the foreground.
        overridePendingTransition(0, 0);
    }
}
