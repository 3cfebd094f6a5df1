package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.DateFormatUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

import java.util.ArrayList;

/**
 * Who has read a message ("BinderFeedVO" argument): the other members whose last visit to the
 * conversation came after it, with the time of that visit.
 */
public class ReadReceiptsDetailFragment extends MXFragment implements SimpleBarConfigurationFactory,
        View.OnClickListener {

    @Override
    protected void onCreateView(@Nullable Bundle savedInstanceState) {
        ListView list = new ListView(getContext());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1,
                new ArrayList<String>());
        list.setAdapter(adapter);
        setContentView(list);
        BinderFeedVO vo = getArguments() != null
                ? (BinderFeedVO) Parcels.unwrap(getArguments().getParcelable("BinderFeedVO")) : null;
        if (vo == null) {
            return;
        }
        BinderFeed feed = vo.toBinderFeed();
        for (BinderMember m : feed.getBinderObject().getMembers()) {
            if (!m.isMyself() && m.getAccessedTime() >= feed.getTimestamp()) {
                adapter.add(m.getName() + "  " + DateFormatUtil.formatTime(m.getAccessedTime()));
            }
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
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
