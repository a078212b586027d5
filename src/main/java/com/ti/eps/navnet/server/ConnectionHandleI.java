package com.ti.eps.navnet.server;

import com.ti.eps.navnet.ConnectionHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote holder of one ConnectionHandle, read and written by the other side of an RMI call.
 */
public interface ConnectionHandleI extends Remote {
	public ConnectionHandle getConnectionHandle() throws RemoteException;

	/**
	 * connect returns the new handle through this; a plain ConnectionHandle argument would arrive
	 * only as a copy.
	 */
	public void setConnectionHandle(ConnectionHandle connectionHandle) throws RemoteException;
}
