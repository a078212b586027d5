package com.ti.eps.navnet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.logging.Logger;

/**
 * Drains the child's stderr so the child does not block once the pipe buffer fills; lines are read
 * and dropped.
 */
class OutputReaderStderr implements Runnable {

    private Process process;

    public OutputReaderStderr(Process proc) {
        this.process = proc;
    }

    /**
     * Ends when the stream reaches end of file or a read fails; a failure is logged and the thread
     * returns.
     */
    public void run() {
        try {
            // A Buffered Reader to monitor stderr (finer process control)
            BufferedReader stdError = new BufferedReader(new
                    InputStreamReader(process.getErrorStream()));

            // Create variable for the stderr lines
            String commandError;

            // After the stderr stream is closed, the following loop 'should'
            // terminate as the commandError variable will be null.
            while ((commandError = stdError.readLine()) != null) {
            }
        } catch ( Exception ex ) {
        	// log exception
        	Logger.getLogger(getClass().getName()).severe(ex.getMessage());
        }
    }
}
