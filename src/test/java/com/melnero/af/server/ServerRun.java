package com.melnero.af.server;

import com.melnero.af.container.IWAFContainer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Test helper: runs the server program (Main) in its own JVM on a home folder,
 * feeding console lines to its standard input.
 */
public class ServerRun {
    /** What the server printed, and whether it ended by itself. */
    public String output;
    public boolean ended;
    public int exitCode = -1;

    /** A new home folder in dir with lib/ holding the built manifest jars named. */
    public static File home(Path dir, String[] jars) throws Exception {
        // Jar names are resolved against home/lib in the working directory, and an existing copy
        // is replaced, so a folder can be set up again.
        File lib = new File(dir.toFile(), "lib");
        lib.mkdirs();
        for (int i = 0; i < jars.length; i++)
            Files.copy(new File("home/lib", jars[i]).toPath(), new File(lib, jars[i]).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return dir.toFile();
    }

    /**
     * Runs the server with no extra JVM options.
     */
    public static ServerRun run(File home, String stdin, int seconds, String[] args) throws Exception {
        return run(home, stdin, seconds, args, new String[0]);
    }

    /** As above, with options for the server's JVM (e.g. -Dstubs.h2.dir=...). */
    public static ServerRun run(File home, String stdin, int seconds, String[] args, String[] jvmArgs) throws Exception {
        List cmd = new ArrayList();
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        cmd.add("-Diway.home=" + home.getAbsolutePath());
        for (int i = 0; i < jvmArgs.length; i++)
            cmd.add(jvmArgs[i]);
        cmd.add("-cp");
        // Surefire's test class path is used when it is set, so the child JVM sees the same
        // classes as the test; otherwise this JVM's class path is used.
        cmd.add(System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")));
        cmd.add(Main.class.getName());
        for (int i = 0; i < args.length; i++)
            cmd.add(args[i]);
        ProcessBuilder pb = new ProcessBuilder(cmd);
        // Standard error is merged into standard output, so the one reader thread drains both and
        // the captured text keeps their order.
        pb.redirectErrorStream(true);
        Process p = pb.start();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Output is drained while the server runs; otherwise a server that prints more than the
        // pipe holds would block and never end.
        Thread reader = new Thread(() -> copy(p.getInputStream(), out));
        reader.start();
        OutputStream in = p.getOutputStream();
        // All console input is written up front, but the stream is closed only after the wait, so
        // the server never sees end of input while it runs.
        in.write(stdin.getBytes("UTF-8"));
        in.flush();
        ServerRun r = new ServerRun();
        r.ended = p.waitFor(seconds, TimeUnit.SECONDS);
        // On time-out the process is killed and exitCode stays -1.
        if (!r.ended)
            p.destroyForcibly().waitFor();
        else
            r.exitCode = p.exitValue();
        in.close();
        // Allows up to 5 seconds for output still in the pipe to be copied.
        reader.join(5000);
        r.output = out.toString("UTF-8");
        return r;
    }

    /** The container of the server, started in this JVM on the home's lib/ and config/base. */
    public static IWAFContainer container(File home) {
        return new HostedContainer(home).iwaf;
    }

    private static void copy(InputStream is, ByteArrayOutputStream out) {
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1)
                synchronized (out) { out.write(buf, 0, n); }
        } catch (Exception e) {
        }
    }
}
