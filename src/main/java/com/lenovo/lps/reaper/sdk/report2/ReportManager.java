/*
 * Rejects a null or empty batch with -1 and otherwise passes it to the EventSender set through
 * setHandler, which must be set before the first non-empty call.
 */
package com.lenovo.lps.reaper.sdk.report2;

import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;

public final class ReportManager {

    private EventSender handler;

    public int postEvents(Event[] events) {
        if (events == null || events.length == 0)
            return -1;
        DebugLog.info("ReportManager", "start postEvents");
        return handler.postEvents(events);
    }

    public void setHandler(EventSender handler) {
        this.handler = handler;
    }

}
