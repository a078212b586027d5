package com.ti.eps.navnet;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.logging.Logger;

/**
 * Drains the child's stdout so the child does not block once the pipe buffer fills; lines are read
 * and dropped.
 */
class OutputReaderStdout implements Runnable {

    private Process process;

    public OutputReaderStdout(Process proc) {
        this.process = proc;
    }

    /**
     * Ends when the stream reaches end of file or a read fails; a failure is logged and the thread
     * returns.
     */
    public void run() {
        try {
            // A Buffered Reader to monitor stdout (finer process control)
            BufferedReader stdOutput = new BufferedReader(new
                    InputStreamReader(process.getInputStream()));

            // Create variable for the stdout lines
            String commandOutput;

            // After the stdout stream is closed, the following loop 'should'
            // terminate as the commandOutput variable will be null.
            while ((commandOutput = stdOutput.readLine()) != null) {
            }
        } catch ( Exception ex ) {
        	// log exception
        	Logger.getLogger(getClass().getName()).severe(ex.getMessage());
        }
    }
}
