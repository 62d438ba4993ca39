package com.ralsavo.android.littlegirlmagic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ralsavo.android.littlegirlmagic";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "4.99.1";
    public static final int VERSION_CODE = 19144991;
}
