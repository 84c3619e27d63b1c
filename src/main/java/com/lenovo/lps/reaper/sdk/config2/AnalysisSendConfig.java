/*
 * Holds the on/off switch for the "AnalysisSend" key, off by default and after reset; setValue
 * turns it on only for "true" in any letter case, and any other text, including null, turns it
 * off.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.logging.DebugLog;

public final class AnalysisSendConfig implements ConfigListener {

    private boolean enabled = false;

    @Override
    public void reset() {
        this.enabled = false;
    }

    @Override
    public void setValue(String strKey, String strValue) {
        try {
            this.enabled = Boolean.parseBoolean(strValue);
        } catch (Exception e) {
            DebugLog.error("AnalysisStatusConfig", "", e);
        }
    }

    @Override
    public boolean isKey(String strKey) {
        return "AnalysisSend".equals(strKey);
    }

    public boolean isEnabled() {
        return enabled;
    }

}
