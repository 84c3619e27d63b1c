/*
 * Holds display settings read from configuration: text and background RGB parts, a cycle time and
 * a report string, with defaults of white text on black and a cycle time of 30.
 */
package com.galribex.config;

public final class AdStyle {
    public int textRed = 255;
    public int textGreen = 255;
    public int textBlue = 255;

    public int backgroundRed = 0;
    public int backgroundGreen = 0;
    public int backgroundBlue = 0;

    public int cycleTime = 30;

    public String report = "";
}
