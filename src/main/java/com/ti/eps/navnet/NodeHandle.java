package com.ti.eps.navnet;

import java.io.Serializable;

/**
 * Handle of one node of the engine. It only carries the engine's value, which the engine sets and reads
 * through setCPtr and getCPtr; Serializable so it can cross RMI calls. Two handles of the same value
 * are equal, as the server's node list needs when a node's removal comes with a new instance.
 */
public class NodeHandle implements Serializable {
	private long cPtr;

	public NodeHandle() {
	}

	public long getCPtr() {
		return cPtr;
	}

	public void setCPtr(long cPtr) {
		this.cPtr = cPtr;
	}

	/**
	 * Compares only cPtr, so a copy deserialized from an RMI call equals the instance the list
	 * already holds.
	 */
	@Override
	public boolean equals(Object other) {
		return other instanceof NodeHandle && ((NodeHandle) other).cPtr == cPtr;
	}

	@Override
	public int hashCode() {
		return Long.hashCode(cPtr);
	}
}
