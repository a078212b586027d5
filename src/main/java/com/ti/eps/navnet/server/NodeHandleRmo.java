/*
 * Exported remote holder for a NodeHandleI, such as nh_rmo in getLocalNode, nodeEnumNext and
 * getNodeHandle; the other side writes through its stub.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.NodeHandle;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Remote holder for one NodeHandle, exported on construction through UnicastRemoteObject.
 */
public class NodeHandleRmo extends UnicastRemoteObject implements NodeHandleI {

	/**
	 * Null until set; read back after the call.
	 */
	private NodeHandle nodeHandle;

	public NodeHandleRmo() throws RemoteException {
		super();
	}

	@Override
	public NodeHandle getNodeHandle() throws RemoteException {
		return nodeHandle;
	}

	@Override
	public void setNodeHandle(NodeHandle nodeHandle) throws RemoteException {
		this.nodeHandle = nodeHandle;
	}

}
