package com.lenovo.lps.reaper.sdk.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Name/value pairs attached to an event, kept in the order they were put. The first five are the
 * event's parameters 1 to 5; the others are its extra parameters.
 */
public final class ParamMap {
    private static final int PARAM_COUNT = 5;
    /**
     * Insertion order is kept. Putting an existing name replaces its value but keeps its position.
     */
    private final LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

    public ParamMap() {
    }

    public void putExtra(String name, String value) {
        params.put(name, value);
    }

    public void putExtras(Map<String, String> extras) {
        params.putAll(extras);
    }

    /**
     * index starts at 1; null when there is no such parameter.
     */
    public String getName(int index) {
        List<String> names = new ArrayList<String>(params.keySet());
        // With 3 pairs only indexes 1 to 3 give a name. Index 0, or 6 and above, always gives
        // null.
        return index >= 1 && index <= Math.min(PARAM_COUNT, names.size()) ? names.get(index - 1) : null;
    }

    public String getValue(int index) {
        String name = getName(index);
        // This is also null when the stored value itself is null.
        return name == null ? null : params.get(name);
    }

    /**
     * The pairs after the fifth as a JSON object, or "" when there are none.
     */
    public String getExtraString() {
        JSONObject extra = new JSONObject();
        int i = 0;
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // i counts from 1, so pairs from the sixth onward go into the extras.
                if (++i > PARAM_COUNT) {
                    extra.put(entry.getKey(), entry.getValue());
                }
            }
        } catch (Exception e) {
            // Any failure drops every extra, not just the failing pair.
            return "";
        }
        return extra.length() == 0 ? "" : extra.toString();
    }

    @Override
    public String toString() {
        // Unlike getExtraString, this includes all the pairs, the first five too.
        return new JSONObject(params).toString();
    }

    public static ParamMap fromString(String json) {
        ParamMap map = new ParamMap();
        if (json == null || json.length() == 0) {
            return map;
        }
        try {
            // Text that is not a JSON object throws here and gives an empty map.
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.putExtra(key, object.optString(key, null));
            }
        } catch (Exception e) {
            return map;
        }
        return map;
    }
}
