/*
 * Builds a Ration from one JSON object using opt getters, so a missing key leaves an empty string
 * or zero instead of throwing.
 */
package com.galribex.config;

import org.json.JSONObject;

public final class RationParser
        extends BaseParser
{
    public static Ration parseRation(JSONObject json)
    {
        Ration ration = new Ration();
        ration.adId = json.optString("");
        ration.type = json.optInt("type");
        ration.name = json.optString("nname");
        // Weight is read with optInt and widened to double, so a fractional weight such as 2.5
        // arrives as 2.0.
        ration.weight = json.optInt("weight");
        ration.priority = json.optInt("priority");
        ration.key = json.optString("key");
        ration.key2 = json.optString("key2");
        ration.thirdKey = json.optString("key3");
        ration.logo = json.optString("logo");
        return ration;
    }
}
