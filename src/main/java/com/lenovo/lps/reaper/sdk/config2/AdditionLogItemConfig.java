/*
 * Holds one on/off switch read from the "AdditionLogItemConfig" key; it starts enabled, returns to
 * enabled on reset, and each setValue replaces it.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.logging.DebugLog;

class AdditionLogItemConfig implements ConfigListener {
    private static final String TAG = AdditionLogItemConfig.class.getSimpleName();
    private boolean enabled = true;

    @Override
    public void reset() {
        this.enabled = true;
    }

    @Override
    public void setValue(String strKey, String strValue) {
        try {
            // parseBoolean never throws: only "true", in any letter case, enables the switch, and
            // any other text or null disables it.
            this.enabled = Boolean.parseBoolean(strValue);
            DebugLog.debug(TAG, strKey + ":" + strValue);
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean isKey(String strKey) {
        return "AdditionLogItemConfig".equals(strKey);
    }

    public boolean isEnabled() {
        return this.enabled;
    }
}
