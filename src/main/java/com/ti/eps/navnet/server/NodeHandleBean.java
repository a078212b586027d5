package com.ti.eps.navnet.server;

import com.ti.eps.navnet.NodeHandle;

/**
 * One attached node in the server's node list, with the flag that marks an OS install to it as
 * running.
 */
public class NodeHandleBean {

	private NodeHandle nh;
	/**
	 * Starts false, so a node that has just been listed has no install running.
	 */
	private boolean installOS = false;

	public NodeHandle getNH() {
		return nh;
	}

	public void setNH(NodeHandle nh) {
		this.nh = nh;
	}

	public boolean isInstallOS() {
		return installOS;
	}

	public void setInstallOS(boolean installOS) {
		this.installOS = installOS;
	}
}
