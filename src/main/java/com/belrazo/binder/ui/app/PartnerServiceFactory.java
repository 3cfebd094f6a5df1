package com.belrazo.binder.ui.app;

import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;

/**
 * Hands out the services an embedding app adds to the UI. A null provider means the app offers
 * no such service and the screens hide the entry that would use it.
 */
public interface PartnerServiceFactory {
    CloudStorageServiceProvider getCloudStorageProvider();
}
