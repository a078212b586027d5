package com.ti.eps.navnet.server;

import com.ti.eps.navnet.NodeHandle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote holder of one NodeHandle, read and written by the other side of an RMI call.
 */
public interface NodeHandleI extends Remote {
	public NodeHandle getNodeHandle() throws RemoteException;

	/**
	 * getNodeHandle, getLocalNode and nodeEnumNext hand back their node through this holder.
	 */
	public void setNodeHandle(NodeHandle nodeHandle) throws RemoteException;
}
