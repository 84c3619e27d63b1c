package com.jalreza.webview;

public class MraidWebView {
    /**
     * A fixed string; getSDKVersion reports only what is written here.
     */
    private static final String SDK_VERSION = "1.0.0";

    public static String getSDKVersion() {
        return SDK_VERSION;
    }
}
