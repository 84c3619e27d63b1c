/*
 * Callbacks through which the native ad flow hands the app a list of loaded ads, a failure message
 * or a status code.
 */
package com.galribex.interfaces;

import java.util.List;

public interface AdNativeInterface
{
    void onReceivedAd(List adInfos);

    void onFailedReceivedAd(String msg);

    void onAdStatusChanged(int status);
}
