/*
 * Holds the config server URL for the "ConfigServerUrl" key, defaulting to and reset to
 * ConfigServerUrl.CONFIG_URL; setValue stores the given text as it is, with no format check, so a
 * null value is kept as null.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.logging.ConfigServerUrl;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;

public final class ServerUrlConfig implements ConfigListener {

    private String url = ConfigServerUrl.CONFIG_URL;

    @Override
    public void reset() {
        this.url = ConfigServerUrl.CONFIG_URL;
    }

    @Override
    public void setValue(String strKey, String strValue) {
        try {
            this.url = strValue;
        } catch (Exception e) {
            DebugLog.error("ConServerUrlConfig", "", e);
        }
    }

    @Override
    public boolean isKey(String strKey) {
        return "ConfigServerUrl".equals(strKey);
    }

    public String getUrl() {
        return url;
    }

}
