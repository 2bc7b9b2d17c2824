/*
 * Starts a LawsonServer from stubs/lawson/model.txt on a port the system picks, writes the
 * properties file that IBILawson reads, and builds a client API for the same server. run starts a
 * main class in a child JVM with the test class path, collects the child's combined output on a
 * separate thread while waiting up to 60 seconds, and returns that output with the exit code.
 */
package com.cydetia.lawson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.lawson.api.ILogan;
import com.cydetia.lawson.api.LawsonContext;

import lawson.cgi.LawsonServer;

/**
 * Test helper: the Lawson stand-in on a free port, and a program (IBILawson) run in its own JVM
 * in a folder, as from a shell there.
 */
public class LawsonRun {
    /**
     * Standard output and error of the child together, decoded as UTF-8.
     */
    public String output;
    /**
     * Stays -1 when the child did not finish within the wait.
     */
    public int exitCode = -1;

    public static LawsonServer server() throws Exception {
        LawsonServer server = new LawsonServer(new File("stubs/lawson/model.txt"));
        // Port 0 lets the operating system choose; callers read getPort afterwards.
        server.start(0, LawsonServer.CGIROOT);
        return server;
    }

    /** iwaylawson.properties naming only what differs from IBILawson's defaults. */
    public static void properties(File dir, int port, String password) throws Exception {
        Files.writeString(new File(dir, "iwaylawson.properties").toPath(),
            "user=lawson\npassword=" + password + "\nport=" + port + "\n");
    }

    /** The client API on the stand-in, logging warnings and errors only. */
    public static ILogan logan(int port, String password) {
        LoggerImpl logger = new LoggerImpl();
        logger.setLevel(LoggerImpl.WARN);
        Properties info = new Properties();
        info.put("user", "lawson");
        info.put("password", password);
        info.put("host", "localhost");
        info.put("port", String.valueOf(port));
        info.put("cgiroot", LawsonServer.CGIROOT);
        return LawsonContext.createContext(logger, info).getLogan();
    }

    public static LawsonRun run(File dir, Map env, String mainClass, String... args) throws Exception {
        List cmd = new ArrayList();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-cp");
        // Under surefire the test class path is in its own property; otherwise the JVM's own class
        // path is used.
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add(mainClass);
        for (int i = 0; i < args.length; i++)
            cmd.add(args[i]);
        // The child runs with dir as its working folder, so relative names such as out.txt resolve
        // there; error output is merged into the one stream read below.
        ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
        if (env != null)
            pb.environment().putAll(env);
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Draining the stream while waiting keeps the child from blocking once its pipe buffer
        // fills; read errors are ignored, keeping whatever was read.
        Thread reader = new Thread(() -> {
            try (InputStream is = p.getInputStream()) {
                is.transferTo(out);
            } catch (Exception e) {
            }
        });
        reader.start();
        LawsonRun r = new LawsonRun();
        // On timeout the child is killed and exitCode keeps -1.
        if (p.waitFor(60, TimeUnit.SECONDS))
            r.exitCode = p.exitValue();
        else
            p.destroyForcibly().waitFor();
        // Waits at most 5 seconds for the reader before taking what it has.
        reader.join(5000);
        r.output = out.toString("UTF-8");
        return r;
    }
}
