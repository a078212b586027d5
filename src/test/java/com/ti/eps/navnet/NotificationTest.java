/*
 * Checks that a callback registered through NavNet hears node events as directories are made and
 * removed under the devices folder passed to EngineServer.client. Each event is queued as a
 * "pointer:event" string, so each assertion waits with a timeout for the next one; in these tests
 * event 1 follows a directory being made and 0 its removal. A separate process running
 * SecondClient registers after the changes, and its sorted printed lines show which nodes the
 * server replays as attached. Each test closes its server at the end.
 */
package com.ti.eps.navnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Node notifications through the server's callback to its clients. */
public class NotificationTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A second client process: registers, prints what it is told for two seconds, shuts down. */
    public static class SecondClient {
        /**
         * Output goes to standard output so secondClientTold can read it, and the explicit exit
         * ends the process so the parent's waitFor returns.
         */
        public static void main(String[] args) throws Exception {
            NavNet.init("");
            NavNet.registerNotifyCallback((node, event) -> System.out.println("told " + node.getCPtr() + ":" + event));
            // The two-second sleep is the only window in which the server's replay can arrive and
            // be printed.
            Thread.sleep(2000);
            NavNet.shutdown();
            System.exit(0);
        }
    }

    @Test
    public void aListenerHearsOfDevicesUntilUnregisteredAndALaterClientOfThoseAttached() throws Exception {
        File devices = tmp.newFolder("devices");
        assertTrue(new File(devices, "calc").mkdir());
        EngineServer server = EngineServer.client(tmp.getRoot(), devices);
        BlockingQueue<String> told = new LinkedBlockingQueue<>();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.registerNotifyCallback((node, event) -> told.add(node.getCPtr() + ":" + event)));
        // The calc directory made before the server started is reported as node 2, event 1, as
        // soon as the callback is registered.
        assertEquals("the attached device", "2:1", told.poll(5, TimeUnit.SECONDS));
        File plugged = new File(devices, "plugged");
        assertTrue(plugged.mkdir());
        // A directory made while listening gets the next pointer, 3; deleting it then yields 3
        // with event 0.
        assertEquals("3:1", told.poll(5, TimeUnit.SECONDS));
        assertTrue(plugged.delete());
        assertEquals("3:0", told.poll(5, TimeUnit.SECONDS));

        // A second client registering now is told by the server's replay of the nodes it holds as
        // attached, the removed one no longer among them.
        assertEquals(Arrays.asList("told 2:1"), secondClientTold());

        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.unregisterNotifyCallback());
        assertTrue(new File(devices, "unheard").mkdir());
        // After unregistering, a new directory must produce nothing within two seconds, and a
        // timed-out poll returns null.
        assertNull(told.poll(2, TimeUnit.SECONDS));
        server.close();
    }

    @Test
    public void aListenerRegisteredAgainAfterTheLastLeftHearsLiveEventsAndALaterReplayHoldsEachDeviceOnce() throws Exception {
        File devices = tmp.newFolder("devices");
        assertTrue(new File(devices, "calc").mkdir());
        assertTrue(new File(devices, "calc2").mkdir());
        EngineServer server = EngineServer.client(tmp.getRoot(), devices);
        BlockingQueue<String> first = new LinkedBlockingQueue<>();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.registerNotifyCallback((node, event) -> first.add(node.getCPtr() + ":" + event)));
        // Two devices exist at start, as pointers 2 and 3; a set is compared because their arrival
        // order is not fixed.
        Set<String> attached = new HashSet<>(Arrays.asList("2:1", "3:1"));
        assertEquals(attached, take(first, 2));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.unregisterNotifyCallback());

        BlockingQueue<String> again = new LinkedBlockingQueue<>();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.registerNotifyCallback((node, event) -> again.add(node.getCPtr() + ":" + event)));
        // Registering again after the only listener left replays both attached nodes to the new
        // callback.
        assertEquals(attached, take(again, 2));
        File plugged = new File(devices, "plugged");
        assertTrue(plugged.mkdir());
        // The new directory gets 4, after the 2 and 3 already held.
        assertEquals("4:1", again.poll(5, TimeUnit.SECONDS));
        assertTrue(plugged.delete());
        assertEquals("4:0", again.poll(5, TimeUnit.SECONDS));

        // Each device appears once in the second client's replay even though this process
        // registered twice.
        assertEquals(Arrays.asList("told 2:1", "told 3:1"), secondClientTold());
        server.close();
    }

    /** Runs SecondClient in its own process and returns the lines it printed, sorted. */
    private static List<String> secondClientTold() throws Exception {
        // Standard error is discarded so only printed lines are read, and the output is read to
        // its end before waitFor so the child never blocks on a full pipe.
        Process second = EngineServer.clientProcess(SecondClient.class).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        String out = new String(second.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(second.waitFor(30, TimeUnit.SECONDS));
        return out.lines().sorted().collect(Collectors.toList());
    }

    /**
     * Each poll waits up to five seconds; a timed-out poll adds null, so the set then differs from
     * the expected one.
     */
    private static Set<String> take(BlockingQueue<String> told, int count) throws InterruptedException {
        Set<String> events = new HashSet<>();
        for (int i = 0; i < count; i++)
            events.add(told.poll(5, TimeUnit.SECONDS));
        return events;
    }
}
