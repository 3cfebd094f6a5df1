package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.ui.location.google.map.LocationPageContainerImpl;

/**
 * The factory of page containers the screens use; a location page (type 90) shows on the map.
 */
public final class PageContainerProvider {
    private static final AbsPageContainerFactory FACTORY = new PageContainerFactoryBase() {
        @Override
        public PageContainer create(Context context, int pageType) {
            return pageType == 90 ? new LocationPageContainerImpl(context) : super.create(context, pageType);
        }
    };

    private PageContainerProvider() {
    }

    public static AbsPageContainerFactory getPageContainerFactory() {
        return FACTORY;
    }
}
