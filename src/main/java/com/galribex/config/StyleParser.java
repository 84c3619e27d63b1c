/*
 * Copies cycle time, the report string and two nested RGB color objects from a JSON configuration
 * object into a new AdStyle. It also passes the report value to AdLog as a side effect.
 */
package com.galribex.config;

import com.galribex.common.AdLog;

import org.json.JSONObject;

public final class StyleParser
        extends BaseParser
{
    public static AdStyle parseStyle(JSONObject json)
    {
        AdStyle style = new AdStyle();
        style.cycleTime = json.optInt("cycle_time");
        int locationOn = json.optInt("loacation_on");
        int transition = json.optInt("transition");
        style.report = json.optString("report");
        // Parsing a style therefore also calls AdLog.setReport, an effect beyond the returned
        // object.
        AdLog.setReport(style.report);
        // optJSONObject returns null when the key is missing or not an object, so both color
        // objects must be present before the optInt reads below.
        JSONObject background = json.optJSONObject("background_color_rgb");
        style.backgroundRed = background.optInt("red");
        style.backgroundGreen = background.optInt("green");
        style.backgroundBlue = background.optInt("blue");
        int bgAlpha = background.optInt("alpha");
        JSONObject textColor = json.optJSONObject("text_color_rgb");
        style.textRed = textColor.optInt("red");
        style.textGreen = textColor.optInt("green");
        style.textBlue = textColor.optInt("blue");
        int textAlpha = textColor.optInt("alpha");
        return style;
    }
}
