/*
 * Runs file-service calls through a real server process against two connections: the local node's
 * sync service, which stores files under root and first asks a recording listener, and the first
 * enumerated device, whose files sit in devices/calc. start builds the device folder, starts the
 * server as this process's client, registers the listener and opens both connections once for the
 * whole class. Each test then reads the shared asked list and answer field, which listenerAccepts
 * resets before every test. Tests share root and the device folder, so each test leaves them as it
 * found them.
 */
package com.ti.eps.navnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** File calls on the local node's file service and on a device, through a real server. */
public class FileServiceTest extends EngineClient {
    static File root, device;
    static final ConnectionHandle local = new ConnectionHandle();
    static final ConnectionHandle onDevice = new ConnectionHandle();
    /**
     * Each entry is the call's type and its params joined by commas; the list is synchronized and
     * answer is volatile so the listener's thread and the test thread see each other's writes.
     */
    static final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    static volatile int answer;

    @BeforeClass
    public static void start() throws Exception {
        File devices = tmp.newFolder("devices");
        device = new File(devices, "calc");
        // mkdirs must report true, so the device folder starts with exactly Examples/a.tns and
        // Examples/b.tns.
        assertTrue(new File(device, "Examples").mkdirs());
        write(new File(device, "Examples/a.tns"), "a");
        write(new File(device, "Examples/b.tns"), "b");
        root = tmp.newFolder("root");
        // The server works in its own folder and reads devices through NAVNET_DEVICES; the client
        // also runs NavNet.init.
        server = EngineServer.client(tmp.newFolder("work"), devices);

        // root is given as both paths; the listener records only the first n params and returns
        // answer, which becomes the call's result.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.syncServiceStart(NavNet.TI_NN_SERVICE_SYNC, root.getPath(), root.getPath(),
                (type, params, n, op, node) -> {
                    asked.add(type + " " + String.join(",", Arrays.copyOf(params, n)));
                    return answer;
                }));
        NodeHandle node = new NodeHandle();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getLocalNode(node));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.connect(node, NavNet.TI_NN_SERVICE_SYNC, local));
        // The same node handle is reused: nodeEnumNext overwrites it with the first enumerated
        // node, the calc device, which onDevice then connects to.
        OpHandle op = NavNet.createOperationHandle();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.nodeEnumInit(op));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.nodeEnumNext(op, node));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.connect(node, NavNet.TI_NN_SERVICE_SYNC, onDevice));
    }

    @Before
    public void listenerAccepts() {
        asked.clear();
        // An answer of 1 accepts every call; aListenerAnsweringZeroOrLessRefusesTheCall lowers it
        // for one test.
        answer = 1;
    }

    static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Reads up to the first NUL byte; the buffer must hold one, or the scan runs past its end.
     */
    static String name(byte[] buffer) {
        int end = 0;
        while (buffer[end] != 0)
            end++;
        return new String(buffer, 0, end, StandardCharsets.UTF_8);
    }

    @Test
    public void eachCallOnTheLocalNodeAsksTheListenerWithItsTypeAndPaths() throws Exception {
        File source = tmp.newFile("source.tns");
        write(source, "data");
        File fetched = new File(tmp.getRoot(), "fetched.tns");
        OpHandle op = NavNet.createOperationHandle();
        FileAttributes fa = new FileAttributes();
        byte[] name = new byte[64];

        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.putFile(local, op, source.getPath(), "file.tns"));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.mkDir(local, op, "a"));
        // Backslash and slash both work as separators, as rename of a\b to a/c below also relies
        // on.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.mkDir(local, op, "a\\b"));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getFileAttributes(local, op, "file.tns", fa));
        assertEquals(4, fa.getSize());
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.rename(local, op, "a\\b", "a/c"));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getFile(local, op, "/file.tns", fetched.getPath()));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.copyFile(local, op, "file.tns", "a/copy.tns"));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.dirEnumInit(local, op, "a"));
        // dirEnumNext fills name as a NUL-terminated string and fa with that entry's attributes.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.dirEnumNext(op, name, name.length, fa));
        assertEquals("c", name(name));
        assertTrue(fa.isDirectory());
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.dirEnumNext(op, name, name.length, fa));
        assertEquals("copy.tns", name(name));
        assertEquals(4, fa.getSize());
        // After the two entries, c and copy.tns, the enumeration reports ENUM_DONE, not an empty
        // name.
        assertEquals(NavNet.TI_NN_ERR_ENUM_DONE, NavNet.dirEnumNext(op, name, name.length, fa));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.dirEnumDone(op));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.deleteFile(local, op, "a/copy.tns"));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.rmDir(local, op, "a/c"));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.rmDir(local, op, "a"));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.syncProcessQueue(local, op));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.syncQueueEmpty(local, op));

        // Each call's type appears in order: putFile 2, mkDir 6, getFileAttributes and dirEnumInit
        // 8, rename 3, getFile 1, copyFile 5, deleteFile 4, rmDir 7, syncProcessQueue 9,
        // syncQueueEmpty 10; dirEnumNext and dirEnumDone ask nothing.
        assertEquals(Arrays.asList("2 file.tns", "6 a", "6 a\\b", "8 file.tns", "3 a\\b,a/c", "1 /file.tns",
                "5 file.tns,a/copy.tns", "8 a", "4 a/copy.tns", "7 a/c", "7 a", "9 ", "10 "), asked);
        assertEquals("data", read(new File(root, "file.tns")));
        assertEquals("data", read(fetched));
        // The copy and both folders were removed, so only the put file is left in root.
        assertArrayEquals(new String[] {"file.tns"}, root.list());
        IntegerBox box = new IntegerBox();
        // The handle ends at full progress with a success result after the last call.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getOperationProgress(op, box));
        assertEquals(NavNet.TI_NN_MAX_OPERATION_PROGRESS, box.getValue());
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getOperationResult(op, box));
        assertEquals(NavNet.TI_NN_SUCCESS, box.getValue());
    }

    @Test
    public void aListenerAnsweringZeroOrLessRefusesTheCall() {
        answer = 0;
        // The listener's 0 comes back as the call's result, and the folder is not made.
        assertEquals(0, NavNet.mkDir(local, NavNet.createOperationHandle(), "refused"));
        assertEquals(Arrays.asList("6 refused"), asked);
        assertFalse(new File(root, "refused").exists());
    }

    @Test
    public void aDeviceAsksNobodyAndKeepsItsFiles() throws Exception {
        OpHandle op = NavNet.createOperationHandle();
        File missing = new File(tmp.getRoot(), "no/such/folder/x.tns");
        // Device calls give error codes without asking the listener; a missing source, local or on
        // the device, is FILE_NOT_FOUND.
        assertEquals(NavNet.TI_NN_ERR_FILE_NOT_FOUND, NavNet.getFile(onDevice, op, "Examples/none.tns", tmp.getRoot() + "/x"));
        assertEquals(NavNet.TI_NN_ERR_FILE_NOT_FOUND, NavNet.putFile(onDevice, op, missing.getPath(), "x.tns"));
        assertEquals(NavNet.TI_NN_ERR_FILE_NOT_FOUND, NavNet.copyFile(onDevice, op, "none.tns", "x.tns"));
        assertEquals(NavNet.TI_NN_ERR_FILE_NOT_FOUND, NavNet.mkDir(onDevice, op, "no/such"));
        // The source exists here, so the missing local target folder gives DEST_FILE_NOT_FOUND
        // instead.
        assertEquals(NavNet.TI_NN_ERR_DEST_FILE_NOT_FOUND, NavNet.getFile(onDevice, op, "Examples/a.tns", missing.getPath()));
        assertEquals(NavNet.TI_NN_ERR_PATH_EXISTS, NavNet.mkDir(onDevice, op, "/Examples"));
        // A leading slash or a backslash still names an existing entry, so these clash with a.tns
        // and b.tns.
        assertEquals(NavNet.TI_NN_ERR_PATH_EXISTS, NavNet.copyFile(onDevice, op, "Examples/a.tns", "Examples\\b.tns"));
        assertEquals(NavNet.TI_NN_ERR_PATH_EXISTS, NavNet.rename(onDevice, op, "Examples/a.tns", "Examples/b.tns"));
        assertEquals(NavNet.TI_NN_ERR_DIR_NOT_EMPTY, NavNet.rmDir(onDevice, op, "Examples"));
        assertEquals(NavNet.TI_NN_ERR_INVALID_FILE, NavNet.deleteFile(onDevice, op, "Examples"));
        assertEquals(NavNet.TI_NN_ERR_ILLEGAL_ARGUMENT, NavNet.mkDir(onDevice, op, "Examples/../../escape"));
        IntegerBox result = new IntegerBox();
        // The handle keeps the last call's error, the ILLEGAL_ARGUMENT from the path that climbs
        // out of the device.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getOperationResult(op, result));
        assertEquals(NavNet.TI_NN_ERR_ILLEGAL_ARGUMENT, result.getValue());

        assertEquals(Collections.emptyList(), asked);
        assertArrayEquals(new String[] {"Examples"}, device.list());
        assertEquals("a", read(new File(device, "Examples/a.tns")));
        assertEquals("b", read(new File(device, "Examples/b.tns")));
        assertFalse(new File(device.getParentFile().getParentFile(), "escape").exists());
    }

    @Test
    public void enumerationAndConnectionErrors() {
        OpHandle op = NavNet.createOperationHandle();
        FileAttributes fa = new FileAttributes();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.dirEnumInit(onDevice, op, "/Examples/"));
        // Five bytes leave no room for the NUL after a.tns, so the call fails.
        assertEquals("a.tns and its NUL need 6 bytes", NavNet.TI_NN_ERR_DATA_SIZE_EXCEEDED, NavNet.dirEnumNext(op, new byte[5], 5, fa));
        byte[] name = new byte[6];
        // The failed call did not advance the enumeration: retrying with six bytes still returns
        // a.tns.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.dirEnumNext(op, name, name.length, fa));
        assertEquals("a.tns", name(name));
        assertEquals(NavNet.TI_NN_ERR_FILE_NOT_FOUND, NavNet.dirEnumInit(onDevice, op, "none"));

        ConnectionHandle info = new ConnectionHandle();
        NodeHandle node = new NodeHandle();
        NavNet.getLocalNode(node);
        // A device-info connection supports neither file calls nor queue calls.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.connect(node, NavNet.TI_NN_DEVICE_INFO, info));
        assertEquals(NavNet.TI_NN_ERR_NOT_SUPPORTED, NavNet.mkDir(info, op, "x"));
        assertEquals(NavNet.TI_NN_ERR_NOT_SUPPORTED, NavNet.syncProcessQueue(info, op));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.disconnect(info));
    }

    @Test
    public void aCancelledHandleDoesNothingUntilContinued() {
        OpHandle op = NavNet.createOperationHandle();
        // A cancelled handle refuses each call, node enumeration included, without asking the
        // listener.
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.cancelOperation(op));
        assertEquals(NavNet.TI_NN_ERR_OPERATION_CANCELLED, NavNet.mkDir(local, op, "later"));
        assertEquals(NavNet.TI_NN_ERR_OPERATION_CANCELLED, NavNet.nodeEnumInit(op));
        assertEquals(Collections.emptyList(), asked);
        assertFalse(new File(root, "later").exists());

        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.continueOperation(op));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.mkDir(local, op, "later"));
        // The folder is deleted so root again holds only what other tests expect.
        assertTrue(new File(root, "later").delete());
    }
}
