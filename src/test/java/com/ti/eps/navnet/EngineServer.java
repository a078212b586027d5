package com.ti.eps.navnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the server program and the harness as their users do, each in its own
 * process, on the classes and the engine stand-in that the build made.
 */
class EngineServer {
    static final String CLASSES = System.getProperty("navnet.classes", "target/classes");
    static final String NATIVE = System.getProperty("navnet.native", "target/native");
    static final String JAVA = System.getProperty("java.home") + "/bin/java";

    final File dir;
    final Process process;

    /** Starts the server in dir, with devices as NAVNET_DEVICES, and waits until it is bound. */
    EngineServer(File dir, File devices) throws Exception {
        this.dir = dir;
        ProcessBuilder pb = new ProcessBuilder(JAVA, "-Djava.library.path=" + NATIVE, "-cp", CLASSES,
                "com.ti.eps.navnet.server.RemoteNavnetServer");
        // The output goes to server.log in dir, so log() can show it when binding or exiting
        // fails.
        pb.directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "server.log"));
        if (devices != null)
            pb.environment().put("NAVNET_DEVICES", devices.getAbsolutePath());
        process = pb.start();
        // This polls the registry up to 100 times, 200 ms apart, which is about 20 seconds. A
        // server process that has already ended fails the test at once, with its log.
        for (int i = 0; i < 100; i++) {
            try {
                Naming.lookup("//localhost:1099/RemoteNavnetServer");
                return;
            } catch (Exception notYet) {
                assertTrue("server ended: " + log(), process.isAlive());
                Thread.sleep(200);
            }
        }
        process.destroyForcibly();
        fail("server did not bind: " + log());
    }

    String log() throws IOException {
        return new String(Files.readAllBytes(new File(dir, "server.log").toPath()), StandardCharsets.UTF_8);
    }

    /** Waits for the server to exit by itself; it is killed and the test fails if it does not. */
    void awaitExit() throws Exception {
        if (!process.waitFor(20, TimeUnit.SECONDS)) {
            process.destroyForcibly().waitFor();
            fail("server did not exit after its last client");
        }
    }

    /** Starts a server in dir and makes this process its client. */
    static EngineServer client(File dir, File devices) throws Exception {
        EngineServer server = new EngineServer(dir, devices);
        // This runs only after the constructor has seen the server bound in the registry.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.init(""));
        return server;
    }

    /** Shuts this client down, its server's last, and waits for the server to exit. */
    void close() throws Exception {
        // The server exits once its last client shuts down, so awaitExit passes only if this
        // process is that last client.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.shutdown());
        awaitExit();
    }

    /** Waits until no server is bound any more. */
    static void awaitUnbound() throws Exception {
        // This polls up to 100 times, 200 ms apart. A failing lookup means the name is gone.
        for (int i = 0; i < 100; i++) {
            try {
                Naming.lookup("//localhost:1099/RemoteNavnetServer");
                Thread.sleep(200);
            } catch (Exception gone) {
                return;
            }
        }
        fail("server still bound");
    }

    /** A process running main, a client class of the tests, on the classes and the test classes. */
    static ProcessBuilder clientProcess(Class<?> main) {
        return new ProcessBuilder(JAVA, "-cp", CLASSES + File.pathSeparator + System.getProperty("navnet.testClasses"),
                main.getName());
    }

    /** Runs the harness in dir with choice on its standard input and returns what it printed. */
    static String harness(File dir, String choice, String... options) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList(JAVA, "-cp", CLASSES));
        command.addAll(Arrays.asList(options));
        command.add("com.ti.eps.navnet.main");
        ProcessBuilder pb = new ProcessBuilder(command);
        pb.directory(dir).redirectErrorStream(true);
        Process p = pb.start();
        // Closing the stream after the choice gives the harness end of input, so it does not wait
        // for more.
        try (OutputStream in = p.getOutputStream()) {
            in.write((choice + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor, so a full output pipe cannot stall the harness.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue("harness did not end", p.waitFor(120, TimeUnit.SECONDS));
        return out;
    }
}
