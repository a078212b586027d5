/*
 * Runs NavNet against a real server whose devices folder holds one subfolder per attached device,
 * calc and calc2 at the start. It checks enumeration, node information, screen capture and OS
 * install on those devices and on the local node. The handle value 999 belongs to no node.
 */
package com.ti.eps.navnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Finding devices, their information, screen and OS install, through a real server. */
public class DeviceTest extends EngineClient {
    static File devices;
    /**
     * 153600 bytes, the capture size the tests expect for a 320 by 240 screen.
     */
    static final int SCREEN_BYTES = 320 * 240 * 2;

    @BeforeClass
    public static void start() throws Exception {
        devices = tmp.newFolder("devices");
        assertTrue(new File(devices, "calc").mkdir());
        assertTrue(new File(devices, "calc2").mkdir());
        // calc and calc2 exist before the server starts, so both are attached from the beginning.
        server = EngineServer.client(tmp.newFolder("work"), devices);
    }

    static NodeHandle node(long value) {
        NodeHandle node = new NodeHandle();
        node.setCPtr(value);
        return node;
    }

    /**
     * Walks one whole enumeration: init, next until it stops succeeding, then done. The end must
     * be TI_NN_ERR_ENUM_DONE rather than another error; one NodeHandle is reused because only its
     * value is kept at each step.
     */
    static List<Long> enumerate() {
        OpHandle op = NavNet.createOperationHandle();
        List<Long> nodes = new ArrayList<>();
        NodeHandle node = new NodeHandle();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.nodeEnumInit(op));
        int ret;
        while ((ret = NavNet.nodeEnumNext(op, node)) == NavNet.TI_NN_SUCCESS)
            nodes.add(node.getCPtr());
        assertEquals(NavNet.TI_NN_ERR_ENUM_DONE, ret);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.nodeEnumDone(op));
        return nodes;
    }

    @Test
    public void enumerationGivesTheAttachedDevicesInHandleOrder() throws Exception {
        List<Long> found = enumerate();
        assertEquals(2, found.size());
        // Handles come in ascending order, and the first one belongs to calc.
        assertTrue(found.get(0) < found.get(1));
        NodeHandle local = new NodeHandle();
        NavNet.getLocalNode(local);
        assertFalse("the local node is not listed", found.contains(local.getCPtr()));
        assertTrue(NavNet.isNodeResponsive(node(found.get(0))));
        assertTrue(NavNet.isNodeResponsive(local));
        assertEquals(NavNet.TI_NN_TRANSPORT_USB, NavNet.getCurrentTransport(node(found.get(0))));
        // The local node is responsive but reports no transport, while a device reports USB.
        assertEquals(NavNet.TI_NN_TRANSPORT_NONE, NavNet.getCurrentTransport(local));
        assertFalse(NavNet.isNodeResponsive(node(999)));
        assertEquals(NavNet.TI_NN_ERR_INVALID_NODE_HANDLE, NavNet.getCurrentTransport(node(999)));

        // A folder made after the start is attached only after loadConnectors, so 2 devices become
        // 3; once it is removed and the connectors reloaded, the list equals the first one,
        // handles included.
        File late = new File(devices, "late");
        assertTrue(late.mkdir());
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.loadConnectors());
        assertEquals(3, enumerate().size());
        assertTrue(late.delete());
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.loadConnectors());
        assertEquals(found, enumerate());
    }

    @Test
    public void nodeInformationNamesTheNodeAndItsStorage() {
        NodeInfo info = new NodeInfo();
        OpHandle op = NavNet.createOperationHandle();
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getNodeInfo(node(enumerate().get(0)), op, info));
        // enumerate().get(0), the lowest handle, is the calc folder.
        assertEquals("calc", info.getName());
        assertTrue(info.getStorage() > 0);
        // Available storage must not exceed the total.
        assertTrue(info.getStorageAvailable() <= info.getStorage());
        assertEquals(320, info.getScreen().getWidth());
        assertEquals(240, info.getScreen().getHeight());
        assertTrue(info.getVersion() != null && info.getRam() > 0);

        NodeInfo localInfo = new NodeInfo();
        NodeHandle local = new NodeHandle();
        NavNet.getLocalNode(local);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getNodeInfo(local, op, localInfo));
        assertFalse(localInfo.getName().isEmpty());
        assertTrue(localInfo.getRam() > 0 && localInfo.getStorage() > 0);
        assertEquals(NavNet.TI_NN_ERR_INVALID_NODE_HANDLE, NavNet.getNodeInfo(node(999), op, new NodeInfo()));
    }

    @Test
    public void screenCaptureFillsTheCallersBuffer() {
        NodeHandle device = node(enumerate().get(0));
        OpHandle op = NavNet.createOperationHandle();
        byte[] screen = new byte[SCREEN_BYTES];
        // Filled with 7 first, so the all-zero result below shows that the capture wrote every
        // byte.
        Arrays.fill(screen, (byte) 7);
        IntegerBox length = new IntegerBox(screen.length);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getNodeScreen(device, op, screen, length, new Rectangle()));
        assertEquals(SCREEN_BYTES, length.getValue());
        assertArrayEquals(new byte[SCREEN_BYTES], screen);

        // A buffer one byte short of a full screen is refused with TI_NN_ERR_DATA_SIZE_EXCEEDED.
        byte[] small = new byte[SCREEN_BYTES - 1];
        assertEquals(NavNet.TI_NN_ERR_DATA_SIZE_EXCEEDED, NavNet.getNodeScreen(device, op, small, new IntegerBox(small.length), new Rectangle()));
        NodeHandle local = new NodeHandle();
        NavNet.getLocalNode(local);
        assertEquals(NavNet.TI_NN_ERR_NOT_SUPPORTED, NavNet.getNodeScreen(local, op, screen, new IntegerBox(screen.length), new Rectangle()));
    }

    @Test
    public void anOsImageIsInstalledBesideTheDeviceFolder() throws Exception {
        // The second handle is calc2, so the image is expected at devices/calc2.tnc, beside that
        // folder.
        NodeHandle device = node(enumerate().get(1));
        OpHandle op = NavNet.createOperationHandle();
        File image = tmp.newFile("os.tnc");
        Files.write(image.toPath(), new byte[] {1, 2, 3});
        // Starts at 13000000, so the check below proves the call set it to 0.
        IntegerBox deficit = new IntegerBox(13000000);
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.installOS(device, op, image.getPath(), deficit));
        assertEquals(0, deficit.getValue());
        assertArrayEquals(new byte[] {1, 2, 3}, Files.readAllBytes(new File(devices, "calc2.tnc").toPath()));
        IntegerBox progress = new IntegerBox();
        NavNet.getOperationProgress(op, progress);
        // A finished install leaves the operation at TI_NN_MAX_OPERATION_PROGRESS.
        assertEquals(NavNet.TI_NN_MAX_OPERATION_PROGRESS, progress.getValue());

        // A missing image gives TI_NN_ERR_FILE_NOT_FOUND, an empty one TI_NN_ERR_INVALID_FILE, and
        // an install to the local node TI_NN_ERR_NOT_SUPPORTED.
        assertEquals(NavNet.TI_NN_ERR_FILE_NOT_FOUND, NavNet.installOS(device, op, image.getPath() + ".none", deficit));
        assertEquals(NavNet.TI_NN_ERR_INVALID_FILE, NavNet.installOS(device, op, tmp.newFile("empty.tnc").getPath(), deficit));
        NodeHandle local = new NodeHandle();
        NavNet.getLocalNode(local);
        assertEquals(NavNet.TI_NN_ERR_NOT_SUPPORTED, NavNet.installOS(local, op, image.getPath(), deficit));
    }
}
