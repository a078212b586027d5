package com.ti.eps.navnet.server;

import com.ti.eps.navnet.Rectangle;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Remote holder of one Rectangle, read and written by the other side of an RMI call.
 */
public interface RectangleI extends Remote {
	public Rectangle getRectangle() throws RemoteException;

	/**
	 * A holder is needed whenever the callee must change the Rectangle that the caller keeps.
	 */
	public void setRectangle(Rectangle rectangle) throws RemoteException;
}
