/*
 * Orders Wi-Fi scan results strongest signal first; levels -70 and -40 compare as 30, so -40 sorts
 * ahead, before getWifiList keeps five.
 */
package com.fenvezo.sdk.util;

import android.net.wifi.ScanResult;

import java.util.Comparator;

final class WifiSignalComparator implements Comparator
{

    WifiSignalComparator()
    {
    }

    @Override
    public int compare(Object first, Object second)
    {
        return compareBySignal((ScanResult)first, (ScanResult)second);
    }

    public int compareBySignal(ScanResult wifi1, ScanResult wifi2)
    {
        return wifi2.level - wifi1.level;
    }
}
