/*
 * Runs the TestCases program in a JVM of its own and checks the text it prints and the schema
 * files it writes. The test starts a child java process with this class as its main class and the
 * temporary folder as its working directory. In the child, main runs TestCases.main and then the
 * test methods on one shared adapter session. Standard output and standard error both go to one
 * log file, which the test reads after the child ends, so every check is made against that
 * combined text.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.cydetia.adapter.siebel.XDSiebelAdapter;

/**
 * Runs TestCases against the Siebel stand-in in a JVM of its own, whose working folder takes the
 * files that test5 and test10 write; TestCases logs in with its own user and password.
 */
public class TestCasesTest {

    /** The child JVM: TestCases' main, then each of its other test methods. */
    public static void main(String[] args) throws Exception {
        // TestCases.main runs first, so its output opens the log that the first assertion in
        // runsEachTestCase reads.
        TestCases.main(args);
        TestCases t = new TestCases();
        // One session serves every call below, and its user and password must match the pair that
        // the parent passes in the stubs.siebel.users property.
        XDSiebelAdapter a = new XDSiebelAdapter("siebel://siebel-host.example/SiebelEnterprise/EAIObjMgr/SiebelSrv",
            "SADMIN", "<password>");
        t.test1(a);
        t.test2(a);
        t.test3(a);
        t.test4(a);
        t.test5(a);
        t.test6(a);
        t.test7(a);
        t.test8(a);
        t.test9(a);
        t.test10(a);
        t.test11(a);
        t.test13(a);
        t.test14(a);
        // The calls run in the order written, so test12 comes after test13 and test14; test15
        // takes no adapter.
        t.test12(a);
        t.test15();
    }

    @Test
    public void runsEachTestCase(@TempDir Path dir) throws Exception {
        File log = dir.resolve("out.txt").toFile();
        // The child runs on the same Java installation as the test, and it uses the Surefire test
        // class path when that is set, otherwise java.class.path. This is what lets the child load
        // this class and TestCases.
        Process p = new ProcessBuilder(new String[] {new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-Dstubs.siebel.users=SADMIN:<password>", "-cp",
            System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")), "TestCasesTest"})
            .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(log).start();
        // waitFor returns false if the child is still running after 60 seconds, which fails the
        // test before any output is read.
        assertTrue(p.waitFor(60, TimeUnit.SECONDS));
        String out = new String(Files.readAllBytes(log.toPath()), "UTF-8");
        assertTrue(out.startsWith("The input [\n<BusinessService servicename=\"PGMAVV Calculator\" methodname=\"Add\">"), out);
        assertTrue(out.contains("<Result name=\"Result\" value=\"12\"/>"), out);
        assertTrue(out.contains("Integration Object - Sample Account Active [true] Hidden [false]"), out);
        assertTrue(out.contains("        Arg 3 - [Output] [Result] Storage Type [Property] Type [int]"), out);
        assertTrue(out.contains("newStr is [\"'Phillie''s Cheese Steaks'\"]"), out);
        assertTrue(out.contains("<Result name=\"Result\" value=\"11\"/>"), out);
        assertTrue(out.contains("        Field - [Created] type [string] hidden [false] read only [true]"), out);
        assertTrue(out.contains("<Field name=\"Type\" value=\"OEM\"/><Field name=\"Account Status\" value=\"Active\"/>"), out);
        assertTrue(out.contains("<BusinessComponent reason=\"could not find the record specified\" status=\"failure\"/>"), out);
        // Where backslash is not a path separator, everything before the slash is a single folder
        // name inside dir, so the files land in the child's working folder.
        assertTrue(new File(dir.toFile(), "E:\\edaxml-home\\SiebelAdapter\\test\\schema7/Add.xsd").isFile());
        assertTrue(new File(dir.toFile(), "E:\\edaxml-home\\SiebelAdapter\\test\\schema8/AccountResponse.xsd").isFile());
    }
}
