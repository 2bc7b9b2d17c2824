/*
 * Runs the Table listener against H2 databases in a temporary folder, which both the hosted
 * container and the test itself open. The first test drives the sample tablein channel over the
 * orders database, adding a row whose item holds a quote, and waits until every row is marked
 * done. It then creates an EVENTS table for a channel written here, whose delete keys must remove
 * each row once it is sent. The second test checks that starting and stopping a channel leaves
 * only the test's own database session. System properties tell the stubs where the ODBC settings
 * and H2 files are, and are cleared after each test.
 */
package com.cydetia.table;

import static org.junit.jupiter.api.Assertions.*;

import com.melnero.af.server.HostedContainer;

import java.io.File;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

/**
 * The polling helpers wait up to about 30 s together, within the 60-second limit applied on a
 * separate thread.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
public class TableJobTest {

    /**
     * Clears the two properties set by each test, so a later test in the same JVM does not pick up
     * a deleted temporary folder.
     */
    @AfterEach
    public void clearSettings() {
        System.clearProperty("stubs.odbc.ini");
        System.clearProperty("stubs.h2.dir");
    }

    /**
     * The sample channel tablein over the ODBC data source of odbc.properties, then a SQL Server
     * channel with delete keys: one event per row, and each row's post query or delete.
     */
    @Test
    public void listenerChannelsSendEachRowAndRunItsPostQueryOrDelete(@TempDir Path dir) throws Exception {
        File h2 = new File(dir.toFile(), "h2");
        File out = new File(dir.toFile(), "out");
        File home = new File(dir.toFile(), "home");
        // Besides the folders, the replacements turn a value written as 2000 into 300 and rewrite
        // the row query. It then binds :id in lower case and :ITEM to values such as o'ring that
        // hold a quote, and it has ':ITEM' inside a quoted literal, which must stay text rather
        // than be bound.
        HostedContainer.home(home, new String[] {"Table"}, new String[][] {
            {"/tmp/iwaf/out", out.getPath()}, {"${java.io.tmpdir}/iwaf-h2", h2.getPath()}, {"${iway.home}", home.getPath()},
            {"value=\"2000\"", "value=\"300\""},
            {"WHERE ID = :ID", "WHERE ID = :id AND ITEM = :ITEM AND ITEM &lt;&gt; ':ITEM'"}});
        System.setProperty("stubs.odbc.ini", new File(home, "odbc.properties").getPath());
        System.setProperty("stubs.h2.dir", h2.getPath());
        // A second channel on SQL Server connection settings: it queries ID and NAME from EVENTS
        // with sq-interval 300, deletes by both columns and writes events under out/events.
        HostedContainer.write(new File(home, "config/base/afrepository/Table/channel_events.xml"),
            "<channel name=\"TABLE\"><listener classname=\"com.cydetia.table.TableListenerAdapter\" option=\"Table Listener\">"
            + "<param name=\"sq-host\" value=\"localhost\"/><param name=\"sq-port\" value=\"1433\"/>"
            + "<param name=\"sq-dbname\" value=\"events\"/><param name=\"sq-user\" value=\"sa\"/><param name=\"sq-password\" value=\"\"/>"
            + "<param name=\"sq-interval\" value=\"300\"/><param name=\"sq-query\" value=\"SELECT ID, NAME FROM EVENTS\"/>"
            + "<param name=\"sq-deletekeys\" value=\"ID, NAME\"/></listener>"
            + "<ports><port name=\"Table\" config=\"eventfile\"/></ports></channel>");
        HostedContainer.write(new File(home, "config/base/afrepository/Table/port_eventfile.xml"),
            "<port><disposition>file://" + out.getPath() + "/events/event.xml</disposition></port>");
        HostedContainer c = new HostedContainer(home);
        try {
            // the sample data script makes orders 1 and 2; order 3 names an item with a quote
            assertTrue(c.startChannel("tablein").contains("<isactive>true</isactive>"));
            // AUTO_SERVER=TRUE lets this connection share the database file that the channel
            // already has open.
            Connection orders = DriverManager.getConnection("jdbc:h2:" + h2.getPath() + "/iwaforders;AUTO_SERVER=TRUE", "sa", "");
            // The doubled quote is SQL escaping, so the stored item is o'ring.
            orders.createStatement().executeUpdate("INSERT INTO ORDERS (ID, ITEM, QTY) VALUES (3, 'o''ring', 5)");
            // Waits for all three rows to be done, then for three non-empty files.
            File[] files = waitForRows(out, orders, "SELECT COUNT(*) FROM ORDERS WHERE DONE = 1", 3);
            assertEquals(3, files.length);
            for (int i = 0; i < files.length; i++) {
                String row = HostedContainer.read(files[i]);
                // Splitting on <row> gives one more part than there are matches, so a file with
                // one row gives 2 parts.
                assertEquals(1, row.split("<row>").length - 1, row);
            }
            // The pause gives the channel time for further passes over the table; a done row sent
            // again would add a fourth file.
            Thread.sleep(700);
            assertEquals(3, out.listFiles().length, "rows done are not sent again");
            orders.close();
            c.ae("<STOPCHANNEL><channel>tablein</channel></STOPCHANNEL>");

            Connection events = DriverManager.getConnection("jdbc:h2:" + h2.getPath() + "/events;MODE=MSSQLServer", "sa", "");
            Statement st = events.createStatement();
            st.executeUpdate("CREATE TABLE EVENTS (ID INT, NAME VARCHAR(20))");
            // Two rows share ID 1, so a delete by ID alone would remove both; the keys ID, NAME
            // make each delete hit one row, and it's puts a quote into the key values.
            st.executeUpdate("INSERT INTO EVENTS VALUES (1, 'start'), (1, 'stop'), (2, 'it''s')");
            assertTrue(c.startChannel("events").contains("<isactive>true</isactive>"));
            // SELECT 3 - COUNT(*) reaches 3 only when the table is empty, that is, once all three
            // rows were deleted.
            files = waitForRows(new File(out, "events"), events, "SELECT 3 - COUNT(*) FROM EVENTS", 3);
            assertEquals(3, files.length);
            assertTrue(HostedContainer.read(files[0]).contains("<SQLServer>"));
            events.close();
        } finally {
            c.stop();
            // close the databases so that the folder can go
            DriverManager.getConnection("jdbc:h2:" + h2.getPath() + "/iwaforders;AUTO_SERVER=TRUE", "sa", "").createStatement().execute("SHUTDOWN");
            DriverManager.getConnection("jdbc:h2:" + h2.getPath() + "/events;MODE=MSSQLServer", "sa", "").createStatement().execute("SHUTDOWN");
        }
    }

    /** A channel started and stopped twice leaves no connection of its own open. */
    @Test
    public void stoppedChannelClosesItsConnection(@TempDir Path dir) throws Exception {
        File h2 = new File(dir.toFile(), "h2");
        File home = new File(dir.toFile(), "home");
        HostedContainer.home(home, new String[] {"Table"}, new String[][] {{"/tmp/iwaf/out", new File(dir.toFile(), "out").getPath()},
            {"${java.io.tmpdir}/iwaf-h2", h2.getPath()}, {"${iway.home}", home.getPath()}, {"value=\"2000\"", "value=\"100\""}});
        System.setProperty("stubs.odbc.ini", new File(home, "odbc.properties").getPath());
        System.setProperty("stubs.h2.dir", h2.getPath());
        HostedContainer c = new HostedContainer(home);
        Connection orders = null;
        try {
            // Two start and stop rounds, each giving the channel 300 ms to run.
            for (int i = 0; i < 2; i++) {
                assertTrue(c.startChannel("tablein").contains("<isactive>true</isactive>"));
                Thread.sleep(300);
                c.ae("<STOPCHANNEL><channel>tablein</channel></STOPCHANNEL>");
            }
            orders = DriverManager.getConnection("jdbc:h2:" + h2.getPath() + "/iwaforders;AUTO_SERVER=TRUE", "sa", "");
            int sessions = 0;
            // Polls up to 50 times at 100 ms, about 5 s, until the only session left is this
            // connection's own, so a channel connection that closes late still passes.
            for (int i = 0; i < 50 && sessions != 1; i++) {
                Thread.sleep(100);
                ResultSet rs = orders.createStatement().executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SESSIONS");
                rs.next();
                sessions = rs.getInt(1);
            }
            assertEquals(1, sessions);
        } finally {
            c.stop();
            // orders is null when getConnection failed, in which case there is no connection to
            // shut the database down with.
            if (orders != null)
                orders.createStatement().execute("SHUTDOWN");
        }
    }

    /** The files in dir once the count query gives count (empty when the time ran out). */
    private static File[] waitForRows(File dir, Connection con, String countQuery, int count) throws Exception {
        for (int i = 0; i < 200; i++) {
            ResultSet rs = con.createStatement().executeQuery(countQuery);
            rs.next();
            if (rs.getInt(1) == count)
                return HostedContainer.waitForFiles(dir, count, 10);
            Thread.sleep(100);
        }
        return new File[0];
    }
}
