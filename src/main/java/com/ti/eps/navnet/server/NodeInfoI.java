package com.ti.eps.navnet.server;

import com.ti.eps.navnet.NodeInfo;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote holder of one NodeInfo, read and written by the other side of an RMI call.
 */
public interface NodeInfoI extends Remote {
	public NodeInfo getNodeInfo() throws RemoteException;

	/**
	 * getNodeInfo fills the caller's NodeInfo through this, since a NodeInfo argument would be
	 * copied.
	 */
	public void setNodeInfo(NodeInfo nodeInfo) throws RemoteException;
}
