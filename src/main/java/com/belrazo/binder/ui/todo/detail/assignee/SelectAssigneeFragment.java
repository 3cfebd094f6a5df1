/*
 * Assignee picker that hands the choice back to whoever opened it as an activity result instead of
 * assigning anything itself. Close ends it with RESULT_CANCELED and no data. Picking a binder or
 * team member ends it with RESULT_OK and a parcel under "vo", and picking "No one" ends it with
 * RESULT_OK and no data.
 */
package com.belrazo.binder.ui.todo.detail.assignee;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.TeamMemberVO;
import com.belrazo.sdk.R;

import org.parceler.Parcels;

public class SelectAssigneeFragment extends AbsAssigneeListFragment {

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_CANCELED, null);
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long itemId) {
        // The header row's item is null, which the last branch treats as "No one".
        UserObject object = (UserObject) listView.getAdapter().getItem(position);

        if (object instanceof BinderMember) {
            boolean isViewer = isViewer((BinderMember) object);
            boolean isDisabled = isDisabled((BinderMember) object);
            // Viewers and disabled members ignore the click and the picker stays open.
            if (isViewer || isDisabled) {
                return;
            }

            Intent data = new Intent();
            BinderMemberVO memberVO = new BinderMemberVO();
            memberVO.copyFrom((BinderMember) object);
            data.putExtra("vo", Parcels.wrap(memberVO));
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
        } else if (object instanceof TeamMember) {
            Intent data = new Intent();
            TeamMemberVO memberVO = new TeamMemberVO();
            memberVO.copyFrom((TeamMember) object);
            data.putExtra("vo", Parcels.wrap(memberVO));
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, data);
        } else if (object == null) {
            // RESULT_OK with no intent tells "No one" apart from Close, which sends
            // RESULT_CANCELED; any other user type, such as a group member, is ignored.
            UIDevice.destroyAdaptiveUI(getActivity(), Activity.RESULT_OK, null);
        }
    }
}
