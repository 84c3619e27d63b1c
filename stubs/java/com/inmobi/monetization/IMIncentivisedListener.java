/* Stand-in for the InMobi SDK's reward listener (com.inmobi.monetization.IMIncentivisedListener). */
package com.inmobi.monetization;

import java.util.Map;

public interface IMIncentivisedListener {
    void onIncentCompleted(IMInterstitial interstitial, Map<Object, Object> rewards);
}
