/*
 * Receives the bind callbacks for the single-send service and stores the resulting interface on
 * the manager, where callers read it through getService.
 */
package com.lenovo.lps.reaper.sdk.report;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.ralnevio.v4.send.SingleSendProcessStub;

final class SingleSendConnection implements ServiceConnection {

    final SingleSendProcessManager manager;

    SingleSendConnection(SingleSendProcessManager manager) {
        this.manager = manager;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is converted into a callable interface; a null result leaves the manager
        // without a handle.
        manager.service = SingleSendProcessStub.asInterface(service);
        if (manager.service != null) {
            DebugLog.debug("SingleSendProcessManager", "get binder success! "
                    + ReaperConfig.getInstance().getAppKey());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        DebugLog.debug("SingleSendProcessManager", "onServiceDisconnected");
        // Clearing the field lets the manager's next connect call start and bind the service
        // again.
        manager.service = null;
    }
}
