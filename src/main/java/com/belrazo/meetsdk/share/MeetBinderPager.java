package com.belrazo.meetsdk.share;

import android.content.Context;
import android.util.AttributeSet;

import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.meetsdk.fileshare.MeetPagerPresenterImpl;

import org.greenrobot.eventbus.Subscribe;

/**
 * A pager that uses the meet presenter and gets core bus events through the shared
 * CoreBusProvider.
 */
public class MeetBinderPager extends BinderPager {

    /**
     * <p>Class constructor specifying the Context the view is running in, along
     * with a list of formatting attributes</p>
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public MeetBinderPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MeetBinderPager(Context context) {
        super(context);
    }

    @Override
    protected void initPresenter() {
        // Overridden so this pager's presenter is a MeetPagerPresenterImpl.
        mPresenter = new MeetPagerPresenterImpl();
    }

    @Override
    @Subscribe
    public void onSubscribeEvent(CoreEvent event) {
        // Overridden only so the method carries @Subscribe here; the base class still handles
        // the event.
        super.onSubscribeEvent(event);
    }

    @Override
    protected void registerCoreBusEvent() {
        // Pairs with unregisterCoreBusEvent, which removes this same instance from the same bus.
        CoreBusProvider.getInstance().register(this);
    }

    @Override
    protected void unregisterCoreBusEvent() {
        CoreBusProvider.getInstance().unregister(this);
    }
}
