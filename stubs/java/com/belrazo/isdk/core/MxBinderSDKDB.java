// Stand-in for the embedded SDK's database key hook (the native core encrypts its local database
// with a password kept in the app's key store).
package com.belrazo.isdk.core;

/** Key store access the app gives the SDK for its database password. */
public interface MxBinderSDKDB {
    String GetDBPassFromKeyChain(String alias);

    boolean RemoveDBPassFromKeyChain(String alias);

    boolean SetDBPassToKeyChain(String alias, String value);
}
