package com.belrazo.binder.ui.search.global;

import android.view.View;

import com.belrazo.binder.ui.todo.MyTodoFragment;
import com.belrazo.sdk.R;

/**
 * My to-dos shown inside the search screen: its back button returns to the search instead of
 * closing the screen.
 */
public class EmbedMyTodoFragment extends MyTodoFragment {

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_left_text) {
            getParentFragmentManager().popBackStack();
        }
    }
}
