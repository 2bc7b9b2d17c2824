/*
 * Runs the server program end to end in a separate JVM through ServerRun, on a temporary home
 * copied from the shipped home folder with every "/tmp/iwaf" path rewritten to a per-test data
 * folder. Each test drives the server either with console lines on standard input or with a Python
 * script passed by -script. The scripts start with the WAIT helpers and call the server through
 * __iwaf__.dispatch, then stop it so that run can require a clean exit. Assertions then inspect
 * the files written under the data folder and the captured console output. sampleHome runs before
 * each test and sets the home and data fields that script and run depend on.
 */
package com.melnero.af.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The server jobs run by Main in its own JVM on a copy of the shipped sample home, with its
 * /tmp/iwaf folders moved into the test's own folder.
 */
public class ServerJobsTest {

    /** Waits (at most 20 s) until a folder holds n files. */
    private static final String WAIT = """
        import os, time
        def wait(d, n):
            end = time.time() + 20
            while time.time() < end and (not os.path.isdir(d) or len(os.listdir(d)) < n):
                time.sleep(0.1)
        def emptied(d):
            end = time.time() + 20
            while time.time() < end and len(os.listdir(d)) > 0:
                time.sleep(0.1)
        def drop(path, text):
            f = open(path + '.tmp', 'w'); f.write(text); f.close()
            os.rename(path + '.tmp', path)
        """;

    /**
     * A fresh folder for each test; it holds the copied home, the data folders, the generated
     * scripts and the AE request and response files.
     */
    @TempDir
    Path dir;
    /**
     * The copied home, passed to ServerRun, which turns it into the server's -Diway.home.
     */
    File home;
    String data;

    /**
     * The folders are created before the server starts so that listeners and emitters find them,
     * and so that File.list() on them returns an array rather than null in the assertions.
     */
    @BeforeEach
    void sampleHome() throws Exception {
        home = ServerRun.home(dir.resolve("home"), new String[] {"iwfile.jar"});
        data = dir.resolve("data").toString();
        String[] folders = {"repository", "out", "in", "ack", "emit", "orders", "error"};
        for (int i = 0; i < folders.length; i++)
            new File(data, folders[i]).mkdirs();
        // Relative, so it resolves against the working directory the tests run in.
        Path shipped = new File("home").toPath();
        String[] samples = {"config/base/afrepository/File", "config/base/afrepository/_CHAIN/chain_invoice.xml",
            "samples/ae", "samples/invoice.xsl", "samples/order.xml"};
        for (int i = 0; i < samples.length; i++) {
            // Files.walk also yields the start path itself, so a sample that is a single file such
            // as samples/order.xml is copied on its own; try-with-resources closes the walk.
            try (Stream<Path> files = Files.walk(shipped.resolve(samples[i]))) {
                for (Path p : (Iterable<Path>) files::iterator) {
                    // Directories are skipped; the parents they stand for are created on demand
                    // just below.
                    if (!Files.isRegularFile(p))
                        continue;
                    Path to = home.toPath().resolve(shipped.relativize(p).toString());
                    Files.createDirectories(to.getParent());
                    // Three text rewrites happen in order: /tmp/iwaf becomes data, the relative
                    // home/samples becomes the copied home's samples, and value="1000" becomes
                    // value="200". fileListenerMasksThreadsAndAbsoluteUrls later searches the
                    // copied inbox channel for an interval of "200".
                    Files.writeString(to, Files.readString(p).replace("/tmp/iwaf", data)
                        .replace("home/samples", home + "/samples").replace("value=\"1000\"", "value=\"200\""));
                }
            }
        }
    }

    /**
     * Throws if the file is missing, so each read call is also an existence check that fails the
     * test.
     */
    private String read(String path) throws Exception {
        return Files.readString(new File(path).toPath());
    }

    private String script(String name, String code) throws Exception {
        File f = new File(dir.toFile(), name + ".py");
        Files.writeString(f.toPath(), WAIT + code.replace("@D@", data).replace("@T@", dir.toString()));
        return f.getPath().substring(0, f.getPath().length() - 3);
    }

    /**
     * Allows 90 seconds and uses the server output as the failure message. A hung or failing
     * server therefore stops the test here, before any file checks run.
     */
    private ServerRun run(String stdin, String[] args) throws Exception {
        ServerRun r = ServerRun.run(home, stdin, 90, args);
        assertTrue(r.ended, r.output);
        assertEquals(0, r.exitCode, r.output);
        return r;
    }

    /**
     * Sends TPROCESS, then PROCESS with an explicit reply file, then PROCESS without one, then a
     * config listing. The PYTHON line blocks for up to 20 s until out holds three files, so STOP
     * is not read before the writes land.
     */
    @Test
    public void processRunsTheStoredService() throws Exception {
        String in = home + "/samples/order.xml";
        String out = dir + "/reply.xml";
        ServerRun r = run("ADAPTER File TPROCESS sample " + in + "\n"
            + "ADAPTER File PROCESS sample " + in + " " + out + "\n"
            + "ADAPTER File PROCESS sample " + in + "\nADAPTER File config\n"
            + "PYTHON " + script("written", "wait('@D@/out', 3)\n") + "\nSTOP\n",
            new String[] {"-loglevel", "WARN"});
        // Exactly three results are expected in out, even though one PROCESS also names
        // dir/reply.xml.
        assertEquals(3, new File(data, "out").list().length, r.output);
        assertTrue(read(out).contains("<OUTPUT TYPE=\"xml\""), r.output);
        assertTrue(r.output.contains("File written successfully"), r.output);
        assertTrue(r.output.contains("WorkCompleted is dispatch worker."), r.output);
        // "name: sample" and "name: inbox" come from the "ADAPTER File config" line.
        assertTrue(r.output.contains("name: sample") && r.output.contains("name: inbox"), r.output);
        assertFalse(r.output.contains("Destroy called while adapter is active"), r.output);
    }

    /**
     * Drives the explorer protocol over AE requests. It seeds the repository with notes.txt and
     * sub/ holding a.txt and b.txt.
     */
    @Test
    public void explorerRequestsThroughTheAeCommand() throws Exception {
        Files.writeString(new File(data, "repository/notes.txt").toPath(), "hello");
        new File(data, "repository/sub").mkdir();
        Files.writeString(new File(data, "repository/sub/a.txt").toPath(), "a");
        Files.writeString(new File(data, "repository/sub/b.txt").toPath(), "b");
        // Target descriptor template. String.format fills outdir with "out" for REPO1 and "ack"
        // for REPO2. Its @D@ is substituted later by script(), because the REPO replacements are
        // applied to the text block first.
        String repo = "<descriptor><option title=\"Service (OutBound)\"><group>"
            + "<param name=\"repository\" value=\"@D@/repository\"/><param name=\"outdir\" value=\"@D@/%s\"/>"
            + "</group></option></descriptor>";
        // ae writes each request to dir/<name>.xml and dispatches AE with an input and an output
        // path. It returns the response so later requests can reuse the tid from "new" and the sid
        // from GETTARGET, which makes the order of the calls binding. The cancel step runs while
        // notes2.txt still exists, because ADDPORT needs it; the final delete removes it.
        run("", new String[] {"-loglevel", "WARN", "-script", script("flow", """
            import re
            def ae(name, xml):
                f = open('@T@/' + name + '.xml', 'w'); f.write(xml); f.close()
                __iwaf__.dispatch('AE', ['@T@/' + name + '.xml', '@T@/' + name + '.out.xml'])
                return open('@T@/' + name + '.out.xml').read()
            ae('info', '<GETADAPTERINFO/>')
            ae('disp', '<GETDISPOSITIONINFO/>')
            tid = re.findall('<tid>(.*)</tid>', ae('new', '<SETTARGETINFO><target><action>new</action><target>File</target><name>t2</name>REPO1</target></SETTARGETINFO>'))[0]
            ae('update', '<SETTARGETINFO><target><action>update</action><tid>' + tid + '</tid><target>File</target><name>t2</name>REPO2</target></SETTARGETINFO>')
            ae('targets', '<GETTARGETINFO><target>File</target></GETTARGETINFO>')
            sid = re.findall('<sid>(.*)</sid>', ae('target', '<GETTARGET><tid>' + tid + '</tid>REPO1<duration>0</duration></GETTARGET>'))[0]
            ae('root', '<GETCOMPONENT><sid>' + sid + '</sid><component location="/Repository"/></GETCOMPONENT>')
            ae('sub', '<GETCOMPONENT><sid>' + sid + '</sid><component location="/Repository/sub"/></GETCOMPONENT>')
            ae('file', '<GETCOMPONENT><sid>' + sid + '</sid><component location="/Repository/notes.txt"/></GETCOMPONENT>')
            ae('schema', '<GETSCHEMA><sid>' + sid + '</sid><component location="/Repository/notes.txt"/></GETSCHEMA>')
            ae('ask', '<GETINTERACTION><sid>' + sid + '</sid><location>/Repository/notes.txt</location><interactionstr>rename</interactionstr></GETINTERACTION>')
            run = '<RUNINTERACTION><sid>' + sid + '</sid><location>/Repository/%s</location><interactionstr>%s</interactionstr><command>%s</command><interaction><descriptor>%s</descriptor></interaction></RUNINTERACTION>'
            ae('rename', run % ('notes.txt', 'rename', 'ok', '<param name="newname" type="string">notes2.txt</param>'))
            ae('cancel', run % ('notes2.txt', 'delete', 'cancel', ''))
            ae('ibse', '<GETIBSEINTEGRATION><sid>' + sid + '</sid></GETIBSEINTEGRATION>')
            ae('addport', '<ADDPORT><sid>' + sid + '</sid><component location="/Repository/notes2.txt"/><name>p2</name><disposition>file:@D@/emit/p2.xml</disposition></ADDPORT>')
            ae('delete', run % ('notes2.txt', 'delete', 'ok', ''))
            ae('release', '<RELEASETARGET><sid>' + sid + '</sid></RELEASETARGET>')
            ae('setport', '<SETPORTINFO><action>new</action><port><name>p3</name><target>File</target><disposition>file:@D@/emit/p3.xml</disposition></port></SETPORTINFO>')
            ae('ports', '<GETPORTINFO><target>File</target></GETPORTINFO>')
            ae('removeport', '<REMOVEPORT><port>p3</port></REMOVEPORT>')
            ae('ports2', '<GETPORTINFO><target>File</target></GETPORTINFO>')
            ae('setchannel', '<SETCHANNELINFO><channel><action>NEW</action><target>File</target><name>c2</name><descriptor format="event" channel="FILE"><option title="File Listener"><group><param name="indir" value="@D@/in"/></group></option></descriptor><port>p2</port></channel></SETCHANNELINFO>')
            ae('channels', '<GETCHANNELINFO><target>File</target></GETCHANNELINFO>')
            ae('start', '<STARTCHANNEL><channel>c2</channel></STARTCHANNEL>')
            ae('stop', '<STOPCHANNEL><channel>c2</channel></STOPCHANNEL>')
            ae('status', '<GETCHANNELSTATUS><channelname>c2</channelname></GETCHANNELSTATUS>')
            ae('remove', '<SETTARGETINFO><target><action>DELETE</action><tid>' + tid + '</tid></target></SETTARGETINFO>')
            __iwaf__.stopServer()
            """.replace("REPO1", String.format(repo, "out")).replace("REPO2", String.format(repo, "ack")))});
        // t prefixes the AE response files; cfg is the File adapter's stored repository, where
        // ports, channels and services are saved as files.
        String t = dir + "/", cfg = home + "/config/base/afrepository/File/";
        assertTrue(read(t + "info.out.xml").contains("<descriptor format=\"event\" channel=\"FILE\">"));
        assertTrue(read(t + "disp.out.xml").contains("type=\"File\""));
        assertTrue(read(t + "update.out.xml").contains("<tid>"));
        assertTrue(read(t + "targets.out.xml").contains("<name>t2</name>"));
        assertTrue(read(t + "target.out.xml").contains("location=\"/Repository\""));
        assertTrue(read(t + "root.out.xml").contains("location=\"/Repository/notes.txt\""));
        assertTrue(read(t + "sub.out.xml").contains("/a.txt</field>") && read(t + "sub.out.xml").contains("/b.txt</field>"));
        assertTrue(read(t + "file.out.xml").contains("<interactionstr>rename</interactionstr>"));
        assertTrue(read(t + "schema.out.xml").contains("GETSCHEMAResponse"));
        assertTrue(read(t + "ask.out.xml").contains(">notes.txt</param>"));
        assertTrue(read(t + "rename.out.xml").contains("code=\"DELETE\""));
        assertTrue(read(t + "cancel.out.xml").contains("code=\"FINISH\""));
        // The rename with command "ok" produced notes2.txt. The "cancel" left it in place, and the
        // later delete with "ok" removed it.
        assertFalse(new File(data, "repository/notes2.txt").exists());
        assertTrue(read(t + "ibse.out.xml").contains("<classname>com.cydetia.file.FileAdapter</classname>"));
        assertTrue(read(t + "release.out.xml").contains("<duration>"));
        // ADDPORT persisted port p2 as port_p2.xml, with the disposition it was given.
        assertTrue(read(cfg + "port_p2.xml").contains("emit/p2.xml"));
        assertTrue(read(t + "ports.out.xml").contains("<name>p3</name>"));
        // p3 was listed after SETPORTINFO, but REMOVEPORT deleted its stored file and dropped it
        // from the second listing.
        assertFalse(new File(cfg, "port_p3.xml").exists());
        assertFalse(read(t + "ports2.out.xml").contains("<name>p3</name>"));
        // The new channel c2 is stored referencing port p2.
        assertTrue(read(cfg + "channel_c2.xml").contains("<port name=\"File\" config=\"p2\"/>"));
        assertTrue(read(t + "channels.out.xml").contains("<port>p2</port>"));
        // STARTCHANNEL reports the channel active, and GETCHANNELSTATUS after STOPCHANNEL reports
        // it inactive.
        assertTrue(read(t + "start.out.xml").contains("<isactive>true</isactive>"));
        assertTrue(read(t + "status.out.xml").contains("<isactive>false</isactive>"));
        // The DELETE action on the target removed its stored service_t2.xml.
        assertFalse(new File(cfg, "service_t2.xml").exists());
    }

    /**
     * Clones the inbox channel into "resp" and "plain", which differ only in sync type and input
     * folder (in2, in3). The test then checks that each one emits dropped files and that the setup
     * survives a RECYCLE.
     */
    @Test
    public void listenerChannelsEmitDroppedFilesForEachSyncType() throws Exception {
        String channel = home + "/config/base/afrepository/File/channel_%s.xml";
        String inbox = read(String.format(channel, "inbox"));
        // REQUEST_ACK becomes REQUEST_RESPONSE; data/in becomes data/in2.
        Files.writeString(new File(String.format(channel, "resp")).toPath(), inbox
            .replace("REQUEST_ACK", "REQUEST_RESPONSE").replace(data + "/in", data + "/in2"));
        // REQUEST_ACK becomes plain REQUEST; data/in becomes data/in3.
        Files.writeString(new File(String.format(channel, "plain")).toPath(), inbox
            .replace("REQUEST_ACK", "REQUEST").replace(data + "/in", data + "/in3"));
        // sampleHome creates only in, so the cloned channels' folders are made here.
        new File(data, "in2").mkdirs();
        new File(data, "in3").mkdirs();
        // drop writes to a .tmp file and renames it, so a listener never picks up a half-written
        // file. start.xml is overwritten for each channel. After RECYCLE it still holds the last
        // request, so only "plain" is restarted before d.xml is dropped into in3. The script waits
        // for three emits and one ack, then four emits.
        ServerRun r = run("", new String[] {"-loglevel", "WARN", "-script", script("channels", """
            for c in ['inbox', 'resp', 'plain']:
                drop('@T@/start.xml', '<STARTCHANNEL><channel>' + c + '</channel></STARTCHANNEL>')
                __iwaf__.dispatch('AE', ['@T@/start.xml'])
            drop('@D@/in/a.xml', '<a/>')
            drop('@D@/in2/b.xml', '<b/>')
            drop('@D@/in3/c.txt', 'text c')
            wait('@D@/emit', 3)
            wait('@D@/ack', 1)
            __iwaf__.dispatch('RECYCLE', [])
            __iwaf__.dispatch('AE', ['@T@/start.xml'])
            drop('@D@/in3/d.xml', '<d/>')
            wait('@D@/emit', 4)
            emptied('@D@/in')
            emptied('@D@/in3')
            __iwaf__.dispatch('STOP', [])
            """)});
        String[] emitted = new File(data, "emit").list();
        // Four emits: a, b and c before the recycle, d after.
        assertEquals(4, emitted.length, r.output);
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < emitted.length; i++) {
            assertTrue(emitted[i].startsWith("event") && emitted[i].endsWith(".xml"), emitted[i]);
            all.append(read(data + "/emit/" + emitted[i]));
        }
        assertTrue(all.indexOf("<a/>") >= 0 && all.indexOf("<b/>") >= 0 && all.indexOf("text c") >= 0
            && all.indexOf("<d/>") >= 0, all.toString());
        String[] acks = new File(data, "ack").list();
        // Only a.xml, from the REQUEST_ACK inbox channel, is acknowledged; the other two sync
        // types write no ack.
        assertEquals(1, acks.length, r.output);
        assertTrue(read(data + "/ack/" + acks[0]).contains("<OUTPUT NAME=\"a.xml\">Processed</OUTPUT>"));
        assertTrue(r.output.contains("Document for writing to file 'l"), r.output);
        // The listeners consume their input files; the script's emptied calls make sure this
        // happened before STOP. in2 is not checked.
        assertEquals(0, new File(data, "in").list().length + new File(data, "in3").list().length);
        assertTrue(r.output.contains("Done recycling server..."), r.output);
    }

    /**
     * Builds two chains. "all" takes orders, derives a context value from the customer attribute
     * and routes only a match through styling and the File adapter. "ae" answers AE requests from
     * inbox and sends failures to its error node.
     */
    @Test
    public void chainsStyleRouteAndRunTheirErrorNode() throws Exception {
        String chains = home + "/config/base/afrepository/_CHAIN/";
        // The "who" parameter is filled from the chain context; the line test below expects "to
        // ACME" in the output.
        Files.writeString(new File(chains, "line.xsl").toPath(), """
            <xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
              <xsl:param name="who"/>
              <xsl:template match="/line"><line for="{$who}"><xsl:value-of select="."/></line></xsl:template>
            </xsl:stylesheet>
            """);
        // @H@, @C@ and @D@ are replaced here because these files do not pass through script(). For
        // o1, customer="ACME" gives who="to ACME", which matches ^to ACME$. For o2, "to Other"
        // does not match, so only o1 gets styled and written to out. The receipt emitter sits
        // outside the route.
        Files.writeString(new File(chains, "chain_all.xml").toPath(), """
            <chain name="all">
              <channel name="File" config="orders"/>
              <context key="who" value="to ${/order/@customer}"/>
              <route key="who" value="^to ACME$">
                <style uri="@H@/samples/invoice.xsl"/>
                <island tagname="line"><chain><style uri="@C@line.xsl"/></chain></island>
                <loopback/>
                <adapter name="File" config="sample"/>
              </route>
              <adapter classname="com.cydetia.file.FileEmitterAdapter" option="0"><fileurl>file:@D@/emit/receipt.xml</fileurl></adapter>
            </chain>
            """.replace("@H@", home.toString()).replace("@C@", chains).replace("@D@", data));
        // A request that the ae node fails on is expected in the error folder, named after its
        // input file.
        Files.writeString(new File(chains, "chain_ae.xml").toPath(), """
            <chain name="ae">
              <channel name="File" config="inbox"/>
              <ae/>
              <adapter classname="com.cydetia.file.FileEmitterAdapter" option="0"><fileurl>file:@D@/emit/response.xml</fileurl></adapter>
              <error>
                <adapter classname="com.cydetia.file.FileEmitterAdapter" option="0"><fileurl>file:@D@/error/failed.xml</fileurl></adapter>
              </error>
            </chain>
            """.replace("@D@", data));
        Files.delete(new File(home, "config/base/afrepository/File/port_emit.xml").toPath());
        // Waits for two emits (the o1 receipt and the GETTARGETINFO response) before dropping the
        // bad inputs. It then waits for two error files, so the happy paths finish first.
        ServerRun r = run("", new String[] {"-loglevel", "WARN", "-script", script("chains", """
            __iwaf__.dispatch('CHAINS', [])
            __iwaf__.dispatch('CHAIN', ['all', 'activate'])
            __iwaf__.dispatch('CHAIN', ['ae', 'activate'])
            drop('@D@/orders/o1.xml', '<order id="7" customer="ACME"><item>pen</item><item>ink</item></order>')
            drop('@D@/orders/o2.xml', '<order id="8" customer="Other"><item>cup</item></order>')
            drop('@D@/in/q.xml', '<GETTARGETINFO><target>File</target></GETTARGETINFO>')
            wait('@D@/emit', 2)
            drop('@D@/in/bad.xml', '<hello/>')
            drop('@D@/orders/o3.xml', '<order id="9">')
            wait('@D@/error', 2)
            __iwaf__.dispatch('CHAIN', ['all', 'passivate'])
            __iwaf__.dispatch('CHAIN', ['ae', 'passivate'])
            __iwaf__.stopServer()
            """)});
        // "invoice" is the shipped chain_invoice.xml copied by sampleHome.
        assertTrue(r.output.contains("name: all") && r.output.contains("name: invoice"), r.output);
        String invoice = read(data + "/out/o1.xml");
        assertTrue(invoice.contains("<invoice order=\"7\" customer=\"ACME\">"), invoice);
        // Only the second item appears as a styled line here, with the context value passed
        // through the island chain's stylesheet parameter.
        assertTrue(invoice.contains("<line for=\"to ACME\">ink</line>"), invoice);
        // o2 skipped the route, so no output was written for it.
        assertFalse(new File(data, "out/o2.xml").exists());
        String[] emitted = new File(data, "emit").list();
        StringBuffer all = new StringBuffer();
        for (int i = 0; i < emitted.length; i++)
            all.append(read(data + "/emit/" + emitted[i]));
        assertTrue(all.indexOf("<OUTPUT TYPE=\"xml\" NAME=\"o1.xml\">") >= 0, all.toString());
        assertTrue(all.indexOf("<GETTARGETINFOResponse>") >= 0, all.toString());
        String[] failed = new File(data, "error").list();
        assertEquals(2, failed.length, r.output);
        // File.list() order is unspecified, so the non-o3 entry is picked whichever index it has.
        assertTrue(read(data + "/error/" + failed[failed[0].equals("o3.xml") ? 1 : 0]).contains("<hello/>"));
        // The unparseable order is stored unchanged in the error folder.
        assertEquals("<order id=\"9\">", read(data + "/error/o3.xml"));
    }

    @Test
    public void scriptsRunAtStartAndFromTheConsole() throws Exception {
        // The returned path is not used; the console line below builds dir/second itself.
        script("second", "print 'second sees ' + ','.join(__iwaf__.getIWAF().listChains())\n");
        // The boot script calls addKeyboard; the test then expects the stdin PYTHON and STOP lines
        // to be handled. /missing has no script file and must produce the "Problem processing"
        // message. No -loglevel is passed here.
        ServerRun r = run("PYTHON " + dir + "/second\nPYTHON " + dir + "/missing\nSTOP\n",
            new String[] {"-script", script("boot", """
                print 'boot sees ' + __iwaf__.getIWAF().getAvailableAdapterNames()[0]
                __iwaf__.addKeyboard()
                """)});
        assertTrue(r.output.contains("boot sees File"), r.output);
        // (?s) lets .* cross line breaks; the chain names printed must include invoice.
        assertTrue(r.output.matches("(?s).*second sees [a-z,]*invoice.*"), r.output);
        assertTrue(r.output.contains("PYTHON: Problem processing"), r.output);
    }

    /**
     * The inbox mask becomes *.xml, and threaded mode with a limit is added after the 200
     * interval. The channel is started from the copied sample request by absolute path.
     */
    @Test
    public void fileListenerMasksThreadsAndAbsoluteUrls() throws Exception {
        String inbox = home + "/config/base/afrepository/File/channel_inbox.xml";
        Files.writeString(new File(inbox).toPath(), read(inbox).replace("value=\"*\"", "value=\"*.xml\"")
            .replace("<param name=\"interval\" value=\"200\"/>",
                "<param name=\"interval\" value=\"200\"/><param name=\"mode\" value=\"threaded\"/>"
                + "<param name=\"limit\" value=\"60000\"/>"));
        ServerRun r = run("", new String[] {"-loglevel", "WARN", "-script", script("masks", """
            __iwaf__.dispatch('AE', ['@H@/samples/ae/startchannel.xml'])
            drop('@D@/in/README', 'skip')
            drop('@D@/in/a.xml.bak', 'skip')
            drop('@D@/in/a.xml', '<a/>')
            wait('@D@/ack', 1)
            drop('@D@/in/b.xml', '<b/>')
            wait('@D@/ack', 2)
            __iwaf__.stopServer()
            """.replace("@H@", home.toString()))});
        // Only a.xml and b.xml match the mask, giving one emit and one ack each.
        assertEquals(2, new File(data, "emit").list().length, r.output);
        assertEquals(2, new File(data, "ack").list().length, r.output);
        String[] left = new File(data, "in").list();
        // list() order is unspecified, so the names are sorted before the exact comparison.
        java.util.Arrays.sort(left);
        assertArrayEquals(new String[] {"README", "a.xml.bak"}, left);
    }

    /**
     * Starts inbox on in, updates it in place to read in2, and starts it again.
     */
    @Test
    public void updatingARunningChannelStopsItsOldListener() throws Exception {
        new File(data, "in2").mkdirs();
        ServerRun r = run("", new String[] {"-loglevel", "WARN", "-script", script("update", """
            import time
            drop('@T@/start.xml', '<STARTCHANNEL><channel>inbox</channel></STARTCHANNEL>')
            __iwaf__.dispatch('AE', ['@T@/start.xml'])
            drop('@T@/update.xml', '<SETCHANNELINFO><channel><descriptor format="event" channel="FILE"><option title="File Listener"><group><param name="indir" value="@D@/in2"/><param name="interval" value="200"/></group></option></descriptor><action>update</action><target>File</target><name>inbox</name><port>emit</port></channel></SETCHANNELINFO>')
            __iwaf__.dispatch('AE', ['@T@/update.xml'])
            __iwaf__.dispatch('AE', ['@T@/start.xml'])
            drop('@D@/in2/a.xml', '<a/>')
            wait('@D@/emit', 1)
            drop('@D@/in/b.xml', '<b/>')
            time.sleep(1.5)
            __iwaf__.stopServer()
            """)});
        String[] emitted = new File(data, "emit").list();
        assertEquals(1, emitted.length, r.output);
        assertTrue(read(data + "/emit/" + emitted[0]).contains("<a/>"), r.output);
        // The file stays in the old folder, so nothing read it after the update.
        assertTrue(new File(data, "in/b.xml").exists(), r.output);
    }

    /**
     * Feeds six console commands whose names or requests are unknown or path-like, with no options
     * at all. It checks that each one is reported and that none writes outside its folders.
     */
    @Test
    public void errorPathsAreReported() throws Exception {
        String in = home + "/samples/order.xml";
        File bad = new File(dir.toFile(), "bad.xml");
        Files.writeString(bad.toPath(), "<NOSUCHREQUEST/>");
        File escape = new File(dir.toFile(), "escape.xml");
        Files.writeString(escape.toPath(), "<SETTARGETINFO><target><action>new</action><target>File</target>"
            + "<name>../../../x</name><descriptor><option title=\"Service (OutBound)\"/></descriptor></target></SETTARGETINFO>");
        ServerRun r = run("ADAPTER Nope PROCESS sample " + in + "\n"
            + "ADAPTER File PROCESS nosuch " + in + "\n"
            + "ADAPTER File PROCESS ../../../x " + in + "\n"
            + "AE " + bad + "\nAE " + escape + "\nCHAIN nosuch activate\nSTOP\n", new String[0]);
        assertTrue(r.output.contains("Adapter 'Nope' not available"), r.output);
        assertTrue(r.output.contains("nosuch' not"), r.output);
        assertTrue(r.output.contains("'../../../x' not available"), r.output);
        // The target name "../../../x" is rejected as an invalid stored name, and no x.xml appears
        // above the repository.
        assertTrue(r.output.contains("'service_../../../x' is not a valid name"), r.output);
        assertFalse(new File(home, "config/base/x.xml").exists());
        assertTrue(r.output.contains("NOSUCHREQUEST"), r.output);
        assertTrue(r.output.contains("Chain 'nosuch' not found"), r.output);
        // None of the failed PROCESS lines wrote any output.
        assertEquals(0, new File(data, "out").list().length);
    }
}
