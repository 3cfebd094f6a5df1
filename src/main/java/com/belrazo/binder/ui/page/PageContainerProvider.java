package com.belrazo.binder.ui.page;

/**
 * The factory of page containers the screens use.
 */
public final class PageContainerProvider {
    private static final AbsPageContainerFactory FACTORY = new PageContainerFactoryBase() {
    };

    private PageContainerProvider() {
    }

    public static AbsPageContainerFactory getPageContainerFactory() {
        return FACTORY;
    }
}
