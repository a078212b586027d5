package com.ti.eps.navnet.server;

import com.ti.eps.navnet.OpHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote holder of one OpHandle, read and written by the other side of an RMI call.
 */
public interface OpHandleI extends Remote {
	/**
	 * createOperationHandle returns its OpHandle directly as a serialized copy.
	 */
	public OpHandle getOpHandle() throws RemoteException;

	public void setOpHandle(OpHandle opHandle) throws RemoteException;
}
