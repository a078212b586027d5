package com.ti.eps.navnet.server;

import com.ti.eps.navnet.IntegerBox;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote holder of one IntegerBox, read and written by the other side of an RMI call.
 */
public interface IntegerBoxI extends Remote {
	public IntegerBox getIntegerBox() throws RemoteException;

	/**
	 * Carries every out int of the server calls, such as read's length and installOS's space
	 * deficit.
	 */
	public void setIntegerBox(IntegerBox integerBox) throws RemoteException;
}
