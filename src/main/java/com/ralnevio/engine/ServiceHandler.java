package com.ralnevio.engine;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;

/** Keeps the clients that attach with msg.replyTo and hands every other message on to them. */
class ServiceHandler extends Handler {
	private final ChanceAdService service;

	ServiceHandler(ChanceAdService service) {
		// On the main looper, messages are handled one at a time, so the client list is touched
		// from one thread.
		super(Looper.getMainLooper());
		this.service = service;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case ChanceAdService.MSG_ATTACH_SERVICE:
			if (msg.replyTo != null) {
				// A client that attaches twice is kept once but still gets the reply.
				if (!service.clients.contains(msg.replyTo)) {
					service.clients.add(msg.replyTo);
				}
				service.replyWithCode(msg, ChanceAdService.MSG_ATTACH_SERVICE);
			}
			break;
		case ChanceAdService.MSG_DETACH_SERVICE:
			if (msg.replyTo != null) {
				service.clients.remove(msg.replyTo);
				// When the last client leaves, the service stops.
				if (service.clients.isEmpty()) {
					service.replyAndStop(msg);
				} else {
					service.replyWithCode(msg, ChanceAdService.MSG_DETACH_SERVICE);
				}
			}
			break;
		default:
			// Walks backwards so that removing a dead client does not skip the next one.
			for (int i = service.clients.size() - 1; i >= 0; i--) {
				try {
					// A fresh Message per client, since one that was sent cannot be sent again.
					// Only what, arg1 and arg2 pass on.
					service.clients.get(i).send(Message.obtain(null, msg.what, msg.arg1, msg.arg2));
				} catch (RemoteException e) {
					service.clients.remove(i);
				}
			}
		}
	}
}
