/*
 * Runs the console harness as a separate process, feeding a scenario number on its standard input,
 * and checks the lines it printed. Each scenario first starts a fresh server in the test's
 * temporary folder, which is also the harness's working folder, then runs the harness and waits
 * for the server to exit by itself after the harness shuts down. Scenarios that reach a device get
 * a devices folder holding one device, calc, and the tests also check what the files on disk look
 * like afterwards.
 */
package com.ti.eps.navnet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The console harness against a server started for each run, as its users run it. */
public class HarnessTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Only checks that each line appears somewhere in the output; their order is not checked.
     */
    static void assertPrinted(String out, String... lines) {
        for (String line : lines)
            assertTrue("missing \"" + line + "\" in:\n" + out, out.contains(line));
    }

    /** Runs one scenario against a fresh server with the given devices folder, which then exits. */
    String scenario(String choice, File devices, String... options) throws Exception {
        // The server must be bound before the harness starts; awaitExit then fails the test if the
        // server is still running 20 seconds later.
        EngineServer server = new EngineServer(tmp.getRoot(), devices);
        String out = EngineServer.harness(tmp.getRoot(), choice, options);
        server.awaitExit();
        return out;
    }

    @Test
    public void scenario0StartsServicesAndConnectsToTheFirst() throws Exception {
        String out = scenario("0", null);
        assertPrinted(out, "Call init result1 = 1", "startService,the resultIV = 1", "---Called startService Callback",
                "connect in startService the result = 1", "disconnect in startService the result = 1");
    }

    /** A devices folder holding one device, calc, with Examples/Getting Started.tns. */
    File devices() throws Exception {
        File devices = tmp.newFolder("devices");
        File examples = new File(devices, "calc/Examples");
        assertTrue(examples.mkdirs());
        Files.write(new File(examples, "Getting Started.tns").toPath(), "started".getBytes(StandardCharsets.UTF_8));
        return devices;
    }

    @Test
    public void scenario6ManagesTheFilesOfTheFirstDevice() throws Exception {
        File devices = devices();
        // The harness puts file.tns from its working folder, so the file is made there first.
        Files.write(tmp.newFile("file.tns").toPath(), "put".getBytes(StandardCharsets.UTF_8));
        String out = scenario("6", devices);
        assertPrinted(out, "nodeEnumNext, the result7 = 1", "connect,the result = 1", "dirEnumNext,the result23 = 1",
                "getFileAttributes --Examples/Getting Started, result = 1", "getFile = 1", "putFile = 1", "DeleteFile = 1",
                "make dir -- people -the result = 1", "remove dir -- people -the result = 1",
                "syncProcessQueue -the result36 = 1", "disconnect,the result = 1");
        // get's target is this machine's path as given, relative to the server's working folder.
        assertEquals("started", new String(Files.readAllBytes(new File(tmp.getRoot(), "c:\\Getting Started.tns").toPath()),
                StandardCharsets.UTF_8));
        // The device keeps only its original file: what the scenario put and made on it is gone
        // again.
        assertArrayEquals(new String[] {"Examples"}, new File(devices, "calc").list());
        assertArrayEquals(new String[] {"Getting Started.tns"}, new File(devices, "calc/Examples").list());
    }

    @Test
    public void scenario5ManagesFilesOnTheLocalNodesFileService() throws Exception {
        File temp = tmp.newFolder("temp");
        // The harness's temporary folder is redirected so what it leaves there can be checked
        // afterwards.
        String out = scenario("5", null, "-Djava.io.tmpdir=" + temp);
        // Some steps are expected to fail with FILE_NOT_FOUND or ENUM_DONE, and the scenario still
        // runs to shutdown.
        assertPrinted(out, "SyncServiceStart the result2 = 1", "connect,the result4 = 1", "putFile, the result15 = 1",
                "getFileAttributes--file.tns -the result = " + NavNet.TI_NN_ERR_FILE_NOT_FOUND, "rename,the result25 = 1",
                "getFile,the result26 = 1", "copyFile,the result27 = 1", "dirEnumNext,the result23 = " + NavNet.TI_NN_ERR_ENUM_DONE,
                "deleteFile -the result28 = 1", "rmDir forlder2 " + NavNet.TI_NN_ERR_FILE_NOT_FOUND, "rmDir folder12 = 1",
                "syncProcessQueue -the result36 = 1", "syncForce -the result37 = 1", "disconnect -the result47 = 1",
                "shutdown, the result46 = 1");
        // The temp files are gone at exit; what the file service put stays, its folders are removed.
        assertArrayEquals(new String[] {"file.tns"}, temp.list());
    }

    @Test
    public void scenarios1And7GetTheInformationOfTheLocalNodeAndOfTheFirstDevice() throws Exception {
        // Each scenario gets its own server, which must exit before the next starts.
        assertPrinted(scenario("1", null), "connect = 1", "getNodeInfo = 1", "disconnect in nodeInfoService the result = 1");
        assertPrinted(scenario("7", devices()), "nodeEnumNext, the result = 1", "connect,the result = 1",
                "getNodeInfo from device = 1", "disconnect -the result47 = 1");
    }

    @Test
    public void scenario4InstallsTheImageInTheClassesOrBesideTheJarOnTheFirstDevice() throws Exception {
        File devices = devices();
        // The image is written into the classes folder itself, which scenario 4 reads from when
        // run from classes.
        File image = new File(EngineServer.CLASSES, "TI-Nspire.tnc");
        Files.write(image.toPath(), "os image".getBytes(StandardCharsets.UTF_8));
        try {
            assertPrinted(scenario("4", devices), "nodeEnumNext, the result7 = 1", "connect = 1", "installOS -43- the result = 1");
        } finally {
            // Deleting the image before the jar is packed keeps it out of the classes folder and
            // out of the jar.
            assertTrue(image.delete());
        }
        // The installed image lands in the devices folder as calc.tnc, named after the device.
        assertEquals("os image", new String(Files.readAllBytes(new File(devices, "calc.tnc").toPath()), StandardCharsets.UTF_8));

        // Run from a jar, the harness takes the image from beside the jar, in a folder named with a space.
        File jar = new File(tmp.newFolder("my lib"), "navnet.jar");
        // Packs the whole classes folder into a jar inside a folder whose name has a space.
        Process packer = new ProcessBuilder(System.getProperty("java.home") + "/bin/jar", "cf", jar.getPath(),
                "-C", EngineServer.CLASSES, ".").inheritIO().start();
        assertEquals(0, packer.waitFor());
        Files.write(new File(jar.getParentFile(), "TI-Nspire.tnc").toPath(), "jar image".getBytes(StandardCharsets.UTF_8));
        // The options are placed before the main class, after the default class path.
        assertPrinted(scenario("4", devices, "-cp", jar.getPath()), "installOS -43- the result = 1");
        assertEquals("jar image", new String(Files.readAllBytes(new File(devices, "calc.tnc").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void scenarios2And3StartAndStopTheMessageAndLoginServices() throws Exception {
        assertPrinted(scenario("2", null), "MessageService Start,the result39 = 1", "MessageServiceStop,the result40 = 1");
        assertPrinted(scenario("3", null), "loginServiceStart,the result41 = 1", "connect,the result4 = 1",
                "Called Login Callback", "username=username", "login,the result42 = 1", "loginServiceStop,the result43 = 1",
                "disconnect -the result47 = 1");
    }

    @Test
    public void aChoiceOutsideZeroToSevenIsRejected() throws Exception {
        // No server is started; the harness rejects 8 and the test only reads its output.
        assertPrinted(EngineServer.harness(tmp.getRoot(), "8"), "Please enter number between 0 to 7");
    }
}
