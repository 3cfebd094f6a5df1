package com.belrazo.core;

public final class BuildConfig {
    public static final boolean DEBUG = false;

    @Deprecated
    public static final String APPLICATION_ID = "com.belrazo.core";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "full";
    public static final int VERSION_CODE = 160116;
    public static final String VERSION_NAME = "6.0.66";
    public static final String LIBRARY_PACKAGE_NAME = "com.belrazo.core";
}
