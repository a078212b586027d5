package com.ti.eps.navnet;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;

/** A test class whose process is the client of a server that its @BeforeClass starts. */
public abstract class EngineClient {
    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();
    static EngineServer server;

    @AfterClass
    public static void stop() throws Exception {
        server.close();
    }
}
