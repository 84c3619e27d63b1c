/*
 * Holds one shared handle to an external single-send service, which it starts and binds by
 * explicit package and class name.
 */
package com.lenovo.lps.reaper.sdk.report;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;
import com.ralnevio.v4.send.SingleSendProcess;

public final class SingleSendProcessManager {

    private static SingleSendProcessManager instance = new SingleSendProcessManager();

    SingleSendProcess service = null;

    private ServiceConnection connection = new SingleSendConnection(this);

    private SingleSendProcessManager() {
    }

    public static SingleSendProcessManager getInstance() {
        return instance;
    }

    public SingleSendProcess getService() {
        return service;
    }

    public void connect() {
        try {
            // Nothing is done while a handle is held, so repeated calls don't bind again.
            if (service == null) {
                Intent intent = new Intent();
                intent.setClassName("com.lenovo.lps.service",
                        "com.lenovo.lps.service.send.SingleSendService");
                ReaperConfig.getInstance().getContext().startService(intent);
                ReaperConfig.getInstance().getContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                // Binding completes asynchronously. The fixed two-second wait gives the connection
                // callback time to set service, though getService can still return null if the
                // callback hasn't arrived.
                Thread.sleep(2000L);
            }
        } catch (Exception ex) {
            AnalyticsLogger.logException(ex);
        }
    }
}
