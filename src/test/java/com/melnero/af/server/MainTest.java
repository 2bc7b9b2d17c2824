/*
 * Runs the server as a console process on a home holding only the File adapter jar and checks its
 * answers to INFO, ADAPTERS, ADAPTER File info, HELP, HELP CHAIN and THREADS before STOP. It also
 * checks that Main refuses to start while the iway.home property is unset.
 */
package com.melnero.af.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class MainTest {

    @Test
    public void startsAnswersConsoleAndStops(@TempDir Path dir) throws Exception {
        File home = ServerRun.home(dir, new String[] {"iwfile.jar"});
        ServerRun r = ServerRun.run(home,
            "INFO\nADAPTERS\nADAPTER File info\nHELP\nHELP CHAIN\nTHREADS\nSTOP\n", 60, new String[] {"-loglevel", "INFO"});
        assertTrue(r.ended, r.output);
        assertEquals(0, r.exitCode, r.output);
        assertTrue(r.output.contains("iway.home: " + home.getAbsolutePath()), r.output);
        assertTrue(r.output.contains("name: File"), r.output);
        assertTrue(r.output.contains("Label.: File adapter"), r.output);
        assertTrue(r.output.contains("className: com.cydetia.file.FileListenerAdapter"), r.output);
        assertTrue(r.output.contains("ADAPTERS   - lists available adapters"), r.output);
        // The help text continues on a new line made with the platform separator, so the check
        // joins with System.lineSeparator rather than a fixed newline.
        assertTrue(r.output.contains("[activate|passivate]" + System.lineSeparator() + "   Where: "), r.output);
        assertTrue(r.output.contains("Thread: main"), r.output);
        assertTrue(r.output.contains("IWAF container stopped."), r.output);
        // Without -url the server keeps configurations in files, so the afrepository folder exists
        // after the run.
        assertTrue(new File(home, "config/base/afrepository").isDirectory());
    }

    @Test
    public void refusesToStartWithoutHome() {
        // The property is restored in finally only if it was set before, so other tests in the JVM
        // see it unchanged.
        String saved = System.getProperty("iway.home");
        System.clearProperty("iway.home");
        try {
            IllegalStateException e = assertThrows(IllegalStateException.class,
                () -> new Main().process(new String[0]));
            assertTrue(e.getMessage().contains("iway.home"));
        } finally {
            if (saved != null)
                System.setProperty("iway.home", saved);
        }
    }
}
