package com.melnero.af.server;

import com.cydetia.adapters.IAdapter;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.melnero.af.container.ContainerUtils;
import com.melnero.af.container.IWAFContainer;
import com.melnero.af.container.IWAFFactory;
import com.melnero.af.container.IWAFFileStorage;

import java.io.File;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helper: the server's container in this JVM, started the way Main starts it, on a home
 * folder holding the built manifest jars and the sample configurations of home/ with some
 * strings replaced (ports, output folders). The tests play the hosts' outside parties.
 */
public class HostedContainer {
    public final File home;
    public final IWAFContainer iwaf;

    /** A copy of home/ (config/base/afrepository of the adapters named, data, samples, odbc.properties) in dir. */
    public static File home(File dir, String[] adapters, String[][] replace) throws Exception {
        ServerRun.home(dir.toPath(), new String[] {"iwtcp.jar", "iwhttp.jar", "iwjms.jar", "iwmq.jar", "iwtable.jar"});
        for (int i = 0; i < adapters.length; i++)
            copy(new File("home/config/base/afrepository", adapters[i]), new File(dir, "config/base/afrepository/" + adapters[i]), replace);
        copy(new File("home/data"), new File(dir, "data"), replace);
        copy(new File("home/samples"), new File(dir, "samples"), replace);
        copy(new File("home/odbc.properties"), new File(dir, "odbc.properties"), replace);
        return dir;
    }

    /**
     * Copies a file or a whole tree. Every file is read as UTF-8 text and the replace pairs run in
     * array order, so a later pair also sees text put in by an earlier one. A missing source file
     * makes readAllBytes throw.
     */
    public static void copy(File from, File to, String[][] replace) throws Exception {
        if (from.isDirectory()) {
            to.mkdirs();
            String[] names = from.list();
            for (int i = 0; i < names.length; i++)
                copy(new File(from, names[i]), new File(to, names[i]), replace);
            return;
        }
        String text = new String(Files.readAllBytes(from.toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < replace.length; i++)
            text = text.replace(replace[i][0], replace[i][1]);
        write(to, text);
    }

    public static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    public static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * The port is released before returning, so it is only likely, not certain, to be free when
     * the caller binds it.
     */
    public static int freePort() throws Exception {
        ServerSocket s = new ServerSocket(0);
        int port = s.getLocalPort();
        s.close();
        return port;
    }

    /**
     * The files of dir, once there are at least count of them and each has its content (the
     * emitters write a document in one piece); empty when the time ran out.
     */
    public static File[] waitForFiles(File dir, int count, int seconds) throws Exception {
        // The long literal keeps seconds * 1000 from overflowing int.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            File[] files = dir.listFiles();
            // A folder that does not exist yet gives null and keeps the wait going. More than
            // count files also ends the wait, and all of them are returned.
            boolean written = files != null && files.length >= count;
            for (int i = 0; written && i < files.length; i++)
                written = files[i].length() > 0;
            if (written)
                return files;
            Thread.sleep(100);
        }
        return new File[0];
    }

    /**
     * A TCP listener channel name on port that hands each XML document it receives to a port of
     * the given disposition: a way in for testing a disposition.
     */
    public static void feedChannel(File home, String name, int port, String disposition) throws Exception {
        File dir = new File(home, "config/base/afrepository/TCP");
        // The port file is named after name + "port" to match the config attribute below: name
        // "feed" gives port_feedport.xml and config="feedport".
        write(new File(dir, "port_" + name + "port.xml"), "<port><disposition>" + disposition + "</disposition></port>");
        write(new File(dir, "channel_" + name + ".xml"), "<channel name=\"TCP\">"
            + "<listener classname=\"com.cydetia.tcp.TcpListenerAdapter\" option=\"Tcp Listener\">"
            + "<param name=\"port\" value=\"" + port + "\"/><param name=\"synctype\" value=\"RECEIVE\"/>"
            + "<param name=\"isXML\" value=\"true\"/></listener>"
            + "<ports><port name=\"TCP\" config=\"" + name + "port\"/></ports></channel>");
    }

    /** Sends xml to a feed channel and waits until it has been handed on. */
    public static void feed(int port, String xml) throws Exception {
        Socket s = new Socket("localhost", port);
        // The 20 s read timeout turns a listener that never answers or closes into a
        // SocketTimeoutException instead of a hung test.
        s.setSoTimeout(20000);
        s.getOutputStream().write(xml.getBytes(StandardCharsets.UTF_8));
        s.getOutputStream().flush();
        s.getInputStream().read(); // the listener closes when done
        s.close();
    }

    public HostedContainer(File home) {
        this.home = home;
        IWAFFactory factory = IWAFFactory.INSTANCE;
        ILogger logger = factory.buildLogger(new PrintWriter(System.out, true));
        factory.setLoggerLevel(logger, ContainerUtils.parseLogLevel("WARN"));
        // The adapter manifest is read from lib first, since both the storage and the container
        // are built from it.
        Map adapters = IWAFFileStorage.getAdaptersManifest(logger, new File(home, "lib"));
        IWAFFileStorage storage = new IWAFFileStorage(adapters, factory, new File(home, "config/base").getPath(), logger);
        iwaf = new IWAFContainer(adapters, storage, factory, Locale.US, logger);
        iwaf.start(10);
    }

    /** What ADAPTER name PROCESS config in does: the reply document of the stored service. */
    public IDocument process(String adapter, String config, String inXml) throws Exception {
        IDocument in = IWAFFactory.INSTANCE.buildDocument();
        in.setRootXML(inXml);
        IDocument out = IWAFFactory.INSTANCE.buildDocument();
        IAdapter a = iwaf.getActivatedAdapter(adapter, config);
        // passivate and destroy run in finally, so the adapter is released even when process
        // throws.
        try {
            a.process(in, out, IWAFFactory.INSTANCE.buildContext(new HashMap()));
        } finally {
            a.passivate();
            a.destroy();
        }
        return out;
    }

    /** An explorer request such as STARTCHANNEL; the response XML. */
    public String ae(String requestXml) throws Exception {
        IDocument in = IWAFFactory.INSTANCE.buildDocument();
        in.setRootXML(requestXml);
        IDocument out = IWAFFactory.INSTANCE.buildDocument();
        iwaf.dispatchAERequest(in, out);
        return out.getRootXML();
    }

    /** GETTARGET on the first stored service of adapter, as the design tool opens it: the reply. */
    public String getTarget(String adapter) throws Exception {
        String info = ae("<GETTARGETINFO><target>" + adapter + "</target></GETTARGETINFO>");
        // DOTALL lets the lazy .*? cross line breaks. Only the first tid and the first descriptor
        // after it are used; with no match, the GETTARGETINFO reply itself is returned so the
        // caller sees why.
        Matcher m = Pattern.compile("<tid>([^<]*)</tid>.*?(<descriptor>.*?</descriptor>)", Pattern.DOTALL).matcher(info);
        if (!m.find())
            return info;
        return ae("<GETTARGET><tid>" + m.group(1) + "</tid>" + m.group(2) + "<duration>0</duration></GETTARGET>");
    }

    public String startChannel(String name) throws Exception {
        return ae("<STARTCHANNEL><channel>" + name + "</channel></STARTCHANNEL>");
    }

    public void stop() {
        iwaf.stop();
    }
}
