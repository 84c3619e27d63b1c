/*
 * Parses a JSON action string and passes it to HttpUtils.processAction with the landing page
 * view's context and no ad view. The returned object is discarded, and any exception is only
 * logged.
 */
package com.fenvezo.sdk.core;

import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

import org.json.JSONObject;

final class LPJsActionTask implements Runnable {
    final String json;
    final LPJsInterface jsInterface;

    LPJsActionTask(LPJsInterface jsi, String json) {
        this.jsInterface = jsi;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            JSONObject jo = new JSONObject(json);
            HttpUtils.processAction(jsInterface.webView.getContext(), null, jo);
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
