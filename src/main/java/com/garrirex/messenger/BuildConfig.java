package com.garrirex.messenger;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.garrirex.messenger";
    public static final String BUILD_TYPE = "release";
    public static final String HOST = "https://chat-host.example";
    public static final String VERSION_NAME = "1.4.4-release";
    public static final int VERSION_CODE = 100404;
    public static final String VIDEO_CALL_DEFAULT_SERVER = "https://rtc-server.example";
}
