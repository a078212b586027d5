package com.ti.eps.navnet;

import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The console harness against a server started for each run, as its users run it. */
public class HarnessTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    static void assertPrinted(String out, String... lines) {
        for (String line : lines)
            assertTrue("missing \"" + line + "\" in:\n" + out, out.contains(line));
    }

    /** Runs one scenario against a fresh server with the given devices folder, which then exits. */
    String scenario(String choice, File devices) throws Exception {
        EngineServer server = new EngineServer(tmp.getRoot(), devices);
        String out = EngineServer.harness(tmp.getRoot(), choice);
        server.awaitExit();
        return out;
    }

    @Test
    public void scenario0StartsServicesAndConnectsToTheFirst() throws Exception {
        String out = scenario("0", null);
        assertPrinted(out, "Call init result1 = 1", "startService,the resultIV = 1", "---Called startService Callback",
                "connect in startService the result = 1", "disconnect in startService the result = 1");
    }

    @Test
    public void aChoiceOutsideZeroToSevenIsRejected() throws Exception {
        assertPrinted(EngineServer.harness(tmp.getRoot(), "8"), "Please enter number between 0 to 7");
    }
}
