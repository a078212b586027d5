package com.ti.eps.navnet.server;

import com.ti.eps.navnet.FileAttributes;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote holder of one FileAttributes, read and written by the other side of an RMI call.
 */
public interface FileAttributesI extends Remote {
	public FileAttributes getFileAttributes() throws RemoteException;

	/**
	 * dirEnumNext and getFileAttributes hand back their results here, since a plain FileAttributes
	 * would be copied.
	 */
	public void setFileAttributes(FileAttributes fileAttributes) throws RemoteException;
}
