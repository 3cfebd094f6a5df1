package com.belrazo.meetsdk.share;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPagerAdapter;

/**
 * The pages shared in a meet. The page in view is controlled by the sharing screen (its
 * IPageControl), so annotation and laser pointer on it reach the meet.
 */
public class MeetPagerAdapter extends BinderPagerAdapter {
    private final IPageControl pageControl;
    private Fragment primaryItem;

    public MeetPagerAdapter(FragmentManager fm, IPageControl pageControl) {
        super(fm);
        this.pageControl = pageControl;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        primaryItem = (Fragment) object;
        if (primaryItem instanceof PageFragment && ((PageFragment) primaryItem).getPageContainer() != null) {
            ((PageFragment) primaryItem).getPageContainer().setPageControl(pageControl);
        }
    }

    /** The page fragment in view, or null before one shows. */
    public Fragment getPrimaryItem() {
        return primaryItem;
    }
}
