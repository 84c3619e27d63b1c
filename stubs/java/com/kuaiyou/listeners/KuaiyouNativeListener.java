/* Stand-in for the Kuaiyou ad SDK's native ad listener. */
package com.kuaiyou.listeners;

import java.util.List;

public interface KuaiyouNativeListener {
    void onAdReceived(List ads);

    void onAdStatusChanged(int status);

    void onAdError(String reason);
}
