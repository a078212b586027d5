/*
 * Exported remote holder passed where a call wants a ContextI, such as getOperationContext's
 * context_rmo; the other side gets a stub, so its setContext lands here.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.Context;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Remote holder for one Context, exported on construction through UnicastRemoteObject.
 */
public class ContextRmo extends UnicastRemoteObject implements ContextI {

	/**
	 * Null until set; read back after the call.
	 */
	private Context context;

	public ContextRmo() throws RemoteException {
		super();
	}

	@Override
	public Context getContext() throws RemoteException {
		return context;
	}

	@Override
	public void setContext(Context context) throws RemoteException {
		this.context = context;
	}

}
