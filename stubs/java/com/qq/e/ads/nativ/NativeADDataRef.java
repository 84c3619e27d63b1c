/*
 * Stand-in for the GDT (Tencent) native ad SDK's ad data. setAPPStatus plays the SDK's app download status
 * change and reports it to the listener of the NativeAD that loaded the ad.
 */
package com.qq.e.ads.nativ;

public class NativeADDataRef {
    private final NativeAD.NativeAdListener listener;
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String imgUrl;
    private int appStatus;

    NativeADDataRef(NativeAD.NativeAdListener listener, String title, String desc, String iconUrl, String imgUrl) {
        this.listener = listener;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.imgUrl = imgUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getAPPStatus() {
        return appStatus;
    }

    public void setAPPStatus(int status) {
        appStatus = status;
        listener.onADStatusChanged(this);
    }
}
