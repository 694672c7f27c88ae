package com.bratedex.tchef.titanchef;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.bratedex.tchef.titanchef";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 160;
    public static final String VERSION_NAME = "3.10.0";
}
