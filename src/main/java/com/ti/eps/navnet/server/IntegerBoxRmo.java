/*
 * Exported remote holder for an IntegerBoxI, such as read's len_rmo, or the loginCallback holders,
 * where the server exports them and the client fills them.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.IntegerBox;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Remote holder for one IntegerBox, exported on construction through UnicastRemoteObject.
 */
public class IntegerBoxRmo extends UnicastRemoteObject implements IntegerBoxI {

	/**
	 * Null until set, not an IntegerBox of 0.
	 */
	private IntegerBox integerBox;

	public IntegerBoxRmo() throws RemoteException {
		super();
	}

	@Override
	public IntegerBox getIntegerBox() throws RemoteException {
		return integerBox;
	}

	@Override
	public void setIntegerBox(IntegerBox integerBox) throws RemoteException {
		this.integerBox = integerBox;
	}

}
