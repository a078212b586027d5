package com.ti.eps.navnet.server;

/**
 * Started by the first init: pings the clients at a steady interval, so the server notices
 * clients that have died and exits once none is left.
 */
public class checkConnThread implements Runnable {

	/** Milliseconds between two pings. */
	public static final int PING_INTERVAL = 1000;

	public void run() {
		while (true) {
			try {
				Thread.sleep(PING_INTERVAL);
			} catch (InterruptedException e) {
				return;
			}
			// Sleeping first means the first ping comes one interval after the thread starts.
			RemoteNavnetServer.pingClients();
		}
	}
}
