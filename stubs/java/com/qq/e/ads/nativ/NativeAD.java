/*
 * Stand-in for the GDT (Tencent) native ad SDK's NativeAD. loadAD(n) answers on the main thread through the
 * listener with n ads built from the request (app id, position id), or onNoAD when the request names no app or position.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    public static final int NO_AD = 501;

    public interface NativeAdListener {
        void onADLoaded(List list);

        void onADStatusChanged(NativeADDataRef ref);

        void onNoAD(int errorCode);
    }

    private final String appId;
    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD(final int count) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (appId == null || appId.isEmpty() || posId == null || posId.isEmpty()) {
                    listener.onNoAD(NO_AD);
                    return;
                }
                List<NativeADDataRef> ads = new ArrayList<NativeADDataRef>();
                for (int i = 1; i <= count; i++) {
                    String base = "http://img.gdt.example/" + appId + "/" + posId + "/" + i;
                    ads.add(new NativeADDataRef(listener, posId + " ad " + i, "ad " + i + " of " + appId,
                            base + "/icon.png", base + "/image.png"));
                }
                listener.onADLoaded(ads);
            }
        });
    }
}
