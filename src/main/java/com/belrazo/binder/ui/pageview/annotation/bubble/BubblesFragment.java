/*
 * Shows a picker of five text tags, five voice tags and six speech bubbles. onClick maps each
 * button to a drawable from TagsEditFragment's or BubblesEditFragment's arrays, together with its
 * column index. onSelected writes these into the BubbleTagData received in the arguments. It then
 * opens the matching edit fragment in a container activity with FLAG_ACTIVITY_FORWARD_RESULT and
 * finishes this activity. The action bar's right button, labelled Cancel, only finishes.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

public class BubblesFragment extends Fragment implements View.OnClickListener,
        SimpleBarConfigurationFactory {

    /**
     * Parsed in onCreate and changed in place by onSelected before being handed to the edit
     * screen.
     */
    private BubbleTagData tagData;

    private View contentView;

    protected void dismiss() {
        getActivity().finish();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTablet) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView view) {
                BubblesFragment.this.setActionBar(view);
            }
        };
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        getTargetRequestCode();
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_right_text) {
            dismiss();
        } else if (v.getId() == R.id.imgb_text_tag_text) {
            onSelected(false, false, TagsEditFragment.TEXT_TAG_RES_ARRAY[0][0], 0, TagsEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_good_tag_text) {
            onSelected(false, false, TagsEditFragment.TEXT_TAG_RES_ARRAY[0][1], 1, TagsEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_warning_tag_text) {
            onSelected(false, false, TagsEditFragment.TEXT_TAG_RES_ARRAY[0][2], 2, TagsEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_question_tag_text) {
            onSelected(false, false, TagsEditFragment.TEXT_TAG_RES_ARRAY[0][3], 3, TagsEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_like_tag_text) {
            onSelected(false, false, TagsEditFragment.TEXT_TAG_RES_ARRAY[0][4], 4, TagsEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_voice_tag_voice) {
            onSelected(false, true, TagsEditFragment.VOICE_TAG_RES_ARRAY[0][0], 0, TagsEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_good_tag_voice) {
            onSelected(false, true, TagsEditFragment.VOICE_TAG_RES_ARRAY[0][1], 1, TagsEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_warning_tag_voice) {
            onSelected(false, true, TagsEditFragment.VOICE_TAG_RES_ARRAY[0][2], 2, TagsEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_questions_tag_voice) {
            onSelected(false, true, TagsEditFragment.VOICE_TAG_RES_ARRAY[0][3], 3, TagsEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_like_tag_voice) {
            onSelected(false, true, TagsEditFragment.VOICE_TAG_RES_ARRAY[0][4], 4, TagsEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_bubble1) {
            onSelected(true, false, BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY[0][0],
                    0, BubblesEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_bubble2) {
            onSelected(true, false, BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY[0][1],
                    1, BubblesEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_bubble3) {
            onSelected(true, false, BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY[0][2],
                    2, BubblesEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_bubble4) {
            onSelected(true, false, BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY[0][3],
                    3, BubblesEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_bubble5) {
            onSelected(true, false, BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY[0][4],
                    4, BubblesEditFragment.class.getName());

        } else if (v.getId() == R.id.imgb_bubble6) {
            onSelected(true, false, BubblesEditFragment.VOICE_BUBBLE_IMAGE_ARRAY[0][5],
                    5, BubblesEditFragment.class.getName());
        }
        // Reached after every click, whichever branch ran, including clicks whose id matches none
        // of the branches.
        dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the same "BubbleTagData" key that onSelected writes and the edit fragments read.
        tagData = getArguments().getParcelable("BubbleTagData");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_bubble, container, false);

        // All sixteen buttons route to onClick. Their lookups are not null-checked, so the layout
        // must contain every one of these ids.
        contentView.findViewById(R.id.imgb_text_tag_text).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_good_tag_text).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_warning_tag_text).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_question_tag_text).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_like_tag_text).setOnClickListener(this);

        contentView.findViewById(R.id.imgb_voice_tag_voice).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_good_tag_voice).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_warning_tag_voice).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_questions_tag_voice).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_like_tag_voice).setOnClickListener(this);

        contentView.findViewById(R.id.imgb_bubble1).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_bubble2).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_bubble3).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_bubble4).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_bubble5).setOnClickListener(this);
        contentView.findViewById(R.id.imgb_bubble6).setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Stores the voice flag, the drawable and its column index on tagData, bundles it under
     * "BubbleTagData" and shows the named fragment class in the container activity.
     * FLAG_ACTIVITY_FORWARD_RESULT passes the result that the edit screen sets to whoever started
     * this activity.
     */
    protected void onSelected(boolean isBubble, boolean isVoice, int id, int index, String fragmentString) {
        tagData.mIsVoice = isVoice;
        tagData.mResId = id;
        tagData.mResIndex = index;
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", tagData);
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(Navigator.ACTIVITY_CONTAINER),
                fragmentString, args, fragmentString,
                false, Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // Finishing here leaves the edit screen in this activity's place, so its forwarded result
        // reaches the original caller.
        getActivity().finish();
    }

    /**
     * Sets the Bubbles and Tags title, shows Cancel as the right button and hides the left button.
     */
    protected void setActionBar(ActionBarView view) {
        view.setTitle(R.string.Bubbles_and_Tags);
        view.showRightButtonAsNormal(R.string.Cancel);
        view.hideLeftButton();
    }
}
