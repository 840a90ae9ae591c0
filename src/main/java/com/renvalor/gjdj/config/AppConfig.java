package com.renvalor.gjdj.config;

/**
 * Build-time constants read across the app; these values have to match the real release build and
 * server.
 */
public final class AppConfig {
    public static final String BASE_URL = "https://www.game-server.example:9988/";
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    public static final boolean DEBUG_MODE = false;
    public static final boolean TEST_MODE = false;
    public static final String BUILD_TYPE ="release";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0.0";
    /**
     * This differs from the com.renvalor.gjdj package name, and it is the package whose R class the
     * adapters import.
     */
    public static final String PACKAGE_NAME = "com.nordenex.hpdj";
    public static final String CHANNEL = "demo_yingyonghui_app";
    /** 测试内网服务器：本机上的服务 */
    public static final String testBaseUrl = "http://localhost:9988/";

    /** 运行时的值，应用启动时设置 */
    public static float screenWidth;
    public static float statusBarHeight;
    public static boolean isKilledInBackground;
}
