package com.ti.eps.navnet.server;

import com.ti.eps.navnet.Context;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote holder of one Context, read and written by the other side of an RMI call.
 */
public interface ContextI extends Remote {
	/**
	 * getOperationContext returns the operation's Context through this holder.
	 */
	public Context getContext() throws RemoteException;

	public void setContext(Context context) throws RemoteException;
}
