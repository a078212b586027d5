/*
 * Exported remote holder passed where a call wants a ConnectionHandleI, such as connect's ch_rmo.
 * RMI hands the other side a stub, so its setConnectionHandle lands here for the caller to read
 * afterwards.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.ConnectionHandle;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Remote holder for one ConnectionHandle, exported on construction through UnicastRemoteObject.
 */
public class ConnectionHandleRmo extends UnicastRemoteObject implements ConnectionHandleI {

	/**
	 * Null until set; the getter returns the value last set.
	 */
	private ConnectionHandle connectionHandle;

	public ConnectionHandleRmo() throws RemoteException {
		super();
	}

	@Override
	public ConnectionHandle getConnectionHandle() throws RemoteException {
		return connectionHandle;
	}

	@Override
	public void setConnectionHandle(ConnectionHandle connectionHandle) throws RemoteException {
		this.connectionHandle = connectionHandle;
	}

}
