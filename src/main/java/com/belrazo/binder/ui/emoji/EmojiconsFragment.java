/*
 * Builds a paged emoji keyboard. onCreateView asks buildPages for each of five categories, joins
 * all the grid pages into one ViewPager adapter, and records in mTabsIndex the first page of each
 * category. Tab clicks jump to those starts, and onPageSelected maps a page back to its category
 * to highlight one tab. The inner adapter uses the same boundaries to give the page indicator a
 * per-category page count and offset. Static helpers insert an emoji into an EditText or send it a
 * delete key, and RepeatListener keeps firing a click while a view is held down.
 */
package com.belrazo.binder.ui.emoji;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.ui.widget.CustomViewPager;
import com.belrazo.binder.ui.widget.EmojIconPageIndicator;
import com.belrazo.binder.ui.widget.EmojIconPagerAdapter;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Emojicon fragment
 */
public class EmojiconsFragment extends Fragment implements ViewPager.OnPageChangeListener, EmojiconRecents {

	public static final int EMOJI_NUM_PER_PAGE = 32;
    /**
     * Maximum emojicons per grid page, used by buildPages to split each category.
     */
    public static final int VALID_EMOJI_NUM = 32;
	private View[] tabViews;
	private CustomViewPager emojisPager;
	private OnEmojiconBackspaceClickedListener backspaceListener;
	private PagerAdapter pagerAdapter;
    private EmojIconPageIndicator pageIndicator;
	/**
	 * Starts at -1 so no tab is treated as selected and the first onPageSelected call highlights a
	 * tab.
	 */
	private int currentTab = -1;
	/**
	 * Page counts per category, filled in onCreateView; a category with no emojicons keeps 0.
	 */
	private int peoplePageCount = 0;
	private int naturePageCount = 0;
	private int objectsPageCount = 0;
	private int carsPageCount = 0;
	private int punctuationPageCount = 0;
	/**
	 * First page of each category in the combined pager, e.g. page counts 3, 2, 4, 1, 2 give {0,
	 * 3, 5, 9, 10}.
	 */
	protected int[] mTabsIndex = new int[5];

	public static void backspace(EditText editText) {
		// Dispatches a single key-down DEL event with zero times and no repeat, so the EditText
		// handles it as one soft-keyboard delete press.
		KeyEvent event = new KeyEvent(0, 0, 0, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
				KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
		editText.dispatchKeyEvent(event);
	}

	public static void input(EditText editText, Emojicon emojicon) {
		if (emojicon == null || editText == null) {
			return;
		}
		// The start is negative when the field has no selection; the emoji is then appended at the
		// end.
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0) {
			editText.append(emojicon.getEmoji());
		} else {
			// The selection ends can be reversed after a backward drag, so min/max orders them,
			// e.g. start 5 and end 2 replace the range [2, 5) with the emoji.
			editText.getText().replace(Math.min(start, end), Math.max(start, end),
                    emojicon.getEmoji(), 0, emojicon.getEmoji().length());
		}
	}

	public static EmojiconsFragment newInstance() {
		EmojiconsFragment emojiPagerIndicatorFragment = new EmojiconsFragment();
		Bundle args = new Bundle();
		emojiPagerIndicatorFragment.setArguments(args);
		return emojiPagerIndicatorFragment;
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);
		// The host activity is checked before the parent fragment; if neither implements the
		// listener it stays null and backspace clicks do nothing.
		if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
			backspaceListener = (OnEmojiconBackspaceClickedListener) getActivity();
		} else if (getParentFragment() instanceof OnEmojiconBackspaceClickedListener) {
			backspaceListener = (OnEmojiconBackspaceClickedListener) getParentFragment();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.emojicons, container, false);
        emojisPager = (CustomViewPager) rootView.findViewById(R.id.emojis_pager);
        emojisPager.addOnPageChangeListener(this);
        emojisPager.setAutoAdjust(true);
        pageIndicator = (EmojIconPageIndicator) rootView.findViewById(R.id.pagerIndicator);
		// Pages are appended in category order people, nature, objects, cars, punctuation; this
		// order must match the tabs and the mTabsIndex boundaries.
		List<EmojiconGridFragment> fl = new ArrayList<EmojiconGridFragment>();
		// add people
		List<EmojiconGridFragment> fragmentList = buildPages(1);
		if (fragmentList != null) {
			peoplePageCount = fragmentList.size();
			fl.addAll(fragmentList);
		}
		// add nature
		fragmentList = buildPages(2);
		if (fragmentList != null) {
			naturePageCount = fragmentList.size();
			fl.addAll(fragmentList);
		}
		// add objects
		fragmentList = buildPages(3);
		if (fragmentList != null) {
			objectsPageCount = fragmentList.size();
			fl.addAll(fragmentList);
		}
		// add cars
		fragmentList = buildPages(4);
		if (fragmentList != null) {
			carsPageCount = fragmentList.size();
			fl.addAll(fragmentList);
		}
		// add punctuation
		fragmentList = buildPages(5);
		if (fragmentList != null) {
			punctuationPageCount = fragmentList.size();
			fl.addAll(fragmentList);
		}

		pagerAdapter = new EmojiconPagerAdapter(getChildFragmentManager(), fl);
		emojisPager.setAdapter(pagerAdapter);
        // Each tab start is the previous start plus the page count of the category before it, so
        // the counts must all be known before this point.
        tabViews = new View[5];
		tabViews[0] = rootView.findViewById(R.id.emojis_tab_1_people);
		mTabsIndex[0] = 0;
		tabViews[1] = rootView.findViewById(R.id.emojis_tab_2_nature);
		mTabsIndex[1] = peoplePageCount;
		tabViews[2] = rootView.findViewById(R.id.emojis_tab_3_objects);
		mTabsIndex[2] = mTabsIndex[1] + naturePageCount;
		tabViews[3] = rootView.findViewById(R.id.emojis_tab_4_cars);
		mTabsIndex[3] = mTabsIndex[2] + objectsPageCount;
		tabViews[4] = rootView.findViewById(R.id.emojis_tab_5_punctuation);
		mTabsIndex[4] = mTabsIndex[3] + carsPageCount;
		for (int i = 0; i < tabViews.length; i++) {
			// Copied to a final local so each anonymous listener keeps its own tab index.
			final int index = i;
			tabViews[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					emojisPager.setCurrentItem(mTabsIndex[index]);
				}
			});
		}

		// The backspace view is optional in the layout, so it is null-checked.
		View backSpace = rootView.findViewById(R.id.emojis_tab_6_backspace);
		if (backSpace != null) {
			backSpace.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (backspaceListener != null) {
						backspaceListener.onEmojiconBackspaceClicked(view);
					}
				}
			});
		}
        pageIndicator.setViewPager(emojisPager);
		// Highlights the tab for the first page directly; because currentTab is -1, the call is
		// not skipped.
		onPageSelected(0);
		return rootView;
	}

	@Override
	public void onDestroy() {
		if(emojisPager!=null){
			emojisPager.removeOnPageChangeListener(this);
		}
		super.onDestroy();
	}

	@Override
	public void onDetach() {
		// Cleared so a backspace click after detaching does not reach the old host.
		backspaceListener = null;
		super.onDetach();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		if(currentTab == position)
			return;
		// The ranges are half-open, so a category with no pages has equal bounds and never
		// matches; anything at or past mTabsIndex[4] falls to punctuation. With starts {0, 3, 5,
		// 9, 10}, position 6 gives category 2.
		int category = -1;
		if (position >= mTabsIndex[0]
				&& position < mTabsIndex[1]) {
			category = 0;
		} else if (position >= mTabsIndex[1]
				&& position < mTabsIndex[2]) {
			category = 1;
		} else if (position >= mTabsIndex[2]
				&& position < mTabsIndex[3]) {
			category = 2;
		} else if (position >= mTabsIndex[3]
				&& position < mTabsIndex[4]) {
			category = 3;
		} else {
			category = 4;
		}
		if (category == 0 || category == 1 || category == 2 || category == 3 || category == 4)  {
			// The previous tab is deselected only when one was set, which skips the initial -1.
			if (currentTab >= 0 && currentTab < tabViews.length) {
				tabViews[currentTab].setSelected(false);
			}
			tabViews[category].setSelected(true);
			currentTab = category;
		}
	}

    @Override
    public void onPageScrollStateChanged(int state) {

    }

	/**
	 * Recents are not recorded; the method does nothing.
	 */
	@Override
	public void addRecentEmoji(Context context, Emojicon emojicon) {
    }

	/**
	 * Fires the click listener once on touch down and then repeatedly while the view is held.
	 */
	public static class RepeatListener implements View.OnTouchListener {

		/**
		 * The no-argument Handler runs on the looper of the thread that creates the listener.
		 */
		private Handler handler = new Handler();

		private int initialDelay;
		private final int repeatInterval;
		private final View.OnClickListener clickListener;
		private View touchedView;
		/**
		 * Each run reposts itself with the touched view as token before firing the click, so
		 * clicks repeat every repeatInterval until that token is removed.
		 */
		private Runnable repeatRunnable = new Runnable() {

			@Override
			public void run() {
				if (touchedView == null) {
					return;
				}
				// Clears any pending post for this token so only one repeat is ever queued.
				handler.removeCallbacksAndMessages(touchedView);
				handler.postAtTime(this, touchedView, SystemClock.uptimeMillis()
						+ repeatInterval);
				clickListener.onClick(touchedView);
			}
		};

		public RepeatListener(int delayMillis, int intervalMillis, View.OnClickListener listener) {
			if (listener == null) {
				throw new IllegalArgumentException("null runnable");
			}
			if (delayMillis < 0 || intervalMillis < 0) {
				throw new IllegalArgumentException("negative interval");
			}
			initialDelay = delayMillis;
			repeatInterval = intervalMillis;
			clickListener = listener;
		}

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			switch (motionEvent.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The view serves as the post token so the up, cancel and outside handling can
					// remove exactly these posts.
					touchedView = view;
					handler.removeCallbacks(repeatRunnable);
					handler.postAtTime(repeatRunnable, touchedView, SystemClock.uptimeMillis()
							+ initialDelay);
					// The first click fires at once on touch down; repeats begin only after
					// initialDelay.
					clickListener.onClick(view);
					return true;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					// After this, touchedView is null, so a run that slips through returns without
					// clicking.
					handler.removeCallbacksAndMessages(touchedView);
					touchedView = null;
					return true;
				default:
					break;
			}
			// Other actions, such as moves, are not consumed.
			return false;
		}
	}

	private class EmojiconPagerAdapter extends FragmentStatePagerAdapter implements EmojIconPagerAdapter {

		/**
		 * All pages are created up front in onCreateView; the adapter only returns them by
		 * position.
		 */
		private List<EmojiconGridFragment> pages;

		public EmojiconPagerAdapter(FragmentManager fm, List<EmojiconGridFragment> pages) {
			super(fm);
			this.pages = pages;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public Fragment getItem(int position) {
			return pages.get(position);
		}

        @Override
        public int getIconResId(int index) {
            // Every indicator dot uses the same selector drawable.
            return R.drawable.selector_emoji_icon_indicator;
        }

        @Override
        public int getIndicatorCount(int position) {
            // Uses the same ranges as onPageSelected. With counts 3, 2, 4, 1, 2, position 6 lies
            // in [5, 9) and gives 4, the objects page count.
            int count = 0;
            if (position >= mTabsIndex[0]
                    && position < mTabsIndex[1]) {
                count = peoplePageCount;
            } else if (position >= mTabsIndex[1]
                    && position < mTabsIndex[2]) {
                count = naturePageCount;
            } else if (position >= mTabsIndex[2]
                    && position < mTabsIndex[3]) {
                count = objectsPageCount;
            } else if (position >= mTabsIndex[3]
                    && position < mTabsIndex[4]) {
                count = carsPageCount;
            } else {
                count = punctuationPageCount;
            }
            return count;
        }

        @Override
        public int getOffset(int position ){
            // Returns the first page of the category holding the position, e.g. with starts {0, 3,
            // 5, 9, 10}, position 6 gives 5.
            int offset = 0;
            if (position >= mTabsIndex[0] && position < mTabsIndex[1]) {
                offset = mTabsIndex[0];
            } else if (position >= mTabsIndex[1] && position < mTabsIndex[2]) {
                offset = mTabsIndex[1];
            } else if (position >= mTabsIndex[2] && position < mTabsIndex[3]) {
                offset = mTabsIndex[2];
            } else if (position >= mTabsIndex[3] && position < mTabsIndex[4]) {
                offset = mTabsIndex[3];
            } else {
                offset = mTabsIndex[4];
            }
            return offset;
        }
	}

	public interface OnEmojiconBackspaceClickedListener {

		void onEmojiconBackspaceClicked(View v);
	}

	/**
	 * Splits the emojicons of a category into grid pages of up to 32 items.
	 */
	private List<EmojiconGridFragment> buildPages(int category) {
		// Categories are numbered 1 to 5 in the order used by onCreateView; an empty category
		// yields null and no pages.
		Emojicon[] emojicons = Emojicon.getEmojicons(category);
		if (emojicons.length <= 0)
			return null;
		List<EmojiconGridFragment> pages = new ArrayList<>();
		int start = 0;
		int total = emojicons.length;
		// Ceiling division, e.g. 70 emojicons give 70 / 32 = 2 plus 1 for the remainder, so 3
		// pages.
		int pageCount = total / VALID_EMOJI_NUM;
		if (total % VALID_EMOJI_NUM != 0) {
			pageCount++;
		}
		for (int i = 0; i < pageCount; ++i) {
			// Full pages take 32 items and the last page takes the remainder, e.g. 32, 32 and 6
			// for 70.
			int count = emojicons.length - start < VALID_EMOJI_NUM ?
					emojicons.length - start : VALID_EMOJI_NUM;
			Emojicon[] data = new Emojicon[count];
			System.arraycopy(emojicons, start, data, 0, count);
			pages.add(EmojiconGridFragment
					.newInstance(0, data, this));
			// Start advances by a whole page each time, so it lands on the first emojicon of the
			// next page.
			start += VALID_EMOJI_NUM;
			if (start > emojicons.length) {
				break;
			}
		}
		return pages;
	}
}
