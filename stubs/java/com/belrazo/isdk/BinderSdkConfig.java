// Stand-in for the embedded SDK's start-up configuration (read by the native core).
package com.belrazo.isdk;

/** Values the app hands to MxBinderSdk.init. The in-memory store needs none of them. */
public class BinderSdkConfig {
    public String appName;
    public String nativeLibraryDir;
    public String cachePath;
    public String domainUrl;
    public String domainWss;
    public boolean isSubscriptionDataOff;
}
