/*
 * Stand-in for the binder of the outside system service com.lenovo.lps.service/.send.SingleSendService
 * (another app on Lenovo devices, which relays each event line). It keeps the lines it receives.
 */
package com.lenovo.lps.service.send;

import android.os.IBinder;

import com.ralnevio.v4.send.SingleSendProcessStub;

import java.util.ArrayList;
import java.util.List;

public class SingleSendServiceStandIn extends SingleSendProcessStub {
	public final List<String> lines = new ArrayList<String>();

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public synchronized boolean sendSingle(String line) {
		lines.add(line);
		return true;
	}
}
