package com.jalreza.videoreward;

import java.util.Map;

public class BellevioVideoRewardParam {
    private final Map<String, String> parameters;

    public BellevioVideoRewardParam(Map<String, String> parameters) {
        // The map is kept as given, not copied, so later changes to it show through.
        this.parameters = parameters;
    }

    public String getParameter(String key) {
        // A missing key gives null.
        return parameters.get(key);
    }

    public Map<String, String> getParameters() {
        return parameters;
    }
}
