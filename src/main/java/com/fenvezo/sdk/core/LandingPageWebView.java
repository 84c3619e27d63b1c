/*
 * A WebView for landing pages with JavaScript, zoom, file access, DOM storage, a database, app
 * cache and geolocation enabled. All storage paths point into one private app directory. Page
 * scripts can reach an LPJsInterface, built with the caller's handler, under the name "JesgooSDK".
 * Downloads go to a FileDownloadListener with an empty JSON object, and page loading is handled by
 * a LandingPageClient. Callers may register a NavigationListener for back and forward state.
 */
package com.fenvezo.sdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvezo.sdk.util.FileDownloadListener;
import com.fenvezo.sdk.util.Logger;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class LandingPageWebView extends WebView {
    NavigationListener navigationListener;

    interface NavigationListener {
        void setBackEnabled(boolean enabled);
        void setForwardEnabled(boolean enabled);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint({
            "SetJavaScriptEnabled", "JavascriptInterface"
    })
    public LandingPageWebView(Activity activity, Handler handler) {
        super(activity);

        WebSettings ws = getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setNeedInitialFocus(false);
        ws.setSupportZoom(true);
        ws.setBuiltInZoomControls(true);
        ws.setAllowFileAccess(true);

        ws.setLoadWithOverviewMode(false);
        ws.setUseWideViewPort(true);

        // Context.getDir creates this private directory if it is absent; it is reused for the
        // database, app cache and geolocation paths.
        String dir = activity.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        /** H5 support **/
        ws.setDomStorageEnabled(true);
        ws.setDatabasePath(dir);
        ws.setDatabaseEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setAppCachePath(dir);
        // 5 * 1024 * 1024 = 5,242,880 bytes, a 5 MB cap.
        ws.setAppCacheMaxSize(5*1024*1024);

        ws.setGeolocationEnabled(true);
        ws.setGeolocationDatabasePath(dir);

        try {
            // Reflection keeps this working where the method does not exist; the resulting
            // exception is caught below and only logged.
            Method method = WebView.class.getMethod("setWebContentsDebuggingEnabled",boolean.class);
            // Remote debugging is switched on only when the app is built with the debuggable flag.
            boolean debuggable = (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            method.invoke(this,debuggable);

            Logger.log("setWebContentsDebuggingEnabled(" + debuggable + ")");
        } catch (Exception e) {
            Logger.log("no setWebContentsDebuggingEnabled");
        }

        addJavascriptInterface(new LPJsInterface(this, handler), "JesgooSDK");

        setDownloadListener(new FileDownloadListener(activity, new JSONObject()));

        setWebViewClient(new LandingPageClient(this, activity));
    }

    public void setNavigationListener(NavigationListener listener) {
        // A null argument is ignored, so any listener set earlier stays in place.
        if (listener != null) {
            navigationListener = listener;
        }
    }
}
