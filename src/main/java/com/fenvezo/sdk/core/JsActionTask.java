/*
 * Parses a JSON action string and passes it to HttpUtils.processAction with the container's
 * context and ad view. It then reports the result to the ad view's listener: a click when "actOk"
 * is true, otherwise a failure carrying the returned JSON. Any exception, including malformed
 * JSON, is only logged.
 */
package com.fenvezo.sdk.core;

import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

import org.json.JSONObject;

final class JsActionTask implements Runnable {
    final String json;
    final JsInterface jsInterface;

    JsActionTask(JsInterface jsi, String json) {
        this.jsInterface = jsi;
        this.json = json;
    }

    @Override
    public void run() {
        try {
            JSONObject jo = new JSONObject(json);

            jo = HttpUtils.processAction(jsInterface.container.getContext(), jsInterface.container.adView, jo);
            if (jo.optBoolean("actOk")) {
                jsInterface.container.adView.listener.onAdClick();
            } else {
                // Drops the flag so the failure text holds only the other fields of the returned
                // object.
                jo.remove("actOk");
                jsInterface.container.adView.listener.onAdFailed(jo.toString());
            }
        } catch (Exception e) {
            Logger.log(e);
        }
    }
}
