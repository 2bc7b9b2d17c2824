package examples;

import com.cydetia.adapters.IDesignNode;
import com.cydetia.adapters.util.JUnitConfig;
import com.cydetia.adaptersx.IInteraction;
import com.cydetia.adaptersx.IInteractionListener;
import com.cydetia.adaptersx.InteractionEvent;
import com.melnero.af.client.IWAFAdapter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Plays the design-time explorer tool that loads com.melnero.af.client: explores the tree, adds
 * a File target with the wizard, connects and browses it, adds a port and a channel, starts and
 * stops the channel, then deletes them again.
 *
 * Usage: ExplorerHost <home> <work> [<host> <port>]
 * In process the container runs on <home> (its lib/ names the adapters; the configurations go to
 * <home>/config/base/repository.xml); with host and port it is the server listening there.
 * The target explores <work>/repo and writes to <work>/out, the channel reads <work>/in.
 */
public class ExplorerHost implements IInteractionListener {

	/**
	 * Set by InteractionDone. run clears it first, so a result from an earlier call is never
	 * returned.
	 */
	private String result;

	public void InteractionDone(InteractionEvent event) {
		result = event.getActionResult();
	}

	/** Fills the page with the name/value pairs and runs the command; returns the next page. */
	private String run(IDesignNode node, int index, String[] values, String command) {
		Map parameters = new HashMap();
		// values holds name, value pairs in turn and must have even length.
		for (int i = 0; i < values.length; i += 2)
			parameters.put(values[i], values[i + 1]);
		result = null;
		((IInteraction) node).setInteractionParameters(index, parameters);
		((IInteraction) node).startInteraction(index, command, this);
		// Null unless the listener was called before startInteraction returned.
		return result;
	}

	/** Opens the interaction's first page, as the tool does when it is chosen. */
	private static String open(IDesignNode node, int index) {
		return ((IInteraction) node).getInteractionParameters(index);
	}

	private static void print(IDesignNode node, String indent, int depth) {
		System.out.println(indent + node.name() + "  [" + node.location() + "]");
		// depth limits the recursion; depth 0 prints only the node. Null children count as none.
		if (depth > 0) {
			IDesignNode[] children = node.children();
			for (int i = 0; children != null && i < children.length; i++)
				print(children[i], indent + "  ", depth - 1);
		}
	}

	public static void main(String[] args) throws Exception {
		System.setProperty("iway.home", new File(args[0]).getAbsolutePath());
		File work = new File(args[1]).getAbsoluteFile();
		// mkdirs leaves existing directories as they are, so runs can repeat on the same work
		// folder.
		new File(work, "repo/sample").mkdirs();
		new File(work, "out").mkdirs();
		new File(work, "in").mkdirs();
		ExplorerHost host = new ExplorerHost();

		IWAFAdapter explorer = new IWAFAdapter();
		explorer.init(new JUnitConfig("ExplorerHost"));
		Map parameters = new HashMap();
		parameters.put("logfile", "false");
		parameters.put("loglevel", "ERROR");
		// Host and port are used only when both are given. With a host alone, the container runs
		// in process.
		if (args.length > 3) {
			parameters.put("iwae.host", args[2]);
			parameters.put("iwae.port", args[3]);
		}
		explorer.activate(parameters);
		IDesignNode[] roots = explorer.explore();
		for (int i = 0; i < roots.length; i++)
			print(roots[i], "", 1);

		IDesignNode service = explorer.lookup("/Service Adapters/File");
		open(service, 0);
		// The wizard takes two pages: the name and option with OK, then the settings with CREATE.
		host.run(service, 0, new String[] {"NAME", "t1", "DESCRIPTION", "target one", "option", "Basic"}, "OK");
		host.run(service, 0, new String[] {"repository", new File(work, "repo").getPath(), "outdir", new File(work, "out").getPath()}, "CREATE");
		IDesignNode target = explorer.lookup("/Service Adapters/File/t1");
		System.out.println("Target added: " + target.location());
		host.run(target, 0, new String[0], "OK");
		// Depth 3 shows what browsing the connected target returned.
		print(target, "", 3);

		IDesignNode ports = explorer.lookup("/Event Adapters/File/Ports");
		open(ports, 1);
		host.run(ports, 1, new String[] {"NAME", "p1", "DESCRIPTION", "port one", "TYPE", "file"}, "NEXT");
		host.run(ports, 1, new String[] {"DISPOSITION", "file://" + new File(work, "out/event.xml").getPath()}, "CREATE");
		print(ports, "", 1);

		IDesignNode channels = explorer.lookup("/Event Adapters/File/Channels");
		open(channels, 0);
		host.run(channels, 0, new String[] {"NAME", "c1", "DESCRIPTION", "channel one", "descriptor", "FILE"}, "OK");
		host.run(channels, 0, new String[] {"indir", new File(work, "in").getPath(), "inrl", "*", "synctype", "REQUEST",
			"interval", "500", "mode", "sequential", "limit", "0"}, "CREATE");
		IDesignNode channel = explorer.lookup("/Event Adapters/File/Channels/c1");
		// Page 3 of a channel takes the ports as a table, one row per port name.
		open(channel, 3);
		Map chosen = new HashMap();
		chosen.put("ports", new String[][] {{"p1"}});
		((IInteraction) channel).setInteractionParameters(3, chosen);
		((IInteraction) channel).startInteraction(3, "FINISH", host);
		// The same call is made twice; the printed Active flag shows the channel started, then
		// stopped.
		host.run(channel, 0, new String[0], "OK");
		System.out.println("Channel c1 active: " + (channel.properties().indexOf("\"Active\">true<") > 0));
		host.run(channel, 0, new String[0], "OK");
		System.out.println("Channel c1 active: " + (channel.properties().indexOf("\"Active\">true<") > 0));

		// Removal runs channel, then port, then target, the reverse of creation.
		host.run(channel, 2, new String[0], "OK");
		IDesignNode port = explorer.lookup("/Event Adapters/File/Ports/p1");
		open(port, 1);
		host.run(port, 1, new String[0], "OK");
		host.run(target, 0, new String[0], "OK");
		host.run(target, 2, new String[0], "OK");
		System.out.println("Deleted channel c1, port p1 and target t1.");
		for (int i = 0; i < roots.length; i++)
			print(roots[i], "", 3);
		// Releases the adapter once everything created has been deleted.
		explorer.passivate();
	}
}
