/*
 * Builds a bare ListView in code, unwraps the UserBinderVO argument with Parceler, and asks a
 * BinderInteractor for the conversation's members. The callback keeps only members whose status is
 * STATUS_INVITED and shows their names. The action bar gets a title and a Close button, and
 * onClick tears down the adaptive UI when that button is pressed. onDestroyView cleans up the
 * interactor and drops the adapter, which the callback checks before touching it.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the people invited to the conversation ("UserBinderVO" argument) who have not joined yet.
 */
public class MemberRequestsFragment extends MXFragment implements SimpleBarConfigurationFactory, View.OnClickListener {
    private static final String TAG = "MemberRequestsFragment";

    private BinderInteractor interactor;
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreateView(@Nullable Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        setContentView(list);
        UserBinderVO vo = getArguments() != null
                ? (UserBinderVO) Parcels.unwrap(getArguments().getParcelable("UserBinderVO")) : null;
        // Without the argument the list stays empty and no interactor is made, so onDestroyView
        // has nothing to clean up.
        if (vo == null) {
            return;
        }
        interactor = new BinderInteractorImpl();
        interactor.load(vo.toUserBinder(), null);
        interactor.retrieveMembers(true, new Interactor.Callback<List<BinderMember>>() {
            @Override
            public void onCompleted(List<BinderMember> members) {
                // onDestroyView sets adapter to null, so an answer arriving after that returns
                // here instead of filling a discarded list.
                if (adapter == null) {
                    return;
                }
                // Clearing first means a repeated answer replaces the names rather than appending
                // them; names keep the order in which members arrive.
                adapter.clear();
                for (BinderMember m : members) {
                    if (m.getStatus() == BinderMember.STATUS_INVITED) {
                        adapter.add(m.getName());
                    }
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On error the failure only goes to the log, and the list keeps whatever it
                // showed.
                Log.e(TAG, "retrieveMembers: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        // Dropping the adapter is what makes the callback's null check stop late answers.
        adapter = null;
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Pending_Invites);
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View view) {
        // Only the bar's right text button, the Close set in getBarConfiguration, closes the
        // screen.
        if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
