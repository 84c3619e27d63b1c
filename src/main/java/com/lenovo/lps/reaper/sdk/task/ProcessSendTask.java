/*
 * Reads every stored event, sends each one as a string through the single-send process service,
 * and deletes from storage only the events the service accepted. Storage must be set before run.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.ralnevio.v4.send.SingleSendProcess;
import com.lenovo.lps.reaper.sdk.report.SingleSendProcessManager;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.store.AnalysisStore;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;

import java.util.ArrayList;
import java.util.List;

public final class ProcessSendTask implements Runnable {

    private AnalysisStore storage;
    private List sentEvents;
    private SingleSendProcess processor;
    private boolean sending;

    public ProcessSendTask() {
        storage = null;

        // Holds only the events that sendSingle accepted. It is set to null at the end of run, so
        // each instance serves a single run; the factory builds a new one each time.
        sentEvents = new ArrayList();
        processor = null;
        sending = false;
    }

    public void setStorage(AnalysisStore storage) {
        this.storage = storage;
    }
    
    public void run() {
		try {
			Event[] events = storage.queryAllEvents();
			if (events != null && events.length > 0) {
				// Connects before fetching the service. A null service skips sending, and the
				// finally block then deletes an empty list.
				SingleSendProcessManager.getInstance().connect();
				processor = SingleSendProcessManager.getInstance().getService();
				if (processor != null) {
					sending = true;
					for (Event event : events) {
						if (processor.sendSingle(event.toString())) {
							sentEvents.add(event);
						}
					}
					AnalyticsLogger.logStatus("Process has sent finish + " + sentEvents.size());
				}
			}
		} catch (Exception e) {
			AnalyticsLogger.logException(e);
		} finally {
			if (sending) {
				sending = false;
			}
			// Runs even after an exception, so events accepted before a failure are still removed
			// and not sent twice.
			storage.deleteEventList(sentEvents);
			sentEvents.clear();
			sentEvents = null;
		}
	}
}
