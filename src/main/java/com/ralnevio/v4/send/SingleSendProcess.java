/*
 * Binder interface that sends one log content string to another process and gets back a success
 * flag.
 */
package com.ralnevio.v4.send;

import android.os.IInterface;
import android.os.RemoteException;

public interface SingleSendProcess extends IInterface {
    public boolean sendSingle(String coLogContent) throws RemoteException;
}
