/*
 * Checks that NavNet.init, given a folder with -r, starts the server on its own, and that the last
 * shutdown ends it. Before init no server answers; after it, the local node can be fetched, and
 * after shutdown the server's registry name disappears.
 */
package com.ti.eps.navnet;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LaunchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void initLaunchesTheServerFromTheJreFolderAndTheLastShutdownEndsIt() throws Exception {
        NodeHandle local = new NodeHandle();
        // With no server running the call gives UNKNOWN.
        assertEquals("no server before init", NavNet.TI_NN_ERR_UNKNOWN, NavNet.getLocalNode(local));

        // init appends java.exe to the -r folder off Mac.
        File jre = tmp.newFolder("jre");
        // The link points at the JVM running this test.
        Files.createSymbolicLink(new File(jre, "java.exe").toPath(), Paths.get(EngineServer.JAVA));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.init("-r \"" + jre.getAbsolutePath() + "\""));
        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.getLocalNode(local));
        // The local node's handle is 1.
        assertEquals(1, local.getCPtr());

        assertEquals(NavNet.TI_NN_SUCCESS, NavNet.shutdown());
        // Polls until the server's name is no longer bound, failing if it stays.
        EngineServer.awaitUnbound();
    }
}
