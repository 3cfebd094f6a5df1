/*
 * A ViewPager whose page list comes from a CorePagerPresenter. On attach it joins the core bus and
 * gives the CorePagerVO tag to the presenter, which then calls back through the CorePagerView
 * methods. On detach it leaves the bus and tears the presenter down. Each list goes through the
 * screen's sortFiles and then into the BinderPagerAdapter. Every change notice reloads the whole
 * list and returns to the page that was in view. Swiping can be switched off, and page selections,
 * taps and play requests go to the two listeners the screen sets.
 */
package com.belrazo.binder.ui.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Swipes through the pages of a binder. The CorePagerVO set as the pager's tag says which pages;
 * the presenter loads them once the pager is attached. The adapter must be a BinderPagerAdapter.
 * Taps on the pages come over the core bus: a tap on an audio or video page plays it, any other
 * tap goes to the OnPageContainerListener.
 */
public class BinderPager extends ViewPager implements CorePagerView {
    private static final String TAG = "BinderPager";

    /** What the screen does when its pages are tapped or played. */
    public interface OnPageContainerListener {
        void onSingleTapConfirmed(MotionEvent event);

        void onLongTapConfirmed(MotionEvent event);

        void onPlayAudio(String audioUrl);

        void onPlayVideo(String videoUrl, String videoMimeType);
    }

    /**
     * Created by initPresenter, which a subclass may override to supply another presenter; the
     * field is set from construction on.
     */
    protected CorePagerPresenter mPresenter;
    private OnCorePagerListener corePagerListener;
    private OnPageContainerListener pageContainerListener;
    /**
     * When false, both touch handlers return false, so the pager neither swipes nor takes gestures
     * away from the page.
     */
    private boolean pageSwitchEnabled = true;

    public BinderPager(Context context) {
        super(context);
        init();
    }

    public BinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // This runs from the constructor before a subclass's own fields are set, so an override of
        // initPresenter must not rely on those fields.
        initPresenter();
        // The screen's listener is read each time a page is selected, so a listener set later
        // still hears of selections.
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (corePagerListener != null) {
                    corePagerListener.notifyPageSelected(position);
                }
            }
        });
    }

    protected void initPresenter() {
        mPresenter = new CorePagerPresenterImpl();
    }

    protected void registerCoreBusEvent() {
        CoreBusProvider.getInstance().register(this);
    }

    protected void unregisterCoreBusEvent() {
        CoreBusProvider.getInstance().unregister(this);
    }

    public void setOnCorePagerListener(OnCorePagerListener listener) {
        corePagerListener = listener;
    }

    public void setOnPageContainerListener(OnPageContainerListener listener) {
        pageContainerListener = listener;
    }

    /** Whether the user may swipe to other pages (jumpTo still moves). */
    public void setPageSwitchEnabled(boolean enabled) {
        pageSwitchEnabled = enabled;
    }

    public CorePagerPresenter getPresenter() {
        return mPresenter;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration happens on every attach and is undone on every detach, so the bus reaches
        // the pager only while it is attached.
        registerCoreBusEvent();
        Object vo = getTag();
        if (vo instanceof CorePagerVO) {
            // The presenter gets the VO in initialize before onViewCreate hands it this view.
            mPresenter.initialize((CorePagerVO) vo);
            mPresenter.onViewCreate(this);
        } else {
            // Without a CorePagerVO tag the presenter is never initialized, and the pager stays
            // empty.
            Log.w(TAG, "onAttachedToWindow: no CorePagerVO tag, nothing to show");
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Teardown runs in reverse of setup. The pager leaves the bus first, then the presenter
        // drops the view and cleans up, and only then does the ViewPager detach.
        unregisterCoreBusEvent();
        mPresenter.onViewDestroy();
        mPresenter.cleanup();
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so with switching off the ViewPager never sees the gesture and
        // the page keeps every touch.
        return pageSwitchEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With switching off, the pager also consumes no touch that reaches it directly.
        return pageSwitchEnabled && super.onTouchEvent(ev);
    }

    @Subscribe
    public void onSubscribeEvent(CoreEvent event) {
        // Only event 501 from a PageContainer is handled; every other core bus event is ignored.
        if (event.getId() != 501 || !(event.getSource() instanceof PageContainer)) {
            return;
        }
        PageContainer container = (PageContainer) event.getSource();
        Object tag = container.getTag();
        // With no listener set, taps and play requests are dropped.
        if (pageContainerListener == null) {
            return;
        }
        // A playable page plays instead of counting as a tap, so a tap on it never reaches
        // onSingleTapConfirmed.
        if (tag instanceof BinderPage && ((BinderPage) tag).isPlayable()) {
            BinderPage page = (BinderPage) tag;
            // The local vector path is preferred, and the page URL is used only when getVectorPath
            // returns null.
            String url = page.getVectorPath() != null ? page.getVectorPath() : page.getUrl();
            // Type 30 plays as audio. Every other playable type goes to the video player with the
            // generic video MIME type.
            if (page.getType() == 30) {
                pageContainerListener.onPlayAudio(url);
            } else {
                pageContainerListener.onPlayVideo(url, "video/*");
            }
        } else {
            pageContainerListener.onSingleTapConfirmed(event.getMotionEvent());
        }
    }

    private BinderPagerAdapter pagerAdapter() {
        // Returns null when no adapter is set or the adapter is another kind; callers then skip
        // the adapter step.
        return getAdapter() instanceof BinderPagerAdapter ? (BinderPagerAdapter) getAdapter() : null;
    }

    @Override
    public void setListItems(List<EntityBase> items) {
        // A null list is treated as empty, so the empty notice below still fires for it.
        List<EntityBase> pages = items == null ? new ArrayList<EntityBase>() : items;
        if (corePagerListener != null) {
            // The screen sorts the list in place before the adapter copies it, so the sorted order
            // is the order shown.
            corePagerListener.sortFiles(pages);
        }
        BinderPagerAdapter adapter = pagerAdapter();
        if (adapter != null) {
            adapter.setPages(pages);
        }
        if (pages.isEmpty() && corePagerListener != null) {
            // Fires after the adapter is cleared, once for every empty list, including each reload
            // that comes back empty.
            corePagerListener.notifyPagerEmpty();
        }
    }

    @Override
    public void jumpTo(EntityBase page) {
        BinderPagerAdapter adapter = pagerAdapter();
        // indexOf matches by equals against the adapter's current list. A result of -1, from a
        // page not found or from no adapter, leaves the pager where it is.
        int position = adapter == null ? -1 : adapter.indexOf(page);
        if (position >= 0) {
            // The false jumps straight to the page, without the swipe animation.
            setCurrentItem(position, false);
        }
    }

    /** Loads the pages again and keeps the current one in view. */
    private void reload() {
        final BinderPagerAdapter adapter = pagerAdapter();
        // The page in view is captured before reloading, because the new list can put another page
        // at the same position. For example, if page B sits at 2 and page A at 0 is deleted, B is
        // now at 1 and is still the page shown.
        final EntityBase current = adapter == null ? null : adapter.getPage(getCurrentItem());
        mPresenter.reload(new Interactor.Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> response) {
                setListItems(response);
                if (current != null) {
                    jumpTo(current);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                // On failure the old list stays and the pager does not move.
                Log.e(TAG, "reload: errorCode={}, message={}", errorCode, message);
            }
        });
    }

    @Override
    public void notifyItemsCreated(List<? extends EntityBase> items) {
        reload();
    }

    @Override
    public void notifyItemsUpdated(List<? extends EntityBase> items) {
        // Each updated file is reported to the screen before the reload. A null list reports
        // nothing but still reloads.
        if (items != null && corePagerListener != null) {
            for (EntityBase item : items) {
                if (item instanceof BinderFile) {
                    corePagerListener.notifyFileUpdated((BinderFile) item);
                }
            }
        }
        reload();
    }

    @Override
    public void notifyItemsDeleted(List<? extends EntityBase> items) {
        reload();
    }

    @Override
    public void notifyItemsOrderUpdated() {
        reload();
    }

    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String error) {
        Log.e(TAG, "showError: {}", error);
    }
}
