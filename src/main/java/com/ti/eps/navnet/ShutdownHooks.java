/*
 * Registers a JVM shutdown hook that logs its start and calls NavNet.shutdown unless
 * NavNet.isShutdown is already set; a failure to register is only logged.
 */
package com.ti.eps.navnet;

import java.util.logging.Level;

public class ShutdownHooks implements Runnable {

	@Override
	public void run() {
    	NavNet.m_logger.log(Level.INFO, "Shutdown hook started.");
    	if (!NavNet.isShutdown) {
    		NavNet.shutdown();
    	}
	}

    public static void init_shutdownhook(){
    	try {
    		Runtime.getRuntime().addShutdownHook(new Thread(new ShutdownHooks()));
    	}
    	catch (Exception e) {
    		NavNet.m_logger.log(Level.SEVERE, "Shutdown hook failed to register.");
    	}
    }
}
