/*
 * Lets the user pick a binder to copy content into, then asks for confirmation before acting.
 * Choosing a binder the user cannot write to is ignored. Otherwise the binder is remembered and a
 * confirm dialog tagged "action_confirm_dlg" opens. Its OK button hands that binder and the
 * fragment's arguments to the presenter. The remembered binder survives recreation through a
 * parcelled UserBinderVO saved in onSaveInstanceState and read back in onCreate.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class ForwardBinderFragment extends SelectBinderFragment {
    public static final String TAG = "forward_binder_fragment";

    private UserBinder selectedBinder;

    @Override
    protected boolean isCellAccessoryVisible(UserBinder ub) {
        return false;
    }

    @Override
    protected void onBoardSelected(UserBinder binder) {
        // Viewers cannot copy into a binder, so no selection is stored and no dialog opens.
        if (!super.canWrite(binder)) {
            Log.w(TAG, "onBoardSelected(), you're viewer!");
            return;
        }

        selectedBinder = binder;
        showActionConfirmDialog(binder);
    }

    private void showActionConfirmDialog(UserBinder binder) {
        if (binder == null) {
            Log.w(TAG, "showActionConfirmDialog: invalid binder!");
            return;
        }

        AlertDialogFragment.Builder builder = new AlertDialogFragment.Builder(getActivity());
        builder.setTitle(R.string.Copy_to);
        builder.setMessage(BinderUtil.getDisplayTitle(binder));
        // The fragment itself is passed as the dialog's view source and button listener, which
        // routes OK back to onClickPositive.
        builder.setView(this);
        builder.setPositiveButton(R.string.OK, this);
        builder.setNegativeButton(R.string.Cancel, this);
        super.showDialog(builder.create(), "action_confirm_dlg");
    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        String tag = fragment.getTag();
        // The tag must equal the one given to showDialog above; any other dialog's OK goes to the
        // superclass.
        if ("action_confirm_dlg".equals(tag)) {
            UIDevice.destroyAdaptiveUI(getActivity());
            if (mPresenter != null) {
                mPresenter.onBoardSelected(selectedBinder, getArguments());
            }
        } else {
            super.onClickPositive(fragment);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The key must match the one written in onSaveInstanceState; when nothing was saved,
            // selectedBinder stays null.
            UserBinderVO vo = Parcels.unwrap(savedInstanceState.getParcelable("UserBinderVO"));
            if (vo != null) {
                selectedBinder = vo.toUserBinder();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only saved when a binder was selected; the binder is copied into a UserBinderVO so it
        // can be wrapped as a Parcelable.
        if (selectedBinder != null) {
            UserBinderVO vo = new UserBinderVO();
            vo.copyFrom(selectedBinder);
            outState.putParcelable("UserBinderVO", Parcels.wrap(vo));
        }
        super.onSaveInstanceState(outState);
    }
}
