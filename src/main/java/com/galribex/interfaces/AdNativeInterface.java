package com.galribex.interfaces;

import java.util.List;

public abstract interface AdNativeInterface
{
    public abstract void onReceivedAd(List adInfos);

    public abstract void onFailedReceivedAd(String msg);

    public abstract void onAdStatusChanged(int status);
}
