/*
 * Request settings whose cache duration comes from the stored CacheTtl setting, falling back to
 * the duration the parent constructor already set.
 */
package app.account;

import com.evrizo.mobile.android.AppSettings;

import app.network.RequestConfig;

public class DefaultCacheConfig extends RequestConfig {

    public DefaultCacheConfig(){
        super();
        setCacheDuration(AppSettings.getInstance()
                .getLong(AppSettings.SettingKey.CacheTtl, getCacheDuration()));

    }

}
