/*
 * Command-line utility that lists products, systems and tokens through a Lawson context, renders
 * screen forms as XML, XSD, field lines or a browser window, runs an outbound adapter call,
 * converts exit output through the inbound adapter, and writes generated exit sources. main fills
 * a Properties object with defaults, overlays the configuration file from the working directory,
 * then builds the single instance. That instance's constructor creates the context, the logan
 * handle and both adapters. processArgs checks the connection, parses the flags into one command
 * with up to two parameters, optionally redirects the shared output stream, and dispatches to one
 * instance method. Most results go to that stream, while errors and generation notices go to
 * System.err and System.out directly.
 */
import com.cydetia.adapters.IAdapter;
import com.cydetia.adapters.util.JUnitConfig;
import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.adapters.util.parameters.IWParameterCompiler;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.lawson.adapter.InboundLawson;
import com.cydetia.lawson.adapter.OutboundLawson;
import com.cydetia.lawson.api.ILogan;
import com.cydetia.lawson.api.IScreenForm;
import com.cydetia.lawson.api.LawsonContext;
import com.cydetia.lawson.api.Util;
import com.cydetia.lawson.browser.LawsonBrowser;
import com.cydetia.lawson.generator.GlobalExitGeneration;
import com.melnero.idom.XmlDocument;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.Properties;

public class IBILawson
{
	/**
	 * Name of the properties file that main reads from the working directory.
	 */
	private static final String	    CONFIG		= "iwaylawson.properties";
	/**
	 * Holds the defaults plus the loaded configuration; it is filled in main before the instance
	 * is built, and the constructor reads adapter parameters from it.
	 */
	private static Properties	    info		= null;
	/**
	 * The single instance created in main and used by processArgs for every command.
	 */
	private static IBILawson	    tool		= null;

	private ILogger					logger;
	/**
	 * Adapter parameter values keyed by name, built in the constructor and handed to the outbound
	 * adapter's activate in callAGS.
	 */
	private HashMap					parameters;
	private LawsonContext			context;
	private ILogan					logan;
	/**
	 * Target for command results; it is System.out until setOUT opens a file, and close runs on it
	 * only when output was redirected.
	 */
	private PrintStream				out;
	private IAdapter				inbound;
	private IAdapter				outbound;

	/**
	 * A non-empty message goes to System.err with a "**** " prefix and exits with status 1; a null
	 * or empty message prints the full help to System.out and exits with status 0, so this method
	 * never returns.
	 */
	private static final void usage(String msg)
	{
		PrintStream out = System.out;
		if ((msg != null) && (msg.length() > 0))
		{
			System.err.print("**** "); //$NON-NLS-1$
			System.err.println(msg);
			System.exit(1);
		}
		out.print("iWayLawson Adapter Utility"); //$NON-NLS-1$
		out.println(Util.NEWLINE);
		out.println("Syntax: java IBILawson [-prd]           | [-sys <prd>]     |"); //$NON-NLS-1$
		out.println("                       [-tok <prd:sys>] | [-fld <prd:tok>] |"); //$NON-NLS-1$
		out.println("                       [-xml <prd:tok>] | [-xsd <prd:tok>] |"); //$NON-NLS-1$
		out.println("                       [-ags <xmlfile>] | [-gen <xmlfile>] |"); //$NON-NLS-1$
		out.println("                       [-xte <fixfile>] | [-out <outfile>] |"); //$NON-NLS-1$
		out.println(Util.NEWLINE);
		out.println("MMB special options:"); //$NON-NLS-1$
		out.println("  [-def <prd:tok>] list screen fields definition."); //$NON-NLS-1$
		out.println("  [-brw <prd:tok>] GUI Browser of screen."); //$NON-NLS-1$
		out.println("  [-glg <prd:scr>] generates exit for all forms in the screen."); //$NON-NLS-1$
		out.println(Util.NEWLINE);
		out.println("Where: "); //$NON-NLS-1$
		out.println("  -prd           list all product."); //$NON-NLS-1$
		out.println("  -sys <prd>     list all systems for 'prd' product."); //$NON-NLS-1$
		out.println("  -tok <prd:sys> list all tokens for 'prd' product and 'sys' system."); //$NON-NLS-1$
		out.println("  -fld <prd:tok> creates XML and XSD for 'prd' product and 'tok' token."); //$NON-NLS-1$
		out.println("  -xml <prd:tok> creates XML for 'prd' product and 'tok' token."); //$NON-NLS-1$
		out.println("  -xsd <prd:tok> creates XSD for 'prd' product and 'tok' token."); //$NON-NLS-1$
		out.println("  -ags <xmlfile> executes AGS call based on iwayLawson XML file."); //$NON-NLS-1$
		out.println("  -gen <xmlfile> generates exit based on iwayLawson XML file."); //$NON-NLS-1$
		out.println("  -xte <fixfile> generates iwayLawson XML based on exit output file."); //$NON-NLS-1$
		out.println("  -out <outfile> redirect stdout to 'outfile'."); //$NON-NLS-1$
		out.println(Util.NEWLINE);
		System.exit(0);
	}

	public static void main(String args[])
	{
		info = new Properties();
		// setting default properties
		info.put("user", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		info.put("password", "admin"); //$NON-NLS-1$ //$NON-NLS-2$
		info.put("host", "localhost"); //$NON-NLS-1$ //$NON-NLS-2$
		info.put("port", "8080"); //$NON-NLS-1$ //$NON-NLS-2$
		info.put("cgiroot", "/ibilawson/cgi-lawson"); //$NON-NLS-1$ //$NON-NLS-2$
		info.put("debug", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		info.put("https", "false"); //$NON-NLS-1$ //$NON-NLS-2$

		// With no arguments the help is shown before any configuration is read or any connection
		// is made.
		if (args.length == 0) usage(""); //$NON-NLS-1$
		try
		{
			// When loading throws IOException, the defaults set above stay in use; on success,
			// the loaded properties override them one by one.
			info.putAll(Util.loadProperties(System.getProperty("user.dir"), CONFIG)); //$NON-NLS-1$
		}
		catch (IOException e)
		{
			System.out.println(e.getMessage() + " Using Emulator's default."); //$NON-NLS-1$
		}
		// The constructor creates the context and adapters, so it must run before processArgs uses
		// tool.
		tool = new IBILawson(info);
		processArgs(args);
	}

	/**
	 * Runs one command per invocation: the connection is checked first, and a failure ends the
	 * program with status 0 before any argument is read; each recognised flag then overwrites cmd,
	 * so the last one wins.
	 */
	private static final void processArgs(String[] args)
	{
		// cmd = 0 redirect output (param = outfile)
		// cmd = 1 see list of product
		// cmd = 2 see list of systems (param = product)
		// cmd = 3 see list of tokens (param1 = product, param2=system)
		// cmd = 4 create XML & XSD fields (param1 = product, param2=token)
		// cmd = 5 execute AGS call (param = xml file)
		// cmd = 6 generate exit (param = xml file)
		// cmd = 7 EXIT to XML transformation
		// cmd = 8 DEF of fields (param1 = product, param2=token)
		// cmd = 9 BROWSER of screen (param1 = product, param2=token)
		// cmd = 10 XML of screen (param1 = product, param2=token)
		// cmd = 11 XSD of screen (param1 = product, param2=token)
		// cmd = 12 GLG of screen (param1 = product, param2=screen)
		int CMD_NOTHING = -1;
		// These values must match the literal case labels in the switch below.
		int CMD_OUT = 0;
		int CMD_PRD = 1;
		int CMD_SYS = 2;
		int CMD_TOK = 3;
		int CMD_FLD = 4;
		int CMD_AGS = 5;
		int CMD_GEN = 6;
		int CMD_XTE = 7;
		int CMD_DEF = 8;
		int CMD_BRW = 9;
		int CMD_XML = 10;
		int CMD_XSD = 11;
		int CMD_GLG = 12;

		try
		{
			tool.logan.checkConnection();
		}
		catch (IOException e)
		{
			System.err.println(e.getMessage());
			e.printStackTrace();
			System.exit(0);
		}

		int cmd = CMD_NOTHING;
		String cmdParm1 = "", cmdParm2 = ""; //$NON-NLS-1$ //$NON-NLS-2$
		String out = "stdout"; //$NON-NLS-1$

		// Trace: "-tok HR:PR -out list.txt" sets cmd to 3, takes "HR" and "PR" as the two
		// parameters, then stores "list.txt" as the output name.
		for (int i = 0; i < args.length; i++)
		{
			// An empty argument string makes charAt throw StringIndexOutOfBoundsException.
			if (args[i].charAt(0) == '-')
			{
				if (args[i].equals("-out")) //$NON-NLS-1$
				{
					i++;
					// -out is handled before the command flags and skips the value step below
					// through continue, so it can appear anywhere without changing cmd.
					if (i >= args.length) usage("Invalid -out parameter. No value provided."); //$NON-NLS-1$
					out = args[i];
					continue;
				}
				if (args[i].equals("-prd")) cmd = CMD_PRD; //$NON-NLS-1$
				else if (args[i].equals("-sys")) cmd = CMD_SYS; //$NON-NLS-1$
				else if (args[i].equals("-tok")) cmd = CMD_TOK; //$NON-NLS-1$
				else if (args[i].equals("-fld")) cmd = CMD_FLD; //$NON-NLS-1$
				else if (args[i].equals("-ags")) cmd = CMD_AGS; //$NON-NLS-1$
				else if (args[i].equals("-gen")) cmd = CMD_GEN; //$NON-NLS-1$
				else if (args[i].equals("-xte")) cmd = CMD_XTE; //$NON-NLS-1$
				else if (args[i].equals("-def")) cmd = CMD_DEF; //$NON-NLS-1$
				else if (args[i].equals("-brw")) cmd = CMD_BRW; //$NON-NLS-1$
				else if (args[i].equals("-xml")) cmd = CMD_XML; //$NON-NLS-1$
				else if (args[i].equals("-xsd")) cmd = CMD_XSD; //$NON-NLS-1$
				else if (args[i].equals("-glg")) cmd = CMD_GLG; //$NON-NLS-1$
			}
			// Every argument reaching here while cmd is not -prd consumes the next argument as its
			// value; an unrecognised flag leaves cmd as it was, so it still takes a value under
			// the earlier command.
			if (cmd != CMD_PRD)
			{
				i++;
				if (i >= args.length) usage("Invalid " + args[i - 1] + " parameter. No value provided."); //$NON-NLS-1$ //$NON-NLS-2$
				// These commands take "product:name"; the split is at the first colon, so
				// "HR:PR:X" gives "HR" and "PR:X".
				if ((cmd == CMD_TOK) || (cmd == CMD_FLD) || (cmd == CMD_DEF) || (cmd == CMD_BRW) || (cmd == CMD_XML) || (cmd == CMD_XSD) || (cmd == CMD_GLG))
				{
					int idx = args[i].indexOf(':');
					// indexOf returns -1 when there is no colon; usage then exits, so substring
					// never receives -1.
					if (idx == -1) usage("Invalid '" + args[i - 1] + "' parameter: " + args[i]); //$NON-NLS-1$ //$NON-NLS-2$
					cmdParm1 = args[i].substring(0, idx);
					cmdParm2 = args[i].substring(idx + 1);
				}
				else cmdParm1 = args[i];
			}
		}

		// Redirection happens after parsing, so the whole command writes to the chosen file.
		if (!out.equals("stdout")) tool.setOUT(out); //$NON-NLS-1$
		// CMD_NOTHING and CMD_OUT have no case, so a run with only -out, or with no recognised
		// flag, does nothing beyond the redirection.
		switch (cmd)
		{
			case 1:
				tool.showProducts();
				break;
			case 2:
				tool.showSystems(cmdParm1);
				break;
			case 3:
				tool.showScreens(cmdParm1, cmdParm2);
				break;
			case 4:
				tool.showScreen(cmdParm1, cmdParm2);
				break;
			case 5:
				tool.callAGS(cmdParm1);
				break;
			case 6:
				tool.exitGen(cmdParm1);
				break;
			case 7:
				tool.exitXTE(cmdParm1);
				break;
			case 8:
				tool.showScreenDef(cmdParm1, cmdParm2);
				break;
			case 9:
				tool.showScreenBrowser(cmdParm1, cmdParm2);
				break;
			case 10:
				tool.showScreenXML(cmdParm1, cmdParm2);
				break;
			case 11:
				tool.showScreenXSD(cmdParm1, cmdParm2);
				break;
			case 12:
				tool.exitGLG(cmdParm1, cmdParm2);
				break;
		}
		if (!out.equals("stdout")) //$NON-NLS-1$
		{
			// This notice goes to System.out, not to the redirected stream.
			System.out.println("Ouput went to '" + out + "'.");//$NON-NLS-1$ //$NON-NLS-2$
			tool.close();
		}
	}

	private final void setOUT(String name)
	{
		try
		{
			// If the file cannot be opened, the message is reported and out keeps its current
			// stream, which is System.out at this point.
			out = new PrintStream(new FileOutputStream(name));
		}
		catch (FileNotFoundException e)
		{
			System.err.println("Problem creating outfile: " + e.getMessage()); //$NON-NLS-1$
			System.err.println("Using standard out"); //$NON-NLS-1$
		}
	}

	private final void close()
	{
		// Flushing before closing makes buffered results reach the file.
		out.flush();
		out.close();
	}

	private final void callAGS(String filename)
	{
		try
		{
			// The whole file is read as one string and set as the request document's root XML.
			String xml = Util.readFile(filename);
			IDocument inDoc = new XmlDocument();
			IDocument outDoc = new XmlDocument();
			inDoc.setRootXML(xml);

			// activate, process and passivate run in this order per call. The parameters come from
			// the constructor, so any the properties lacked are absent here. Any exception prints
			// only its message and exits with status 0.
			outbound.activate(parameters);
			outbound.process(inDoc, outDoc, null);
			outbound.passivate();
			out.println(outDoc.getRootXML());
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
			System.exit(0);
		}
	}

	/**
	 * The exit file goes to the inbound adapter as bytes; it needs no activation.
	 */
	private final void exitXTE(String filename)
	{
		try
		{
			String fix = Util.readFile(filename);
			IDocument inDoc = new XmlDocument();
			IDocument outDoc = new XmlDocument();
			// getBytes encodes with the platform default charset.
			inDoc.setBytes(fix.getBytes());

			inbound.process(inDoc, outDoc, null);
			out.println(outDoc.getRootXML());
		}
		catch (Exception e)
		{
			System.err.println(e.getMessage());
			System.exit(0);
		}
	}

	private final void exitGen(String filename)
	{
		try
		{
			// The generator is built from the XML file; indexes 1 and 2 each yield a WS, PD and SH
			// source, six files in all, written under the names the generator returns.
			GlobalExitGeneration generator = new GlobalExitGeneration(logan, filename);
			Util.writeFile(generator.getWSName(1), generator.getWSSource(1));
			// Notices go to System.out directly, so -out does not capture them.
			System.out.println("Generated '" + generator.getWSName(1) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
			Util.writeFile(generator.getPDName(1), generator.getPDSource(1));
			System.out.println("Generated '" + generator.getPDName(1) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
			Util.writeFile(generator.getSHName(1), generator.getSHSource(1));
			System.out.println("Generated '" + generator.getSHName(1) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
			Util.writeFile(generator.getWSName(2), generator.getWSSource(2));
			System.out.println("Generated '" + generator.getWSName(2) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
			Util.writeFile(generator.getPDName(2), generator.getPDSource(2));
			System.out.println("Generated '" + generator.getPDName(2) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
			Util.writeFile(generator.getSHName(2), generator.getSHSource(2));
			System.out.println("Generated '" + generator.getSHName(2) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (IOException e)
		{
			// Write failures and generator state errors end the program with status 1, leaving any
			// files already written in place.
			System.err.println(e.getMessage());
			System.exit(1);
		}
		catch (IllegalStateException e)
		{
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	private final void showProducts()
	{
		// Each entry is printed on its own line; the same pattern serves systems and tokens below.
		String[] products = logan.getProducts();
		for (int i = 0; i < products.length; i++)
		{
			out.println(products[i]);
		}
	}

	private final void showSystems(String product)
	{
		String[] systems = logan.getSystems(product);
		for (int i = 0; i < systems.length; i++)
		{
			out.println(systems[i]);
		}
	}

	private final void showScreens(String product, String system)
	{
		String[] tokens = logan.getTokens(product, system);
		for (int i = 0; i < tokens.length; i++)
		{
			out.println(tokens[i]);
		}
	}

	private final void showScreen(String product, String screen)
	{
		// Prints the XSD first, then a dashed separator, then the XML, all to out.
		IScreenForm screenForm = logan.getScreenForm(product, screen);
		out.println(screenForm.toXSD());
		out.println("----------------------------------------------------------"); //$NON-NLS-1$
		out.println(screenForm.toXML());
	}

	private final void showScreenXML(String product, String screen)
	{
		IScreenForm screenForm = logan.getScreenForm(product, screen);
		out.println(screenForm.toXML());
	}

	private final void showScreenXSD(String product, String screen)
	{
		IScreenForm screenForm = logan.getScreenForm(product, screen);
		out.println(screenForm.toXSD());
	}

	private final void showScreenDef(String product, String screen)
	{
		IScreenForm screenForm = logan.getScreenForm(product, screen);
		// Prints the form's field definition lines one per line.
		String[] lines = screenForm.getLines();
		for (int i = 0; i < lines.length; i++)
		{
			out.println(lines[i]);
		}
	}

	private final void showScreenBrowser(String product, String screen)
	{
		IScreenForm screenForm = logan.getScreenForm(product, screen);
		// Only the browser command checks for a null form; when the form is null, no window opens.
		if (screenForm != null)
		{
			LawsonBrowser browser = new LawsonBrowser(logan, screenForm);
			browser.show();
		}
	}

	private final void exitGLG(String product, String screen)
	{
		try
		{
			// Produces the same six files as exitGen, but the generator works from a product and
			// screen name instead of an XML file.
			GlobalExitGeneration generator = new GlobalExitGeneration(logan, product, screen);
			Util.writeFile(generator.getWSName(1), generator.getWSSource(1));
			System.out.println("Generated '" + generator.getWSName(1) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
			Util.writeFile(generator.getPDName(1), generator.getPDSource(1));
			System.out.println("Generated '" + generator.getPDName(1) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
			Util.writeFile(generator.getSHName(1), generator.getSHSource(1));
			System.out.println("Generated '" + generator.getSHName(1) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
			Util.writeFile(generator.getWSName(2), generator.getWSSource(2));
			System.out.println("Generated '" + generator.getWSName(2) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
			Util.writeFile(generator.getPDName(2), generator.getPDSource(2));
			System.out.println("Generated '" + generator.getPDName(2) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
			Util.writeFile(generator.getSHName(2), generator.getSHSource(2));
			System.out.println("Generated '" + generator.getSHName(2) + "'.");//$NON-NLS-1$ //$NON-NLS-2$
		}
		catch (IOException e)
		{
			System.err.println(e.getMessage());
			System.exit(1);
		}
		catch (IllegalStateException e)
		{
			System.err.println(e.getMessage());
			System.exit(1);
		}
	}

	private final void initOutput()
	{
		// Set first in the constructor, so out is non-null even when no -out is given.
		out = System.out;
	}

	private IBILawson(Properties info)
	{
		initOutput();

		logger = new LoggerImpl();
		// The context is built from the properties, including defaults such as host, port and
		// cgiroot, and the logan taken from it serves all listing, form and generation commands.
		context = LawsonContext.createContext(logger, info);
		logan = context.getLogan();

		inbound = new InboundLawson();
		outbound = new OutboundLawson();

		// The outbound adapter's parameter description decides which property names are looked up.
		String descriptor = outbound.parametersDescription();
		IWParameterCompiler parameterCompiler = new IWParameterCompiler(descriptor);

		// collect the adapter's option parameters from the loaded properties
		String[] parameterNames = parameterCompiler.getOptionParameterNames(0);
		parameters = new HashMap();

		// A name found in the properties is stored with its value; a missing name is reported on
		// System.out and left out of the map rather than stored as null.
		for (int i = 0; i < parameterNames.length; i++)
		{
			String value = info.getProperty(parameterNames[i]);
			if (value != null)
			{
				parameters.put(parameterNames[i], value);
			}
			else System.out.println("Parameter '" + parameterNames[i] + "' not provided."); //$NON-NLS-1$ //$NON-NLS-2$
		}
		// Both adapters are initialised last, after the parameter map exists; callAGS activates
		// the outbound one on each call, while exitXTE uses the inbound one without activation.
		outbound.init(new JUnitConfig("IBILawson")); //$NON-NLS-1$
		inbound.init(new JUnitConfig("IBILawson")); //$NON-NLS-1$
	}

}
