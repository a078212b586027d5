/*
 * Tests the login service, the session handles kept for each node and the message service against
 * one server shared by the class. start makes a devices folder holding the device calc, starts the
 * server as this process's client, and takes the local node and the first enumerated node, the
 * device. The login tests start and stop the login service themselves, and loginRefusals expects
 * it stopped before it starts.
 */
package com.ti.eps.navnet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.BeforeClass;
import org.junit.Test;

/** The login service, session handles and the message service, through a real server. */
public class LoginMessageTest extends EngineClient {
    static final NodeHandle local = new NodeHandle();
    static final NodeHandle device = new NodeHandle();

    @BeforeClass
    public static void start() throws Exception {
        File devices = tmp.newFolder("devices");
        assertTrue(new File(devices, "calc").mkdir());
        server = EngineServer.client(tmp.getRoot(), devices);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getLocalNode(local));
        OpHandle op = NavNet.createOperationHandle();
        NavNet.nodeEnumInit(op);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.nodeEnumNext(op, device));
    }

    /**
     * Reads a node's session handle, asserting that the call succeeds.
     */
    static int session(NodeHandle node) {
        IntegerBox box = new IntegerBox();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getSessionHandle(node, box));
        return box.getValue();
    }

    @Test
    public void aLoginTheListenerAcceptsSetsTheSessionHandleItLeft() {
        AtomicReference<String> asked = new AtomicReference<>();
        // The listener records the node handle, user and password, leaves 4242 in the session box
        // and accepts by returning 1.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.loginServiceStart((node, user, password, session, type, actions) -> {
            asked.set(node.getCPtr() + " " + user + "/" + password);
            session.setValue(4242);
            return 1;
        }));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.login(local, NavNet.createOperationHandle(), "ann", "secret",
                new IntegerBox(4), new IntegerBox(6)));
        // The local node's handle is 1.
        assertEquals("1 ann/secret", asked.get());
        assertEquals(4242, session(local));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.loginServiceStop());

        // A session handle can be set directly on the device node and read back.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.setSessionHandle(device, 7));
        assertEquals(7, session(device));
        NodeHandle nowhere = new NodeHandle();
        // 999 names no node, so reading its session fails.
        nowhere.setCPtr(999);
        assertEquals(NavNet.TI_NN_ERR_INVALID_NODE_HANDLE, NavNet.getSessionHandle(nowhere, new IntegerBox()));
    }

    @Test
    public void loginRefusals() {
        OpHandle op = NavNet.createOperationHandle();
        // Before the login service is started a login gives NOT_SUBSCRIBED.
        assertEquals(NavNet.TI_NN_ERR_NOT_SUBSCRIBED, NavNet.login(local, op, "ann", "secret", new IntegerBox(), new IntegerBox()));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.loginServiceStart((node, user, password, session, type, actions) -> 0));
        int before = session(local);
        // A listener returning 0 refuses the login, and the node's session is left unchanged.
        assertEquals(NavNet.TI_NN_ERR_LOGIN, NavNet.login(local, op, "ann", "wrong", new IntegerBox(), new IntegerBox()));
        assertEquals(before, session(local));
        assertEquals("a device has no login service", NavNet.TI_NN_ERR_NOT_SUPPORTED,
                NavNet.login(device, op, "ann", "secret", new IntegerBox(), new IntegerBox()));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.loginServiceStop());
    }

    @Test
    public void aMessageReachesTheListenerOfItsType() {
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.messageServiceStart());
        // A second start without a stop gives MULTIPLE_CALL.
        assertEquals(NavNet.TI_NN_ERR_MULTIPLE_CALL, NavNet.messageServiceStart());
        AtomicReference<String> told = new AtomicReference<>();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.messageServiceRegister(7, (node, text, length) -> told.set(node.getCPtr() + " " + text + " " + length)));
        // A second listener is refused while one is registered.
        assertEquals("the server holds one message client", NavNet.TI_NN_ERR_UNKNOWN, NavNet.messageServiceRegister(8, (node, text, length) -> { }));

        ConnectionHandle ch = new ConnectionHandle();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.connect(local, NavNet.TI_NN_SERVICE_MESSAGE, ch));
        // The first byte is the message type, 7; the listener gets the remaining text, hi, and its
        // length, 2.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.write(ch, new byte[] {7, 'h', 'i'}, 3));
        assertEquals("1 hi 2", told.getAndSet(null));
        // A type with no listener still writes successfully and reaches nobody.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.write(ch, new byte[] {9, 'x'}, 2));
        assertNull("nobody registered type 9", told.get());
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.disconnect(ch));

        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.messageServiceStop());
        // Stopping an already stopped service gives INVALID_PORT.
        assertEquals(NavNet.TI_NN_INVALID_PORT, NavNet.messageServiceStop());
    }
}
