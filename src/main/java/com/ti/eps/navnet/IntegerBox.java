package com.ti.eps.navnet;

import java.io.Serializable;

/**
 * Box for one int that a call fills in for its caller; Serializable so it can cross RMI calls.
 */
public class IntegerBox implements Serializable {
	/**
	 * In and out: read gets the buffer size here and leaves the received length.
	 */
	private int value;

	public IntegerBox() {
	}

	public IntegerBox(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
