/*
 * Service side of the binder: subclasses implement sendSingle, and onTransact decodes each
 * incoming call, runs it and writes the boolean back as an int. asInterface gives clients the
 * local object when queryLocalInterface finds one, and otherwise wraps the binder in
 * SingleSendProcessProxy. Proxy and stub must agree on DESCRIPTOR and TRANSACTION_sendSingle.
 */
package com.ralnevio.v4.send;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stub
 * 
 */
public abstract class SingleSendProcessStub extends Binder implements
		SingleSendProcess {

	// 整型常量作为方法的唯一标志
	static final int TRANSACTION_sendSingle = IBinder.FIRST_CALL_TRANSACTION;

	// 接口描述符
	static final String DESCRIPTOR = "com.lenovo.lps.service.send.ISingleSendProcess";

	// 客户端使用此方法对指定的IBinder获得接口
	public static SingleSendProcess asInterface(IBinder obj) {
		if (obj == null) {
			return null;
		}
		// A same-process object is used directly, which avoids parceling.
		IInterface iInterface = obj.queryLocalInterface(DESCRIPTOR);
		if (iInterface != null && iInterface instanceof SingleSendProcess) {
			return (SingleSendProcess) iInterface;
		}
		return new SingleSendProcessProxy(obj);
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		switch (code) {
		// Answers the standard request for the interface descriptor.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_sendSingle:
			// Rejects parcels whose interface token differs from DESCRIPTOR.
			data.enforceInterface(DESCRIPTOR);
			boolean result = this.sendSingle(data.readString());
			reply.writeNoException();
			reply.writeInt(result ? 1 : 0);
			return true;
		}
		// Other codes get Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}
}
