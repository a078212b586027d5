/*
 * Exported remote holder passed where a call wants a FileAttributesI, such as fa_rmo in
 * getFileAttributes and dirEnumNext; the other side's setFileAttributes lands here through its
 * stub.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.FileAttributes;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Remote holder for one FileAttributes, exported on construction through UnicastRemoteObject.
 */
public class FileAttributesRmo extends UnicastRemoteObject implements FileAttributesI {

	/**
	 * Null until set; read back after the call.
	 */
	private FileAttributes fileAttributes;

	public FileAttributesRmo() throws RemoteException {
		super();
	}

	@Override
	public FileAttributes getFileAttributes() throws RemoteException {
		return fileAttributes;
	}

	@Override
	public void setFileAttributes(FileAttributes fileAttributes) throws RemoteException {
		this.fileAttributes = fileAttributes;
	}

}
