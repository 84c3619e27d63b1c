/*
 * Keeps a table of event → parameter → value rules from "EventNotSend" entries and answers whether
 * a given event reading should be reported. setValue splits each entry into event, parameter and
 * value and adds it to the inner map for that event. shouldSendEvent blocks a reading only when
 * three things hold: the event has rules, the parameter is listed or a "#Ignore#" parameter rule
 * exists, and the value matches. reset empties the table.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.logging.DebugLog;

import java.util.HashMap;
import java.util.Map;

class EventNotSendConfig implements ConfigListener {

    private static final String TAG = EventNotSendConfig.class.getSimpleName();

    private Map blockedEvents = new HashMap();

    private boolean matchesIgnoredValue(String key, double value, Map eventEntry) {
        // A "#Ignore#" parameter rule takes precedence over the rule for the named parameter.
        String ignoreValue = (String) eventEntry.get("#Ignore#");
        String currentValue = (String) eventEntry.get(key);
        boolean result = false;
        try {
            if (ignoreValue != null) {
                // A rule value of "#Ignore#" matches any number. Otherwise the rule must equal
                // String.valueOf(value), so 5.0 matches "5.0" but not "5".
                result = ignoreValue.equals("#Ignore#")
                        || ignoreValue.equals(String.valueOf(value));
            } else {
                if (currentValue != null) {
                    result = currentValue.equals("#Ignore#")
                            || currentValue.equals(String.valueOf(value));
                }
            }
        } catch (Exception e) {
            result = false;
        }
        return result;
    }

    private boolean containsKeyOrIgnore(String key, Map eventEntry) {
        if (eventEntry.containsKey("#Ignore#"))
            return true;
        else
            return eventEntry.containsKey(key);
    }

    private boolean isPresent(Map eventEntry) {
        return eventEntry != null;
    }

    @Override
    public void reset() {
        this.blockedEvents.clear();
    }

    @Override
    public void setValue(String strKey, String strValue) {
        try {
            String[] parts = strValue.split("");
            String event = parts[0];
            String parameter = parts[1];
            // Entries with fewer than three parts throw, are logged by the catch and add nothing.
            String value = parts[2];

            // A repeated event and parameter pair overwrites the earlier value.
            if (this.blockedEvents.get(event) == null) {
                HashMap inner = new HashMap();
                inner.put(parameter, value);
                this.blockedEvents.put(event, inner);
            } else {
                ((HashMap) this.blockedEvents.get(event)).put(parameter, value);
            }
            if (DebugLog.getEnabled())
                DebugLog.debug(TAG, "No Report Event: " + event + ":" + parameter + ":" + value);
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean isKey(String strKey) {
        return "EventNotSend".equals(strKey);
    }

    public boolean shouldSendEvent(String event, String parameter, double value) {
        HashMap curEvent = (HashMap) this.blockedEvents.get(event);
        return !isPresent(curEvent) || !containsKeyOrIgnore(parameter, curEvent)
                || !matchesIgnoredValue(parameter, value, curEvent);
    }
}
