/*
 * Maps an event and parameter to a numeric priority from "EventPriority" entries and turns that
 * priority into a LogLevel. getPriority looks up the event's inner map, prefers a "#Ignore#"
 * parameter entry over the named parameter, and falls back to ReportLevel.level. getPriorityLevel
 * then reduces that priority to LV0 or LV1.
 */
package com.lenovo.lps.reaper.sdk.config2;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;
import com.lenovo.lps.reaper.sdk.logging.ReportLevel;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

class EventPriorityConfig implements ConfigListener {
    private static final String TAG = EventPriorityConfig.class.getSimpleName();
    /**
     * Keys are event names; values are HashMaps from parameter to Integer priority.
     */
    private ConcurrentHashMap priorities = new ConcurrentHashMap();

    @Override
    public void reset() {
        this.priorities.clear();
    }

    @Override
    public void setValue(String strKey, String strValue) {
        String[] parts = strValue.split("");
        try {
            // The first part is the priority and the next two are the event and parameter; a
            // missing part or a non-numeric priority is logged, and nothing is stored.
            int priority = Integer.parseInt(parts[0]);
            String event = parts[1];
            String parameter = parts[2];
            if (this.priorities.containsKey(event)) {
                ((HashMap) this.priorities.get(event)).put(parameter, priority);
            } else {
                HashMap map = new HashMap();
                map.put(parameter, priority);
                this.priorities.put(event, map);
            }
            DebugLog.debug(TAG,
                    strKey + " Prio:" + priority + " " + event + ":" + parameter);
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage(), e);
        }
    }

    @Override
    public boolean isKey(String strKey) {
        return "EventPriority".equals(strKey);
    }

    public LogLevel getPriorityLevel(String event, String parameter) {
        // Realtime mode forces LV0. Otherwise only a priority equal to LV0's ordinal maps to LV0,
        // and every other value, such as 2, maps to LV1.
        return ReaperConfig.getInstance().isRealtimeMode() ? LogLevel.LV0 : getPriority(event, parameter) == LogLevel.LV0.ordinal() ? LogLevel.LV0 : LogLevel.LV1;
    }

    public int getPriority(String event, String parameter) {
        Integer level = null;
        int priority = ReportLevel.level;
        try {
            HashMap eventSet = (HashMap) this.priorities.get(event);
            if (eventSet == null)
                return priority;
            level = (Integer) eventSet.get("#Ignore#");
            if (level == null)
                try {
                    level = (Integer) eventSet.get(parameter);
                } catch (Exception e) {
                }
        } catch (Exception e) {
        }
        priority = level == null ? priority : level.intValue();
        return priority;
    }
}
