/*
 * Client side of the binder, used when the service object lives in another process: it writes the
 * interface token and string, calls transact, then reads the exception status and the result.
 */
package com.ralnevio.v4.send;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Proxy
 * 
 */
final class SingleSendProcessProxy implements SingleSendProcess {
	private IBinder remote;

	SingleSendProcessProxy(IBinder remoteObj) {
		remote = remoteObj;
	}

	// 返回Binder本身，包装在此类中用于跨进程调用，即远程服务
	@Override
	public IBinder asBinder() {
		return remote;
	}

	@Override
	public boolean sendSingle(String coLogContent) throws RemoteException {
		// 创建_data来传送需要的参数
		Parcel _data = Parcel.obtain();

		// 创建_reply来获取返回值
		Parcel _reply = Parcel.obtain();

		boolean result = true;
		try {
			// The token must equal DESCRIPTOR, or the stub's enforceInterface rejects the call.
			_data.writeInterfaceToken(SingleSendProcessStub.DESCRIPTOR);
			_data.writeString(coLogContent);
			remote.transact(SingleSendProcessStub.TRANSACTION_sendSingle,
					_data, _reply, 0);
			_reply.readException(); // 监测远程调用时的异常
			// The stub writes 1 for true and 0 for false; any nonzero value reads as true.
			result = _reply.readInt() == 0 ? false : true;
		} finally {
			// Both parcels go back to the pool even when transact or readException throws.
			_reply.recycle();
			_data.recycle();
		}
		return result;
	}
}
