/*
 * Checks that configurations can live in a repository named by -url, -user and -pswd rather than
 * under afrepository. The first test runs the server twice on the same home: once to store a
 * service, a port and a channel through AE requests, then once to list and use them before
 * deleting all three. After the first run, config/base/repository.xml is read back to check the
 * stored rows. The second test drives IWAFRepositoryStorage directly with a JDBC URL and checks
 * which exception each call on a missing or existing configuration throws.
 */
package com.melnero.af.container;

import static org.junit.jupiter.api.Assertions.*;

import com.cydetia.common.IDocument;
import com.melnero.af.server.ServerRun;
import com.melnero.idom.XmlDocument;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Configurations kept in a repository (-url, -user, -pswd) instead of afrepository files. */
public class RepositoryStorageTest {

    /**
     * Writes xml to name.xml in dir and returns the console line AE path, ending in a newline, so
     * several requests can be joined into one input script.
     */
    private static String ae(Path dir, String name, String xml) throws Exception {
        File f = new File(dir.toFile(), name + ".xml");
        Files.write(f.toPath(), xml.getBytes("UTF-8"));
        return "AE " + f.getAbsolutePath() + "\n";
    }

    @Test
    public void serverStoresListsLoadsAndRemovesConfigurations(@TempDir Path dir) throws Exception {
        File home = ServerRun.home(dir.resolve("home"), new String[] {"iwfile.jar"});
        File out = dir.resolve("out").toFile();
        out.mkdirs();
        File in = dir.resolve("in.xml").toFile();
        Files.write(in.toPath(), "<order>1</order>".getBytes("UTF-8"));
        // The same arguments go to both runs, so the second run reads what the first one stored.
        String[] args = {"-url", "File", "-user", "u", "-pswd", "p"};
        String store = ae(dir, "target", "<SETTARGETINFO><target><action>new</action><target>File</target><name>svc</name>"
                + "<descriptor><option title=\"Service (OutBound)\"><group><param name=\"repository\" value=\"" + dir + "\"/>"
                + "<param name=\"outdir\" value=\"" + out + "\"/></group></option></descriptor></target></SETTARGETINFO>")
            + ae(dir, "port", "<SETPORTINFO><action>new</action><port><name>p1</name><target>File</target>"
                + "<disposition>file://" + out + "</disposition></port></SETPORTINFO>")
            + ae(dir, "channel", "<SETCHANNELINFO><channel><action>new</action><target>File</target><name>ch1</name>"
                + "<descriptor channel=\"FILE\"><option title=\"File Listener\"><group><param name=\"indir\" value=\""
                + dir + "\"/></group></option></descriptor><port>p1</port></channel></SETCHANNELINFO>");
        ServerRun r = ServerRun.run(home, store + "STOP\n", 60, args);
        // ended is checked before anything else; r.output is shown on failure.
        assertTrue(r.ended, r.output);
        File repository = new File(home, "config/base/repository.xml");
        String rows = new String(Files.readAllBytes(repository.toPath()), "UTF-8");
        // Each configuration is stored under its kind and name, e.g. the service svc as
        // service_svc.
        assertTrue(rows.contains("<cfg_target>service_svc</cfg_target>"), rows);
        assertTrue(rows.contains("<cfg_target>port_p1</cfg_target>"), rows);
        assertTrue(rows.contains("<cfg_target>channel_ch1</cfg_target>"), rows);
        // No afrepository folder is made when a repository is in use; MainTest checks the opposite
        // case.
        assertFalse(new File(home, "config/base/afrepository").exists());

        // The second run lists the three configurations and processes in.xml with svc. It then
        // deletes the channel, the port and the service, the reverse of the order they were
        // created in.
        String use = ae(dir, "targets", "<GETTARGETINFO><target>File</target></GETTARGETINFO>")
            + ae(dir, "ports", "<GETPORTINFO><target>File</target></GETPORTINFO>")
            + ae(dir, "channels", "<GETCHANNELINFO><target>File</target></GETCHANNELINFO>")
            + "ADAPTER File PROCESS svc " + in + "\n"
            + ae(dir, "nochannel", "<SETCHANNELINFO><channel><action>delete</action><target>File</target><name>ch1</name></channel></SETCHANNELINFO>")
            + ae(dir, "noport", "<REMOVEPORT><port>p1</port></REMOVEPORT>")
            + ae(dir, "notarget", "<SETTARGETINFO><target><action>delete</action><tid>2189724:0</tid><target>File</target><name>svc</name></target></SETTARGETINFO>");
        r = ServerRun.run(home, use + "STOP\n", 60, args);
        assertTrue(r.ended, r.output);
        assertTrue(r.output.contains("<name>svc</name>"), r.output);
        assertTrue(r.output.contains("<disposition>file://" + out + "</disposition>"), r.output);
        assertTrue(r.output.contains("<name>ch1</name>"), r.output);
        assertTrue(r.output.contains("<port>p1</port>"), r.output);
        // The single PROCESS call writes exactly one file to out.
        assertEquals(1, out.list().length, r.output);
        rows = new String(Files.readAllBytes(repository.toPath()), "UTF-8");
        // After the three deletions, the rows file holds no AF_CONFIG text.
        assertFalse(rows.contains("AF_CONFIG"), rows);
    }

    @Test
    public void databaseRepositoryKeepsRowsAndRefusesMissingOnes(@TempDir Path dir) throws Exception {
        // The previous value is restored in finally, or cleared when there was none.
        String saved = System.getProperty("stubs.h2.dir");
        System.setProperty("stubs.h2.dir", dir.toString());
        try {
            // Adapter manifests are read from home/lib relative to the working directory, not from
            // a temporary home.
            Map adapters = IWAFFileStorage.getAdaptersManifest(IWAFFactory.INSTANCE.buildLogger(new java.io.PrintWriter(System.out, true)), new File("home/lib"));
            IStorage storage = new IWAFRepositoryStorage(adapters, IWAFFactory.INSTANCE, IWAFFactory.INSTANCE.buildLogger(new java.io.PrintWriter(System.out, true)),
                "base", "jdbc:microsoft:sqlserver://localhost:1433;DatabaseName=repository", "u", "p");
            IDocument doc = new XmlDocument("<port><disposition>file:///tmp/a</disposition></port>");
            storage.storeConfiguration("File", "port_a", doc);
            // A second store under the same name is refused with IllegalStateException;
            // updateConfiguration is the call that replaces it.
            assertThrows(IllegalStateException.class, () -> storage.storeConfiguration("File", "port_a", doc));
            storage.updateConfiguration("File", "port_a", new XmlDocument("<port><disposition>file:///tmp/b</disposition></port>"));
            assertEquals("[port_a]", java.util.Arrays.asList(storage.listConfigurations("File")).toString());
            assertTrue(storage.loadConfiguration("File", "port_a").getRootXML().contains("file:///tmp/b"));
            // Load and update of a missing name throw IllegalStateException, while remove throws
            // IllegalArgumentException instead.
            assertThrows(IllegalStateException.class, () -> storage.loadConfiguration("File", "port_b"));
            assertThrows(IllegalStateException.class, () -> storage.updateConfiguration("File", "port_b", doc));
            assertThrows(IllegalArgumentException.class, () -> storage.removeConfiguration("File", "port_b"));
            storage.removeConfiguration("File", "port_a");
            // After the only configuration is removed, the list has length zero.
            assertEquals(0, storage.listConfigurations("File").length);
        } finally {
            if (saved == null) System.clearProperty("stubs.h2.dir"); else System.setProperty("stubs.h2.dir", saved);
        }
    }
}
