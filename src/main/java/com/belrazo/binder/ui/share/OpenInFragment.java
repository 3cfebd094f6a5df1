/*
 * Lets the user pick a binder to receive shared content and returns it to the caller as an
 * activity result. A list tap and a newly created binder both go through one result path. That
 * path sends back only binders the user can write to, wrapped as a parcel and bundled with the
 * fragment's original arguments.
 */
package com.belrazo.binder.ui.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class OpenInFragment extends SelectBinderFragment {
    private final static String logTag = OpenInFragment.class.getSimpleName();

    public OpenInFragment() {}

    @Override
    protected boolean hasCurrentBinder() {
        return false;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        AndroidUtils.hideSoftKeyboard(getActivity(), v);
        UserBinder binder = (UserBinder) getListAdapter().getItem(position);
        // A null adapter item cancels the whole chooser rather than leaving it open.
        if (binder == null) {
            UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_CANCELED, null);
            return;
        }
        returnBinderResult(binder);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The right text button clears the pending open-in URIs before the base class handles the
        // click.
        if (id == R.id.btn_right_text) {
            ApplicationDelegate.getInstance().setOpenInUris(null);
        }
        super.onClick(view);
    }

    @Override
    public void onNewBinderCreateSuccess(UserBinder binder) {
        Log.v(logTag, "onNewBoardCreated()");
        returnBinderResult(binder);
    }

    private void returnBinderResult(UserBinder binder) {
        // Viewers get no result, and the chooser stays open so another binder can be picked.
        if (!super.canWrite(binder)) {
            Log.w(logTag, "onBinderClick(), you're viewer!");
            return;
        }
        Intent intent = new Intent();
        // Reusing the incoming arguments sends them back with the chosen binder, so the caller
        // gets its own extras returned.
        Bundle bundle = getArguments();
        if (bundle == null)
            bundle = new Bundle();
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(binder);
        bundle.putParcelable("extra_open_in_binder", Parcels.wrap(vo));
        intent.putExtras(bundle);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, intent);
    }
}
