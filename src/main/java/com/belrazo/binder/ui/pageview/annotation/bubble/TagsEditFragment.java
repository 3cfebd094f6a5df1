/*
 * Lets the user pick a bubble tag shape and side, then enter text or record voice, and returns the
 * result as a BubbleTagData extra on the hosting activity. onCreate reads the mode, shape index,
 * side and text or audio path from the arguments. onViewCreated builds a ViewPager of five shape
 * pages and restores that state. Each page is an MXBubbleTypeFragment whose image is looked up in
 * the resource tables by side row and shape column. Switching side rewrites every page item and
 * makes the adapter rebuild the pages whose side changed, and saving reads the shape from
 * whichever page is primary.
 */
package com.belrazo.binder.ui.pageview.annotation.bubble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.widget.OutlinedEditText;
import com.belrazo.binder.ui.pageview.annotation.widget.TextStyleSelectView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class TagsEditFragment extends AbsVoiceEditFragment implements View.OnClickListener {

    private static final String TAG = TagsEditFragment.class.getSimpleName();
    /**
     * Indexed as [row][shape]. Row 0 holds the unflipped (left) drawings and row 1 the flipped
     * (right) ones. The five columns line up with the shape indices 0 to 4 that onViewCreated puts
     * in the pager, so both rows must keep that length and order.
     */
    public static final int[][] VOICE_TAG_RES_ARRAY =
            new int[][] {
                new int[] {
                    R.drawable.voice_tag_voice,
                    R.drawable.good_tag_voice,
                    R.drawable.warning_tag_voice,
                    R.drawable.question_tag_voice,
                    R.drawable.like_tag_voice,
                },
                new int[] {
                    R.drawable.voice_tag_voice_right,
                    R.drawable.good_tag_voice_right,
                    R.drawable.warning_tag_voice_right,
                    R.drawable.question_tag_voice_right,
                    R.drawable.like_tag_voice_right,
                },
            };

    /**
     * Same layout as the voice table, used when the tag holds text; saveResult and setBubbleImage
     * choose between the two tables by the voice flag.
     */
    public static final int[][] TEXT_TAG_RES_ARRAY =
            new int[][] {
                new int[] {
                    R.drawable.text_tag_text,
                    R.drawable.good_tag_text,
                    R.drawable.warning_tag_text,
                    R.drawable.question_tag_text,
                    R.drawable.like_tag_text,
                },
                new int[] {
                    R.drawable.text_tag_text_right,
                    R.drawable.good_tag_text_right,
                    R.drawable.warning_tag_text_right,
                    R.drawable.question_tag_text_right,
                    R.drawable.like_tag_text_right,
                },
            };

    private ViewPager pager;
    private BubbleTypesPagerAdapter pagerAdapter;

    /**
     * Set once from the arguments in onCreate. It decides visibility, the title, which resource
     * table is read, and whether a recording is required to save.
     */
    private boolean isVoice = false;

    private View rootView;
    private ResizeLinearLayout rootLayout;
    private ImageButton leftButton, rightButton;

    /**
     * Shape index from the arguments, used only to choose the pager's starting page; the saved
     * index comes from the primary page instead.
     */
    private int resIndex = 0;
    /**
     * True means the right-side, row 1 images. It is set from the arguments and then kept in step
     * by setBubblesLeft.
     */
    private boolean isFlip = false;
    private FrameLayout bubbleTypesContainer;
    /**
     * Holds the incoming text from onCreate until onViewCreated, because the edit field does not
     * exist before the view is inflated.
     */
    private String pendingText;

    public TagsEditFragment() {}

    /**
     * Discards the edit: no result is set here before the activity finishes, and the audio player
     * is released.
     */
    private void cancelEdit() {
        dismiss();
        releaseAudioPlayer();
    }

    /**
     * Marks the right button selected and the left one not, then moves every page to the left
     * side, which clears isFlip.
     */
    private void selectLeftMode() {
        leftButton.setSelected(false);
        rightButton.setSelected(true);
        setBubblesLeft(true);
    }

    /**
     * Mirror of selectLeftMode: every page moves to the right side and isFlip is set, so shown and
     * saved images come from row 1.
     */
    private void selectRightMode() {
        leftButton.setSelected(true);
        rightButton.setSelected(false);
        setBubblesLeft(false);
    }

    private void saveResult() {
        // A voice tag with no recorded file is not saved; the screen stays open and nothing is
        // returned.
        if (isVoice && mAudioFilePath == null) {
            Log.w(TAG, "onTextEditDone, don't have voice");
            return;
        }
        releaseAudioPlayer();

        BubbleTagData bubbleTagData = new BubbleTagData(false);
        // The shape is read from the page the pager currently shows, so a swipe after opening
        // changes the saved index. This relies on the pager having already reported a primary item
        // through setPrimaryItem. Example: page 3 with isFlip true gives TEXT_TAG_RES_ARRAY[1][3]
        // for a text tag.
        int index = ((MXBubbleTypeFragment) pagerAdapter.getPrimaryItem()).getTypeIndex();
        bubbleTagData.mIsFlip = isFlip;
        bubbleTagData.mIsVoice = isVoice;
        bubbleTagData.mResIndex = index;
        // font styles
        bubbleTagData.mIsFontBold = mBubbleTagData.mIsFontBold;
        bubbleTagData.mIsFontItalic = mBubbleTagData.mIsFontItalic;
        bubbleTagData.mFontSize = mBubbleTagData.mFontSize;
        bubbleTagData.mFontColor = mBubbleTagData.mFontColor;
        bubbleTagData.mOutlineColor = mBubbleTagData.mOutlineColor;
        bubbleTagData.mFontName = mBubbleTagData.mFontName;
        bubbleTagData.mAlign = mBubbleTagData.mAlign;

        // Text tags carry the edited string and a text drawing, while voice tags carry the audio
        // path and a voice drawing, so only one of the two is set in a result.
        if (!isVoice) {
            bubbleTagData.mTextString = mEdtText.getText().toString();
            bubbleTagData.mResId = TEXT_TAG_RES_ARRAY[isFlip ? 1 : 0][index];
        } else {
            bubbleTagData.mResId = VOICE_TAG_RES_ARRAY[isFlip ? 1 : 0][index];

            bubbleTagData.mVoicePath = mAudioFilePath;
        }

        // The result uses the same "BubbleTagData" key that onCreate reads, so a returned result
        // can be passed back in to edit it again.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("BubbleTagData", bubbleTagData);
        getActivity().setResult(Activity.RESULT_OK, resultIntent);

        dismiss();
    }

    /**
     * Closes the hosting activity; both save and cancel end here.
     */
    protected void dismiss() {
        getActivity().finish();
    }

    @Override
    protected int getTitle() {
        return !isVoice ? R.string.Text_Tag : R.string.Voice_Tag;
    }

    @Override
    public void onClick(View v) {
        // The two text buttons cancel or save, and the two image buttons choose the bubble side.
        int id = v.getId();
        if (id == R.id.btn_left_text) {
            cancelEdit();
        } else if (id == R.id.btn_right_text) {
            saveResult();
        } else if (id == R.id.btn_left) {
            selectLeftMode();
        } else if (id == R.id.btn_right) {
            selectRightMode();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay: text mode, shape 0, left side.
        if (getArguments() != null) {
            BubbleTagData tagData = getArguments().getParcelable("BubbleTagData");
            mBubbleTagData = tagData;
            isVoice = tagData.mIsVoice;
            resIndex = tagData.mResIndex;
            isFlip = tagData.mIsFlip;
            // Only the field for the current mode is taken; the other is ignored.
            if (isVoice) {
                mAudioFilePath = tagData.mVoicePath;
            } else {
                pendingText = tagData.mTextString;
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tag_edit, container, false);

        rootLayout = (ResizeLinearLayout) rootView.findViewById(R.id.rll_root);
        if (rootLayout != null) {
            rootLayout.setOnResizeListener(this);
        }

        bubbleTypesContainer = (FrameLayout) rootView.findViewById(R.id.fl_bubble_types);

        mAudioRecPanel = (AudioRecorderPanel) rootView.findViewById(R.id.audio_rec_panel);

        if (mAudioRecPanel != null) {
            mAudioRecPanel.setOnEventListener(this);
            // The recorder panel shows only in voice mode, and the text field is hidden in voice
            // mode, so one input type is visible at a time.
            mAudioRecPanel.setVisibility(isVoice ? View.VISIBLE : View.GONE);
        }

        pager = (ViewPager) rootView.findViewById(R.id.pager);

        mEdtText = (OutlinedEditText) rootView.findViewById(R.id.edt_tag_text);
        if (mEdtText != null && isVoice) {
            mEdtText.setVisibility(View.GONE);
        }

        mTextPanel = (TextStyleSelectView) rootView.findViewById(R.id.textPanel);
        mTextPanel.setListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onKeyBoardHidden() {
        // With the keyboard hidden, the shape pager returns and the text style panel hides;
        // onKeyboardShown does the reverse, so the two never share the space.
        mTextPanel.setVisibility(View.GONE);
        if (bubbleTypesContainer != null) {
            bubbleTypesContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onKeyboardShown() {
        mTextPanel.setVisibility(View.VISIBLE);
        if (bubbleTypesContainer != null) {
            bubbleTypesContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mEdtText != null) {
            mEdtText.requestFocus();
            // The Handler is created on the thread running onResume, which is the main thread, and
            // the keyboard is requested after a 500 ms delay. The fragment may be detached by
            // then, hence the null activity check.
            Handler handler = new Handler();
            handler.postDelayed(
                    new Runnable() {
                        public void run() {
                            Activity activity = getActivity();
                            if (activity == null) {
                                return;
                            }
                            InputMethodManager imm =
                                    (InputMethodManager)
                                            activity
                                                    .getSystemService(
                                                            Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(mEdtText, 0);
                        }
                    },
                    500);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        leftButton = (ImageButton) view.findViewById(R.id.btn_left);
        if (leftButton != null) {
            leftButton.setOnClickListener(this);
            // Left starts selected, but the selectLeftMode or selectRightMode call below sets both
            // buttons again.
            leftButton.setSelected(true);
        }

        rightButton = (ImageButton) view.findViewById(R.id.btn_right);
        if (rightButton != null) {
            rightButton.setOnClickListener(this);
        }

        // One page per shape, with typeIndex equal to its list position; getItemPosition depends
        // on that match. The isLeft value here is replaced right away by setBubblesLeft.
        List<BubbleTypeItem> items = new ArrayList<BubbleTypeItem>();
        items.add(new BubbleTypeItem(0, false));
        items.add(new BubbleTypeItem(1, false));
        items.add(new BubbleTypeItem(2, false));
        items.add(new BubbleTypeItem(3, false));
        items.add(new BubbleTypeItem(4, false));

        pagerAdapter = new BubbleTypesPagerAdapter(getFragmentManager());
        // Items must be on the adapter before a side is selected, since setBubblesLeft does
        // nothing while the item list is null.
        pagerAdapter.setItems(items);
        pager.setAdapter(pagerAdapter);
        // Opens on the shape that came with the arguments; for example, resIndex 2 starts on the
        // third page.
        pager.setCurrentItem(resIndex);

        if (isFlip) {
            selectRightMode();
        } else {
            selectLeftMode();
        }

        // Voice mode restores the recorder state for the path from onCreate, and text mode fills
        // the field with the pending text.
        if (isVoice) {
            initAudioStatus();
        } else {
            // init text
            if (pendingText != null) {
                mEdtText.setText(pendingText);
            }
        }
        refreshUI();
    }

    /**
     * One pager page: a shape column and a side. The side is mutable so setBubblesLeft can change
     * all pages in place.
     */
    private class BubbleTypeItem {
        public int typeIndex;
        public boolean isLeft;

        public BubbleTypeItem(int typeIndex, boolean isLeft) {
            this.typeIndex = typeIndex;
            this.isLeft = isLeft;
        }
    }

    /**
     * Sets the side on every item, then notifyDataSetChanged makes the pager call getItemPosition
     * for each live page. Pages whose side no longer matches get POSITION_NONE and are rebuilt by
     * getItem with the new side.
     */
    private void setBubblesLeft(boolean isLeft) {
        if (pagerAdapter.getItems() == null) return;

        isFlip = !isLeft;
        for (BubbleTypeItem item : pagerAdapter.getItems()) {
            item.isLeft = isLeft;
        }
        pagerAdapter.updateItems();
    }

    /**
     * Static with an empty constructor so the fragment manager can recreate it; all its state
     * comes from the arguments bundle written by newFragment.
     */
    public static class MXBubbleTypeFragment extends Fragment {
        private boolean isLeft;
        private int typeIndex;
        private boolean isVoice;

        private ImageView imageView = null;

        public MXBubbleTypeFragment() {}

        /**
         * Without arguments the fields keep their defaults: shape 0, isLeft false (the row 1
         * images) and text mode.
         */
        private void readArguments() {
            Bundle arguments = getArguments();
            if (arguments == null) {
                return;
            }

            typeIndex = arguments.getInt("BUBBLE_TYPE_INDEX");
            isLeft = arguments.getBoolean("BUBBLE_TYPE_IS_LEFT");
            isVoice = arguments.getBoolean("FRAGMENT_TYPE");
        }

        public int getTypeIndex() {
            return typeIndex;
        }

        public boolean isLeft() {
            return isLeft;
        }

        @Override
        public View onCreateView(
                LayoutInflater inflater,
                ViewGroup container,
                Bundle savedInstanceState) {

            imageView = new ImageView(getActivity());

            return imageView;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            if (imageView != null) {
                // Arguments are read here rather than in onCreate, just before the image is set.
                readArguments();
                setBubbleImage(typeIndex, isLeft);
            }
        }

        private void setBubbleImage(int typeIndex, boolean isLeft) {
            // Left maps to row 0 and right to row 1. Example: typeIndex 4, isLeft false, text mode
            // gives TEXT_TAG_RES_ARRAY[1][4]; the voice lookup is done first and replaced for
            // text.
            int isFlip = !isLeft ? 1 : 0;
            int id = VOICE_TAG_RES_ARRAY[isFlip][typeIndex];
            if (!isVoice) {
                id = TEXT_TAG_RES_ARRAY[isFlip][typeIndex];
            }

            imageView.setImageResource(id);
        }
    }

    /**
     * Non-static, so getItem reads the enclosing fragment's isVoice for every page it builds.
     */
    public class BubbleTypesPagerAdapter extends FragmentStatePagerAdapter {

        List<BubbleTypeItem> items = null;
        Fragment primaryFragment;

        public BubbleTypesPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Zero pages until setItems is called.
            return items == null ? 0 : items.size();
        }

        @Override
        public Fragment getItem(int position) {
            BubbleTypeItem item = items.get(position);
            // Builds a fresh page from the item's current side each time the pager needs one,
            // which is how side changes reach the screen.
            return newFragment(item.typeIndex, item.isLeft, isVoice);
        }

        @Override
        public int getItemPosition(Object object) {
            // The page's shape index is used as a list position. POSITION_NONE drops and rebuilds
            // a page, and POSITION_UNCHANGED keeps it.
            if (items == null) return POSITION_NONE;

            MXBubbleTypeFragment fragment = (MXBubbleTypeFragment) object;
            BubbleTypeItem item = items.get(fragment.getTypeIndex());

            if (fragment.isLeft() != item.isLeft) {
                return POSITION_NONE;
            }

            return POSITION_UNCHANGED;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // Tracks the page being shown so saveResult can read its shape index.
            primaryFragment = (Fragment) object;
        }

        public List<BubbleTypeItem> getItems() {
            return items;
        }

        /**
         * The argument keys must match those read in readArguments.
         */
        public MXBubbleTypeFragment newFragment(int typeIndex, boolean isLeft, boolean isVoice) {
            Log.d(TAG, "newInstance mIndex=" + typeIndex + " mIsLeft=" + isLeft);
            MXBubbleTypeFragment fragment = new MXBubbleTypeFragment();

            Bundle args = new Bundle();
            args.putBoolean("BUBBLE_TYPE_IS_LEFT", isLeft);
            args.putInt("BUBBLE_TYPE_INDEX", typeIndex);
            args.putBoolean("FRAGMENT_TYPE", isVoice);

            fragment.setArguments(args);

            return fragment;
        }

        public Fragment getPrimaryItem() {
            return primaryFragment;
        }

        public void setItems(List<BubbleTypeItem> items) {
            this.items = items;
        }

        public void updateItems() {
            notifyDataSetChanged();
        }
    }
}
