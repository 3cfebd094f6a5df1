package com.belrazo.binder.ui.pager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.page.PageFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a BinderPager, one PageFragment each. The pager hands it the pages through
 * setPages.
 */
public class BinderPagerAdapter extends FragmentStatePagerAdapter {
    private final List<EntityBase> pages = new ArrayList<>();

    public BinderPagerAdapter(FragmentManager fm) {
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    public void setPages(List<EntityBase> newPages) {
        pages.clear();
        if (newPages != null) {
            pages.addAll(newPages);
        }
        notifyDataSetChanged();
    }

    public EntityBase getPage(int position) {
        return position >= 0 && position < pages.size() ? pages.get(position) : null;
    }

    /** The position of the page, or -1. */
    public int indexOf(EntityBase page) {
        return pages.indexOf(page);
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return PageFragment.newInstance(pages.get(position));
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    /** Pages are recreated when the list changes, so deleted and moved pages go away. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
