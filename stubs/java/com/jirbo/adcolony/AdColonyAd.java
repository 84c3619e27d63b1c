/* Stand-in for the AdColony SDK's ad (com.jirbo.adcolony.AdColonyAd): how its last show attempt ended. */
package com.jirbo.adcolony;

public class AdColonyAd {
    static final int NOT_SHOWN = 0, SHOWN = 1, SKIPPED = 2, NO_FILL = 3, CANCELED = 4;

    int status = NOT_SHOWN;

    public boolean shown() {
        return status == SHOWN;
    }

    public boolean notShown() {
        return status == NOT_SHOWN;
    }

    public boolean skipped() {
        return status == SKIPPED;
    }

    public boolean noFill() {
        return status == NO_FILL;
    }

    public boolean canceled() {
        return status == CANCELED;
    }
}
