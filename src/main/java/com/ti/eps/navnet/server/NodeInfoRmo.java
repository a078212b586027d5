/*
 * Exported remote holder for a NodeInfoI, such as getNodeInfo's info_rmo; the other side's
 * setNodeInfo lands here through its stub.
 */
package com.ti.eps.navnet.server;

import com.ti.eps.navnet.NodeInfo;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * Remote holder for one NodeInfo, exported on construction through UnicastRemoteObject.
 */
public class NodeInfoRmo extends UnicastRemoteObject implements NodeInfoI {

	/**
	 * Null until set; read back after the call.
	 */
	private NodeInfo nodeInfo;

	public NodeInfoRmo() throws RemoteException {
		super();
	}

	@Override
	public NodeInfo getNodeInfo() throws RemoteException {
		return nodeInfo;
	}

	@Override
	public void setNodeInfo(NodeInfo nodeInfo) throws RemoteException {
		this.nodeInfo = nodeInfo;
	}

}
