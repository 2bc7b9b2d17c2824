/*
 * Drives a resource adapter through the CCI API the way an application server would, from one
 * managed connection factory and connection manager. It first sends a request to a stored service
 * with PROCESS, then asks the explorer adapter for channel information with an IWAE call. Next it
 * runs the request again inside a local transaction on a managed connection, while a listener
 * prints the connection events. Finally it starts an inbound channel and waits up to the given
 * number of seconds for one event, then stops the channel. Both the manager and the factory are
 * destroyed at the end.
 */
package examples;

import com.cydetia.afjca.novell.ExtendManagedConnectionFactory;
import com.cydetia.afjca.novell.IWAFConnectionManager;
import com.cydetia.afjca.novell.IWAFConnectionSpec;
import com.cydetia.afjca.novell.IWAFInboundConnection;
import com.cydetia.afjca.novell.IWAFInboundConnectionSpec;
import com.cydetia.afjca.novell.IWAFInboundInteractionSpec;
import com.cydetia.afjca.novell.IWAFIndexedRecord;
import com.cydetia.afjca.novell.IWAFInteractionSpec;
import com.cydetia.afjca.novell.IWAFRecord;
import com.cydetia.afjca.novell.MessageListener;

import java.io.File;
import java.nio.file.Files;

import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;
import javax.resource.cci.Interaction;
import javax.resource.cci.LocalTransaction;
import javax.resource.cci.Record;
import javax.resource.spi.ConnectionEvent;
import javax.resource.spi.ConnectionEventListener;
import javax.resource.spi.ManagedConnection;

/**
 * Plays the JCA application server for the resource adapter com.cydetia.afjca.novell:
 * runs one request through a stored service, one explorer (IWAE) request, one local
 * transaction, and starts a listener channel until an event reaches the application.
 *
 * Usage: JCAHost <composerContext> <adapter> <service> <in.xml> <channel> <seconds>
 * The configurations are <composerContext>/afrepository/<adapter>/service_<service>.xml
 * and channel_<channel>.xml.
 */
public class JCAHost {

	public static void main(String[] args) throws Exception {
		// The composer context and the adapter list must be set before createConnectionFactory,
		// which binds the factory to this connection manager.
		ExtendManagedConnectionFactory mcf = new ExtendManagedConnectionFactory();
		mcf.setComposerContext(args[0]);
		mcf.setAdapterList(args[1]);
		mcf.setLogLevel("ERROR");
		IWAFConnectionManager cm = new IWAFConnectionManager();
		ConnectionFactory cf = (ConnectionFactory) mcf.createConnectionFactory(cm);
		// The whole request file is decoded as UTF-8 once and reused for both PROCESS calls.
		String request = new String(Files.readAllBytes(new File(args[3]).toPath()), "UTF-8");

		IWAFConnectionSpec spec = new IWAFConnectionSpec();
		spec.setAdapterName(args[1]);
		// The config names the stored service, so this spec selects service_<service>.xml under
		// the adapter's repository folder.
		spec.setConfig(args[2]);
		spec.setLogLevel("ERROR");
		Connection con = cf.getConnection(spec);
		System.out.println("PROCESS reply: " + process(con, request));
		con.close();

		IWAFConnectionSpec ae = new IWAFConnectionSpec();
		// This spec has no config; it selects the explorer adapter by name, and the target adapter
		// goes inside the request XML instead.
		ae.setAdapterName("IAEAdapter");
		ae.setLogLevel("ERROR");
		con = cf.getConnection(ae);
		IWAFInteractionSpec iwae = new IWAFInteractionSpec();
		iwae.setFunctionName(IWAFInteractionSpec.IWAE);
		IWAFRecord in = new IWAFRecord("ae");
		// For example, with adapter FILE the request is
		// <GETCHANNELINFO><target>FILE</target></GETCHANNELINFO>.
		in.setRootXML("<GETCHANNELINFO><target>" + args[1] + "</target></GETCHANNELINFO>");
		System.out.println("IWAE reply: " + ((IWAFRecord) con.createInteraction().execute(iwae, in)).getRootXML());
		con.close();

		// as a server does for its pool: listen to the managed connection's events
		ManagedConnection mc = mcf.createManagedConnection(null, spec);
		mc.addConnectionEventListener(new ConnectionEventListener() {
			public void connectionClosed(ConnectionEvent e) { System.out.println("event: connection closed"); }
			public void localTransactionStarted(ConnectionEvent e) { System.out.println("event: transaction started"); }
			public void localTransactionCommitted(ConnectionEvent e) { System.out.println("event: transaction committed"); }
			public void localTransactionRolledback(ConnectionEvent e) { System.out.println("event: transaction rolled back"); }
			public void connectionErrorOccurred(ConnectionEvent e) { System.out.println("event: connection error"); }
		});
		// This connection comes straight from the managed connection, so the listener registered
		// above receives its transaction and close events.
		con = (Connection) mc.getConnection(null, spec);
		LocalTransaction tx = con.getLocalTransaction();
		tx.begin();
		System.out.println("PROCESS in transaction: " + process(con, request));
		// Commit follows the PROCESS call, so the reply belongs to the committed transaction.
		tx.commit();
		con.close();
		// destroy releases the managed connection once its handle is closed.
		mc.destroy();

		IWAFInboundConnectionSpec inSpec = new IWAFInboundConnectionSpec();
		inSpec.setAdapterName(args[1]);
		inSpec.setChannel(args[4]);
		inSpec.setLogLevel("ERROR");
		IWAFInboundConnection inbound = (IWAFInboundConnection) cf.getConnection(inSpec);
		// A one-element array lets the anonymous listener store the event, and it also serves as
		// the lock and the monitor for wait and notify.
		final Object[] event = new Object[1];
		inbound.subscribe(new MessageListener() {
			public Record onMessage(Record message) {
				synchronized (event) {
					// The root XML is stored and waiters are woken while the lock is held, so the
					// main thread sees the value after its wait ends.
					event[0] = ((IWAFRecord) message).getRootXML();
					event.notifyAll();
				}
				// Returning null gives the channel no reply record.
				return null;
			}
		});
		Interaction channel = inbound.createInteraction();
		IWAFInboundInteractionSpec start = new IWAFInboundInteractionSpec();
		start.setFunctionName(IWAFInboundInteractionSpec.StartInbound);
		// The channel starts only after subscribe, so an early event still finds the listener.
		channel.execute(start, null);
		System.out.println("Channel '" + args[4] + "' started.");
		synchronized (event) {
			// The deadline is fixed once: with 30 seconds it lies 30000 ms ahead, however many
			// wakeups occur.
			long end = System.currentTimeMillis() + Long.parseLong(args[5]) * 1000;
			// The loop re-checks after every wakeup, which handles spurious wakeups and events
			// that arrive before waiting starts.
			while (event[0] == null && System.currentTimeMillis() < end)
				event.wait(Math.max(1, end - System.currentTimeMillis()));
		}
		// If the deadline passes with no event, null is printed.
		System.out.println("Event received: " + event[0]);
		IWAFInboundInteractionSpec stop = new IWAFInboundInteractionSpec();
		stop.setFunctionName(IWAFInboundInteractionSpec.StopInbound);
		channel.execute(stop, null);
		inbound.close();
		cm.destroy();
		mcf.destroy();
	}

	private static String process(Connection con, String request) throws Exception {
		IWAFInteractionSpec process = new IWAFInteractionSpec();
		process.setFunctionName(IWAFInteractionSpec.PROCESS);
		IWAFIndexedRecord in = new IWAFIndexedRecord("request");
		in.add(request);
		// The reply is taken as the first entry of the indexed record returned by execute, cast to
		// a String.
		return (String) ((IWAFIndexedRecord) con.createInteraction().execute(process, in)).get(0);
	}
}
