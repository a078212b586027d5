/*
 * Remote byte-array holder: createArray allocates a zero-filled array of the current size (255
 * unless setArraySize changed it), and setByteArray replaces the array outright, so getByteArray
 * returns null until one of them runs.
 */
package com.ti.eps.navnet.server;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class ByteArrayRmo extends UnicastRemoteObject implements ByteArrayI {

	private int size = 255;
	private byte[] array;

	public ByteArrayRmo() throws RemoteException {
		super();
	}

	public int getArraySize() throws RemoteException {
		return size;
	}

	public void setArraySize(int length) throws RemoteException {
		size = length;
	}

	public void createArray() throws RemoteException {
		array = new byte[size];
	}

	@Override
	public byte[] getByteArray() throws RemoteException {
		return array;
	}

	@Override
	public void setByteArray(byte[] array) throws RemoteException {
		this.array = array;
	}

}
