package com.ti.eps.navnet.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote holder of one byte[], read and written by the other side of an RMI call.
 */
public interface ByteArrayI extends Remote {
	public byte[] getByteArray() throws RemoteException;

	/**
	 * Lets the server hand back a filled array, since a plain byte[] argument arrives as a copy.
	 */
	public void setByteArray(byte[] array) throws RemoteException;
}
