package com.ti.eps.navnet;

import java.io.Serializable;

/**
 * Handle of one operation of the engine. It only carries the engine's value, which the engine sets and reads
 * through setCPtr and getCPtr; Serializable so it can cross RMI calls.
 */
public class OpHandle implements Serializable {
	/**
	 * Comes from the server's createOperationHandle and is passed back by value on every later
	 * operation call.
	 */
	private long cPtr;

	public OpHandle() {
	}

	public long getCPtr() {
		return cPtr;
	}

	public void setCPtr(long cPtr) {
		this.cPtr = cPtr;
	}
}
