/*
 * Drives NavNet against a real server started once for the class, checking services on the local
 * node and raw data on connections to them. Tests that start SERVICE stop it before ending,
 * because an id already on offer can't be started a second time, as aServiceIdIsOfferedOnce shows.
 * One test restarts the server partway through and another runs a second client process.
 */
package com.ti.eps.navnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

/** Services on the local node and raw data on connections, through a real server. */
public class ConnectionTest extends EngineClient {
    /**
     * Service id used by most tests; it must be free whenever a test starts it.
     */
    static final int SERVICE = NavNet.TI_NN_SERVICE_TE_MLPDEV;

    @BeforeClass
    public static void start() throws Exception {
        // No devices folder is given here, unlike DeviceTest.
        server = EngineServer.client(tmp.getRoot(), null);
    }

    static NodeHandle localNode() {
        NodeHandle local = new NodeHandle();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getLocalNode(local));
        return local;
    }

    /**
     * len starts at the buffer size and afterwards holds the count received, and only that many
     * bytes are decoded, so "hello" read into 64 bytes gives five characters, not 64.
     */
    static String read(ConnectionHandle ch, int size) {
        byte[] buf = new byte[size];
        IntegerBox len = new IntegerBox(size);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.read(ch, 1000, buf, len));
        return new String(buf, 0, len.getValue(), StandardCharsets.UTF_8);
    }

    @Test
    public void dataWrittenOnOneEndIsReadOnTheOther() {
        // AtomicReferences carry what the service callback sees out of the lambda, which can only
        // capture effectively final locals.
        AtomicReference<ConnectionHandle> end = new AtomicReference<>();
        AtomicReference<Long> given = new AtomicReference<>();
        Context context = new Context();
        // 77 is a marker that the service callback must get back unchanged, checked below.
        context.setCPtr(77);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.startService(SERVICE, context, (c, ctx) -> {
            end.set(c);
            given.set(ctx.getCPtr());
        }));
        ConnectionHandle ch = new ConnectionHandle();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.connect(localNode(), SERVICE, ch));
        // This relies on the service callback having already run by the time connect returns.
        assertNotNull("service callback", end.get());
        assertEquals(77L, (long) given.get());

        byte[] hello = "hello".getBytes(StandardCharsets.UTF_8);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.write(ch, hello, hello.length));
        // A 2-byte buffer for the 5-byte packet is refused, yet the next read still gets "hello",
        // so a refused read leaves the packet queued.
        assertEquals("a packet longer than the buffer", NavNet.TI_NN_ERR_DATA_SIZE_EXCEEDED,
                NavNet.read(end.get(), 1000, new byte[2], new IntegerBox(2)));
        assertEquals("hello", read(end.get(), 64));
        byte[] back = "back".getBytes(StandardCharsets.UTF_8);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.write(end.get(), back, back.length));
        assertEquals("back", read(ch, 64));

        NodeHandle node = new NodeHandle();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getNodeHandle(ch, node));
        // A connection to a service on the local node reports the local node as its node.
        assertEquals(localNode().getCPtr(), node.getCPtr());
        IntegerBox id = new IntegerBox();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getRemoteServiceId(ch, id));
        assertEquals(SERVICE, id.getValue());
        int data = NavNet.getConnMaxDataLength(ch);
        assertTrue(data >= NavNet.TI_NN_MIN_DATA_SIZE);
        assertTrue(NavNet.getConnMaxPktSize(ch) > data);

        // Each end is closed on its own before the service stops.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.disconnect(end.get()));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.disconnect(ch));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.stopService(SERVICE));
    }

    @Test
    public void stoppingTheMessageServiceLeavesTheOtherServicesListener() {
        AtomicReference<ConnectionHandle> end = new AtomicReference<>();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.startService(SERVICE, new Context(), (c, ctx) -> end.set(c)));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.startService(NavNet.TI_NN_SERVICE_MESSAGE, new Context(), (c, ctx) -> { }));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.stopService(NavNet.TI_NN_SERVICE_MESSAGE));
        ConnectionHandle ch = new ConnectionHandle();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.connect(localNode(), SERVICE, ch));
        assertNotNull("the other service's callback", end.get());
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.disconnect(ch));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.stopService(SERVICE));
    }

    @Test
    public void aServiceStartedBeforeShutdownIsStartedOnTheServerAfterANewInit() throws Exception {
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.startService(SERVICE, new Context(), (c, ctx) -> { }));
        // The server is restarted while SERVICE is still started; starting SERVICE again on the
        // new server succeeds and takes connections.
        server.close();
        server = EngineServer.client(tmp.getRoot(), null);
        AtomicReference<ConnectionHandle> end = new AtomicReference<>();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.startService(SERVICE, new Context(), (c, ctx) -> end.set(c)));
        ConnectionHandle ch = new ConnectionHandle();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.connect(localNode(), SERVICE, ch));
        assertNotNull("service callback", end.get());
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.disconnect(ch));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.stopService(SERVICE));
    }

    /** Another client process: shuts down, inits again, starts SERVICE and exits without shutting down. */
    public static class ReinitClient {
        /**
         * Exits through System.exit without a second shutdown, so only its shutdown hook can stop
         * SERVICE.
         */
        public static void main(String[] args) {
            NavNet.init("");
            NavNet.shutdown();
            NavNet.init("");
            NavNet.startService(SERVICE, new Context(), (c, ctx) -> { });
            System.exit(0);
        }
    }

    @Test
    public void theShutdownHookOfAClientThatInitedAgainStopsItsService() throws Exception {
        // Its output is discarded; the test waits up to 30 seconds for it to exit.
        Process other = EngineServer.clientProcess(ReinitClient.class).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        assertTrue(other.waitFor(30, TimeUnit.SECONDS));
        // TI_NN_INVALID_PORT shows nobody offers SERVICE any more, so the exited client's service
        // was stopped.
        assertEquals(NavNet.TI_NN_INVALID_PORT, NavNet.connect(localNode(), SERVICE, new ConnectionHandle()));
    }

    @Test
    public void aServiceIdIsOfferedOnce() {
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.startService(SERVICE, new Context(), (c, ctx) -> { }));
        String dir = tmp.getRoot().getAbsolutePath();
        // The same id through the sync service start is refused with TI_NN_ERR_MULTIPLE_CALL while
        // SERVICE is on offer.
        assertEquals(NavNet.TI_NN_ERR_MULTIPLE_CALL, NavNet.syncServiceStart(SERVICE, dir, dir, (t, p, n, o, nh) -> 1));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.stopService(SERVICE));
        // Once the service is stopped, connecting to its id gives TI_NN_INVALID_PORT.
        assertEquals(NavNet.TI_NN_INVALID_PORT, NavNet.connect(localNode(), SERVICE, new ConnectionHandle()));
    }

    @Test
    public void connectionRulesAndErrors() {
        NodeHandle nowhere = new NodeHandle();
        // 999 is a handle value that no node of this server has.
        nowhere.setCPtr(999);
        ConnectionHandle ch = new ConnectionHandle();
        assertEquals(NavNet.TI_NN_ERR_INVALID_NODE_HANDLE, NavNet.connect(nowhere, NavNet.TI_NN_DEVICE_INFO, ch));
        assertEquals(NavNet.TI_NN_ERR_INVALID_NODE_HANDLE, NavNet.getNodeMaxDataLength(nowhere));

        // The engine's own device-info service takes raw writes and sends nothing back.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.connect(localNode(), NavNet.TI_NN_DEVICE_INFO, ch));
        int max = NavNet.getMaxDataLength();
        // Exactly getMaxDataLength bytes may be written; one byte more gets
        // TI_NN_ERR_DATA_SIZE_EXCEEDED.
        assertEquals(NavNet.TI_NN_ERR_DATA_SIZE_EXCEEDED, NavNet.write(ch, new byte[max + 1], max + 1));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.write(ch, new byte[max], max));
        // Nothing ever comes back, so a read with a timeout of 100 ends in
        // TI_NN_ERR_NODE_UNRESPONSIVE.
        assertEquals(NavNet.TI_NN_ERR_NODE_UNRESPONSIVE, NavNet.read(ch, 100, new byte[8], new IntegerBox(8)));

        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.disconnect(ch));
        // A closed handle is invalid both for a second disconnect and for writes.
        assertEquals(NavNet.TI_NN_ERR_INVALID_CONNECTION, NavNet.disconnect(ch));
        assertEquals(NavNet.TI_NN_ERR_INVALID_CONNECTION, NavNet.write(ch, new byte[1], 1));
    }
}
