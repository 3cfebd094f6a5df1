/*
 * Mentions list embedded in the search screen's stack. Before MentionsFragment's own onViewCreated
 * runs, it inflates the action bar stub, titles it Mentions and wires its left text button to pop
 * this fragment off the back stack. This onClick override reacts to that button alone.
 */
package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.belrazo.sdk.R;

public class EmbedMentionsFragment extends MentionsFragment {

    private void onBack() {
        getFragmentManager().popBackStack();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_left_text) {
            onBack();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        View barView = ((ViewStub) (view.findViewById(R.id.stub_actionbar))).inflate();
        barView.findViewById(R.id.btn_left_text).setOnClickListener(this);
        TextView barTitle = (TextView) barView.findViewById(R.id.tv_title);
        barTitle.setText(R.string.Mentions);
        super.onViewCreated(view, savedInstanceState);
    }
}
