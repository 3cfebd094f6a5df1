/*
 * Builds a plain vertical RecyclerView in code, reads the message from the fragment's arguments
 * and fills the adapter with one ReadStatus for each other member of the message's binder. A
 * member counts as having read the message when their accessed time is at or after the message's
 * timestamp; otherwise the status carries 0. The action bar shows a Close button, and onClick
 * handles the right text button.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * Who has read a message ("BinderFeedVO" argument): the other members whose last visit to the
 * conversation came after it, with the time of that visit, and below them those who have not (ReadReciptsAdapter).
 */
public class ReadReceiptsDetailFragment extends MXFragment implements SimpleBarConfigurationFactory,
        View.OnClickListener {

    @Override
    protected void onCreateView(@Nullable Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        ReadReciptsAdapter adapter = new ReadReciptsAdapter(getContext());
        list.setAdapter(adapter);
        setContentView(list);
        // Without arguments vo is null and the screen stays an empty list, because the adapter is
        // already attached.
        BinderFeedVO vo = getArguments() != null
                ? (BinderFeedVO) Parcels.unwrap(getArguments().getParcelable("BinderFeedVO")) : null;
        if (vo == null) {
            return;
        }
        BinderFeed feed = vo.toBinderFeed();
        List<BinderInteractor.ReadStatus> statuses = new ArrayList<>();
        for (BinderMember m : feed.getBinderObject().getMembers()) {
            if (!m.isMyself()) {
                // The access time is kept only if it is not before the message. With a message
                // timestamp of 1000, an access at 1200 gives 1200 and one at 900 gives 0; equal
                // times count as read.
                statuses.add(new BinderInteractor.ReadStatus(m,
                        m.getAccessedTime() >= feed.getTimestamp() ? m.getAccessedTime() : 0, true));
            }
        }
        adapter.setReadStatuses(statuses);
        adapter.changeDataSet();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
        // The flag is not read, so the bar is the same for either value.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                actionBar.setTitle(R.string.Read_by);
                actionBar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }
}
