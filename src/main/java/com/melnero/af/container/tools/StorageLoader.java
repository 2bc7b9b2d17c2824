/*
 * Command-line tool that loads a configuration document into an iWay file repository. processArgs
 * fills the static settings, and main then checks that home, config and document are set. It goes
 * on to build a logger, read adapter manifests from the home's lib directory, open repository
 * storage on the config's repository.xml and parse the document file. Settings, logger, storage
 * and parsed document live in static fields shared by main and the helpers, so processArgs has to
 * run first. printSyntax ends the process, which is how help, missing settings and malformed
 * arguments stop the run.
 */
package com.melnero.af.container.tools;

import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.melnero.af.container.IStorage;
import com.melnero.af.container.IWAFFactory;
import com.melnero.af.container.IWAFFileStorage;
import com.melnero.af.container.IWAFRepositoryStorage;

import java.io.File;
import java.io.PrintWriter;
import java.util.Map;

public class StorageLoader {

	// Settings from command line/
	private static String HOME = System.getProperty("iway.home");
	/**
	 * Both default to the system properties, so -home and -config on the command line only
	 * override them.
	 */
	private static String CONFIG = System.getProperty("iway.config");
	private static String LOG_LEVEL = "FATAL";
	
	/**
	 * These stay null unless their option is given, and a repeated option keeps the last value.
	 */
	private static String CHAIN;
	private static String TARGET;
	private static String TARGET_CONFIG;
	private static String CONFIG_DOC;
	
	private static ILogger logger;
	private static IStorage storage;
	private static IDocument configDoc;
	
	/**
	 * Syntax:
	 * 
	 * StorageLoader [options] 
	 * 
	 * options can be:
	 *	-help            : prints the syntax
     *
	 *  -home     dir    : iWay installation directory (iway.home)
	 *  -config   name   : iWay configuration name (iway.config)
	 *  -loglevel level  : [DEBUG|INFO|WARN|ERROR|FATAL]
	 *
	 *  -chain    name   : chain name
	 *  -doc      file   : File with configuration document.
	 *	
	 *  -target   name   : Target adapter name
	 *  -tconfig  name   : Target adapter configuration name
	 *  -doc      file   : File with configuration document.
	 */
	public static void main(String[] args) throws Exception {
		
		processArgs(args);
		
		// printSyntax exits the JVM, so execution only goes on when all three are set, whether
		// from properties or options.
		if (HOME == null || CONFIG == null || CONFIG_DOC== null) {
			printSyntax();
		}
		
		IWAFFactory factory = IWAFFactory.INSTANCE;
		logger = factory.buildLogger(new PrintWriter(System.out,true));
	
		// Manifests are read from the lib folder beneath HOME, and the resulting map is handed to
		// the repository storage built below.
		Map adapters = IWAFFileStorage.getAdaptersManifest(logger, new File(HOME, "lib"));
		
		String configHome = new StringBuffer()
		.append(HOME)
		.append(File.separator)
		.append("config")
		.append(File.separator)
		.append(CONFIG)
		.toString();
		
		String REPO_URL = new StringBuffer("file://")
		.append(configHome)
		.append(File.separator)
		.append("repository.xml")
		.toString();

		storage = new IWAFRepositoryStorage(adapters, factory, logger, CONFIG, REPO_URL, "", "");
		
		logger.info(new StringBuffer("Parsing file '").append(CONFIG_DOC).append("' ...").toString());
		
		configDoc = factory.buildDocument(new File(CONFIG_DOC));
		
		if (CHAIN==null) {
			logger.info("NOT IMPLEMENTED YET!!!!");
		}
		
		logger.info("Done.");		
	}
	
	private static final void printSyntax() {
		System.out.println("-------------------------------------------------------------------------------");
		System.out.println(" Syntax: StorageLoader [args]");
		System.out.println("-------------------------------------------------------------------------------");
	    System.out.println("  -help            : prints this message.");
	    System.out.println(""); 
	    System.out.println("*** Required Configuration");
	    System.out.println("  -home     dir    : iWay installation directory (iway.home)");
	    System.out.println("  -config   name   : iWay configuration name (iway.config)");
	    System.out.println("  -loglevel level  : [DEBUG|INFO|WARN|ERROR|FATAL]. Default is ERROR.");
	    System.out.println(""); 
	    System.out.println("*** Loading chain configuration");
	    System.out.println("  -chain    name   : chain name");
	    System.out.println("  -doc      file   : File with configuration document.");
	    System.out.println(""); 
	    System.out.println("*** Loading adapter configuration");	
	    System.out.println("  -target   name   : Target adapter name");
	    System.out.println("  -tconfig  name   : Target adapter configuration name");
	    System.out.println("  -doc      file   : File with configuration document.");
	    System.out.println(""); 
	    System.out.println("Examples: ");
	    System.out.println("");
	    System.out.println("StorageLoader -home c:\\iway55 -config test -target IMS -tconfig ims7tcp -doc c:\\test1.xml");
	    System.out.println("\t- Loads test1.xml to the file repository based on home and config.");
	    System.out.println("");
		System.out.println("-------------------------------------------------------------------------------");
		// The exit status is 0 every time, including on the error paths that call this method.
		System.exit(0);
	}
	
	/**
	 * Each recognised option consumes the next argument by advancing i inside the loop, and
	 * unrecognised arguments are skipped without a message.
	 */
	private static final void processArgs(String[] args) throws Exception {
		for (int i = 0; i < args.length; i++) {
		  try {
		    if (args[i].equals("-help")) { printSyntax(); }
		    else if (args[i].equals("-home")) { i++; HOME = args[i]; }
		    else if (args[i].equals("-config")) { i++; CONFIG =	args[i]; }
		    else if (args[i].equals("-loglevel")) { i++; LOG_LEVEL = args[i]; }
		    else if (args[i].equals("-doc")) { i++; CONFIG_DOC = args[i]; }
		    else if (args[i].equals("-chain")) { i++; CHAIN = args[i]; }
		    else if (args[i].equals("-target")) { i++; TARGET = args[i]; }
		    else if (args[i].equals("-tconfig")) { i++; TARGET_CONFIG = args[i]; }
		  } catch (IndexOutOfBoundsException iobe) {
		    // i has already been advanced past the option, so args[i - 1] is the option itself;
		    // for example, args {"-home"} sets i to 1, args[1] throws, and the message names
		    // -home.
		    System.err.println(
		      new StringBuffer("Problem parsing argument '").append(args[i - 1])
		       .append("'. Check your command line.").toString()
		    );
		    printSyntax();
		  } catch (NumberFormatException nfe) {
		    System.err.println(
		      new StringBuffer("Argument -cci receive '").append(args[i])
		        .append("'. It must be a number.").toString()
		    );
		  }
		}	
	}
	
	/**
	 * Only static members exist, so the constructor is private to stop instances.
	 */
	private StorageLoader() {
		// no me instanceen!
	}

}
