/*
 * Base fragment that builds its view through a subclass hook, shows progress, errors and dialogs,
 * and forwards permission results and rationale-dialog clicks to a PermissionHelper. onCreateView
 * stores the inflater and container so the subclass's onCreateView(Bundle) can call
 * setContentView, whose view becomes both the fragment's view and the root for findViewById.
 * Dialogs requested while paused wait in a tag-keyed map until onResume. For retained instances,
 * onAttach restores a cached child FragmentManager through reflection.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.MXProgressHUD;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.util.Log;

import java.lang.reflect.Field;
import java.util.HashMap;

public abstract class MXFragment extends Fragment implements MvpView, AlertDialogFragment.OnClickListener, AlertDialogFragment.ViewDelegate {

    private static final String TAG = "MXFragment";

    private FragmentManager retainedChildFragmentManager;
    /**
     * Dialogs waiting for onResume, keyed by tag, so a repeat request with the same tag while
     * paused replaces the earlier dialog.
     */
    private HashMap<String, DialogFragment> pendingDialogs = new HashMap<>();
    private boolean paused;

    protected LayoutInflater mInflater;
    protected View mRootView;
    private ViewGroup container;
    private View contentView;

    public MXFragment() {
        mPermissionHelper = PermissionHelper.newInstance(this);
    }

    /**
     * Returns null before setContentView and again after onDestroyView clears the content view.
     */
    public View findViewById(int id) {
        if (contentView != null)
            return contentView.findViewById(id);
        return null;
    }

    protected View getContentView() {
        return contentView;
    }

    protected FragmentManager getRetainedChildFragmentManager() {
        // Cached on first use; onAttach also fills it for retained instances, and onDestroyView
        // resets it.
        if (retainedChildFragmentManager == null)
            retainedChildFragmentManager = getChildFragmentManager();

        return retainedChildFragmentManager;
    }


    protected final PermissionHelper<MXFragment> mPermissionHelper;


    @Override
    public View getView(AlertDialogFragment dialog) {

        return null;
    }

    @Override
    public void onClickNeutral(AlertDialogFragment fragment) {

    }

    @Override
    public void onClickNegative(AlertDialogFragment fragment) {

    }

    @Override
    public void onClickPositive(AlertDialogFragment fragment) {
        String tag = fragment.getTag();
        // Only the permission rationale dialog's positive button reaches the helper; other tags do
        // nothing here.
        if ("permission_rationale_dialog".equals(tag)) {
            mPermissionHelper.onPositiveButtonClicked();
        }
    }

    @CallSuper
    @Override
    public void hideProgress() {
        MXProgressHUD.dismiss();
    }

    @CallSuper
    @Override
    public void showProgress() {
        MXProgressHUD.show(getActivity());
    }

    @CallSuper
    @Override
    public void showError(String error) {
        Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;

    }

    @Override
    public void onResume() {
        super.onResume();

        paused = false;

        for (String tag : pendingDialogs.keySet()) {
            DialogFragment frag = pendingDialogs.get(tag);
            System.out.println("!!!!!!! unpause dialog: " + tag + " ; " + frag);
            FragmentManager fm = MXFragment.super.getFragmentManager();
            frag.show(fm, tag);
        }

        // Cleared after the loop, since removing entries while iterating the key set would throw
        // ConcurrentModificationException.
        pendingDialogs.clear();
    }

    public void showDialog(DialogFragment dialog, String tag) {
        Log.i(TAG, "showDialog(), tag={}, mPaused={}", tag, paused);
        // DialogFragment.show commits a fragment transaction, which fails once state is saved
        // after pausing, so the dialog waits for onResume.
        if (paused) {
            System.out.println("!!!!!!! storing dialog: " + tag + " ; " + dialog);
            pendingDialogs.put(tag, dialog);
        } else {
            System.out.println("!!!!!!! showing dialog: " + tag + " ; " + dialog);
            FragmentManager fm = getChildFragmentManager();
            dialog.show(fm, tag);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unbind all drawable
        AndroidUtils.unbindDrawables(mRootView);

        // With mInflater null, setContentView(int) cannot be used until the next onCreateView.
        mInflater = null;
        container = null;
        contentView = null;
        retainedChildFragmentManager = null;

        MXProgressHUD.destory(getContext());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Stored before the hook runs so setContentView(int) inside it can inflate against this
        // container.
        this.mInflater = inflater;
        this.container = container;
        onCreateView(savedInstanceState);

        // If the hook set no content view, the Fragment default is returned.
        if (contentView == null)
            return super.onCreateView(inflater, container, savedInstanceState);
        else
            return contentView;
    }

    protected void setContentView(int layoutResID) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View contentView = mInflater.inflate(layoutResID, container, false);
        setContentView(contentView);
    }

    protected void setContentView(View contentView) {
        this.contentView = contentView;
    }

    protected void onCreateView(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // On a retained instance's first attach the current child manager is cached; a later
        // attach with the cache still set writes it into Fragment's private mChildFragmentManager
        // field.
        if (getRetainInstance()) {
            if (retainedChildFragmentManager != null) {
                try {
                    Field childFMField = Fragment.class.getDeclaredField("mChildFragmentManager");
                    childFMField.setAccessible(true);
                    childFMField.set(this, retainedChildFragmentManager);
                } catch (NoSuchFieldException e) {
                    // A missing or inaccessible field only prints the stack trace, leaving the
                    // current child manager in place.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                retainedChildFragmentManager = getChildFragmentManager();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Finishes the host activity when ApplicationDelegate is not initialized; the isFinishing
        // check skips an activity already finishing.
        if (!ApplicationDelegate.isInitialized()
                && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           @NonNull final String[] permissions,
                                           @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs after super so the helper sees every result delivered here.
        mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
