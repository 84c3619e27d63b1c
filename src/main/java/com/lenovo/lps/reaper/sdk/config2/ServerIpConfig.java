/*
 * Holds the server address list for the "ConfigServerIp" key, starting from and reset to the
 * HostAliases.hosts array itself rather than a copy; setValue replaces the whole list with the
 * parts of the given value.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.HostAliases;

public final class ServerIpConfig implements ConfigListener {

    private String[] ips = HostAliases.hosts;

    @Override
    public void reset() {
        this.ips = HostAliases.hosts;
    }

    @Override
    public void setValue(String strKey, String strValue) {
        try {
            ips = strValue.split("");
        } catch (Exception e) {
            DebugLog.error("ConServerIpConfig", "", e);
        }
    }

    @Override
    public boolean isKey(String strKey) {
        return "ConfigServerIp".equals(strKey);
    }

    public String[] getIps() {
        return ips;
    }

}
