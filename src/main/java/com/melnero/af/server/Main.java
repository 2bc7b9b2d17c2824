/*
 * Starts a container from the command line and keeps it running until it is stopped, then lets
 * callers run documents through it. The constructor fills in defaults, process(String[]) overrides
 * them from the arguments, builds the logger, storage and container, starts the server and then
 * blocks the calling thread on lock. stopServer clears running and wakes that thread, so process
 * returns. Between those points, commands registered by name are run through dispatch, and the
 * processAE, process and tprocess methods load an input file, produce an output document and
 * either write it to a file or return its XML as lines.
 */
package com.melnero.af.server;

import com.cydetia.adapters.IAdapter;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.work.IWork;
import com.cydetia.common.work.IWorkListener;
import com.cydetia.common.work.IWorkManager;
import com.cydetia.common.work.WorkAdapter;
import com.cydetia.common.work.WorkEvent;
import com.cydetia.common.work.WorkException;
import com.melnero.af.container.ContainerConstants;
import com.melnero.af.container.ContainerUtils;
import com.melnero.af.container.IFactory;
import com.melnero.af.container.IStorage;
import com.melnero.af.container.IWAFContainer;
import com.melnero.af.container.IWAFFactory;
import com.melnero.af.container.IWAFFileStorage;
import com.melnero.af.container.IWAFRepositoryStorage;
import com.melnero.af.server.commands.CommandsImpl;
import com.melnero.af.server.commands.ICommand;
import com.melnero.af.server.console.Console;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Main API for hosting the IWAF container in stand alone
  * process mode.
  */
public class Main {



  private static String NEWLINE = System.getProperty("line.separator");

  private static final String FACTORY = "com.cydetia.adapters.util.container.IWAFFatory";

  private static final String STORAGE = "com.cydetia.adapters.util.container.IWAFFileStorage";

  /**
   * Set to the system class loader in initDefaults and replaceable through setParentClassLoader.
   */
  protected ClassLoader parentClassLoader;

  /**
   * Pool size passed to buildWorkManager each time startServer runs.
   */
  private int WORKMANAGER_THREADS;

  private String LOCALE_LANGUAGE;

  private String LOCALE_COUNTRY;

  /**
   * Configuration name, used both for the iway.config property and as the folder under
   * IWAY_HOME/config.
   */
  private String CONFIG;

  /**
   * Index into ContainerConstants.LOG_LEVEL_NAME, so it must lie within that array's bounds or
   * process fails when printing the level.
   */
  private int LOG_LEVEL;

  private boolean LOG_EXCEPTION;

  /**
   * Read from the iway.home system property at construction, so that property must be set before
   * new Main() is called.
   */
  private String IWAY_HOME;

  private String REPO_URL;

  private String REPO_USER;

  private String REPO_PASSWORD;

  private IFactory factory;

  private ILogger logger;

  private IStorage storage;

  private Console console;

  private Map commands;

  private IWorkManager wm;

  private IWAFContainer iwaf;

  /**
   * True between startServer and stopServer, and the condition the wait loop in process checks.
   */
  private boolean running;

  /**
   * Monitor shared by the wait loop in process and the notify in stopServer.
   */
  private Object lock;

  /**
   * Whether startServer starts the console keyboard thread; a -script argument turns it off.
   */
  private boolean kybOn;

  private String script;
  /** Public setter for the parent ClassLoader.
    *
    * @param parentClassLoader ClassLoader -
    */
  public void setParentClassLoader(ClassLoader parentClassLoader) {
    this.parentClassLoader = parentClassLoader;
  }





  /** Calls the Main.process method.
    *
    * @param args String[] - command line arguments.
    */
  public static void main(String[] args) {
    (new Main()).process(args);
  }


  /** Process the command line arguments. Creates the most
    * important objects for client and launches the IWAF
    * container.
    *
    * @param args String[] - command line arguments
    */
  public void process(String[] args) {

     // IWAY_HOME is fixed when the object is built, so setting the property after construction
     // does not help here.
     if (IWAY_HOME == null)
       throw new IllegalStateException("iway.home system property NOT set.");

     if (args.length > 0)
       processArgs(args);
     else
       System.out.println("*** Starting server with the defaults. Use -help for arguments syntax help.");

     // The container reads the configuration name from iway.config (schema storage).
     if (System.getProperty("iway.config") == null)
       System.setProperty("iway.config", CONFIG);

     System.out.println("-------------------------------------------------------------------------------");
     System.out.println(new StringBuffer("*** Setting log level to ").append(ContainerConstants.LOG_LEVEL_NAME[LOG_LEVEL]).toString());
     System.out.println(new StringBuffer("*** Creating Locale using language '").append(LOCALE_LANGUAGE).
       append("' and country '").append(LOCALE_COUNTRY).append("'.").toString());
     System.out.println("-------------------------------------------------------------------------------");

     // The map is created before CommandsImpl receives this instance, so any registerCommand call
     // made while it is built has somewhere to store the command.
     commands = new HashMap();

     factory = IWAFFactory.INSTANCE;

     logger = factory.buildLogger(new PrintWriter(System.out, true));

     factory.setLoggerLevel(logger, LOG_LEVEL);

     factory.setLoggerPrintException(logger, LOG_EXCEPTION);

     Map adapters = IWAFFileStorage.getAdaptersManifest(logger, new File(IWAY_HOME, "lib"));

     String configHome = new StringBuffer().append(IWAY_HOME).append(File.separator).append("config").append(File.separator).append(CONFIG).toString();


     // Repository storage needs all three of url, user and password; if any one is missing, file
     // storage under configHome is used instead.
     if ((REPO_URL != null) && (REPO_USER != null) && (REPO_PASSWORD != null)) {
       logger.info("Using iwrepository.");

       if (REPO_URL.equalsIgnoreCase("File"))
         REPO_URL = new StringBuffer("file://").append(configHome).append(File.separator).append("repository.xml").toString();

       storage = new IWAFRepositoryStorage(adapters, factory, logger, CONFIG, REPO_URL, REPO_USER, REPO_PASSWORD);

     } else {

       storage = new IWAFFileStorage(adapters, factory, configHome, logger);
     }

     Locale locale = new Locale(LOCALE_LANGUAGE, LOCALE_COUNTRY);

     iwaf = new IWAFContainer(adapters, storage, factory, locale, logger);

     console = new Console(this);

     new CommandsImpl(this);

     startServer();

     // getCommand throws IllegalArgumentException if no command named PYTHON has been registered.
     if (script != null)
       this.dispatch("PYTHON",new String[]{script});

     synchronized (lock) {
       try {
         // The loop repeats the wait until running is false, so a wakeup that comes before
         // stopServer sends the thread back to waiting; an interrupt ends the wait early.
         while (running)
           lock.wait();
       } catch (InterruptedException ie) {
       }
     }

     logger.info("Thanks for using this software.");
  }


  /** Display program syntax.
    */
  private final void printSyntax() {
    System.out.println("-------------------------------------------------------------------------------");
    System.out.println(" Syntax: com.cydetia.adapters.util.Server.Main [args]" );
    System.out.println("-------------------------------------------------------------------------------");
    System.out.println("  -help            : prints this message.");
    System.out.println("  -config   name   : FileStorage configuration name, default is base.");
    System.out.println("                   : ex: iway.home/config/<name>/afrepository");
    System.out.println("  -threads  #      : Number of threads in WorkManager pool. Default is 10.");
    System.out.println("  -loglevel level  : [DEBUG|INFO|WARN|ERROR|FATAL]. Default is ERROR.");
    System.out.println("  -noexcep         : Omits the printing of the logger throwable.");
    System.out.println("  -lang     lang   : [en|pt|...]. See java Locale for constants. Default is en."   );
    System.out.println("  -country  country: [BR|US|...]. See java Locale for constants. Default is US." );
    System.out.println("  -script   name   : Executes the provided script.");
    System.out.println("  -prop     file   : NOT IMPLEMENTED. Properties file with the args as keys.");
    System.out.println("");
    System.out.println(" *** Repository: If url, user and pswd not provide it will use IWAF File");
    System.out.println("");
    System.out.println("  -url      url    : Repository URL, For file use 'File' " );
    System.out.println("  -user     user   : required" );
    System.out.println("  -pswd     pssword: required");
    System.out.println("-------------------------------------------------------------------------------");
    System.exit(0);
  }


  /** Process and load the command line arguments. Unrecognized
    * arguments are ignored; a missing argument value prints the
    * syntax and exits.
    *
    * @param args String[] - array of arguments
    */
  private final void processArgs(String[] args) {

     int i;
     String language = LOCALE_LANGUAGE;
     String country = LOCALE_COUNTRY;
     // Each option that takes a value reads it with ++i, so the value is consumed and skipped by
     // the loop.
     for (i=0; i<args.length; i++) {
       try {
         if (args[i].equals("-help"))
             printSyntax();
         else if (args[i].equals("-config"))
           CONFIG = args[++i];
         else if (args[i].equals("-threads"))
           WORKMANAGER_THREADS = Integer.valueOf(args[++i]).intValue();
         else if (args[i].equals("-loglevel"))
           LOG_LEVEL = ContainerUtils.parseLogLevel(args[++i]);
         else if (args[i].equals("-noexcep"))
            LOG_EXCEPTION = false;
         else if (args[i].equals("-lang"))
           LOCALE_LANGUAGE = args[++i];
         else if (args[i].equals("-country"))
           LOCALE_COUNTRY = args[++i];
         else if (args[i].equals("-script")){
           script = args[++i];
           kybOn = false;
         }else if (args[i].equals("-url"))
           REPO_URL = args[++i];
         else if (args[i].equals("-user"))
           REPO_USER = args[++i];
         else if (args[i].equals("-pswd"))
           REPO_PASSWORD = args[++i];
       } catch (IndexOutOfBoundsException iobe) {
         // The failing ++i has already moved i one past the flag, so args[i-1] is the flag that
         // lacks a value; for args {"-config"} it prints "-config".
         System.err.println(new StringBuffer("Problem parsing argument '").append(args[i-1]).append("'. Check your command line.").toString());
         printSyntax();
       } catch (NumberFormatException nfe) {
         // Here i has already been advanced, so args[i] is the rejected value, and parsing carries
         // on with the next argument while the thread count keeps its earlier value.
         System.err.println(new StringBuffer("Argument -threads receive '").append(args[i]).append("'. It must be a number.").toString());
       }
     }
  }


  /** Whether the logger prints exception throwables.
    *
    * @return boolean - true if exceptions are logged.
    */
  public boolean hasLogException() {
    return LOG_EXCEPTION;
  }


  /** Returns the IWAFContainer.
    */
  public IWAFContainer getIWAF() {
    return iwaf;
  }

  /** Get the console.
    *
    * @return Console
    */
  public Console getConsole() {
    return console;
  }


   public void addKeyboard() {
     console.addKeyboardThread();
   }
  /** Start the container.
    */
  public void startServer() {
    logger.info("Starting server....");
    // A new work manager is built on every start, and stopServer destroys it.
    wm = factory.buildWorkManager(logger, WORKMANAGER_THREADS);

    start();

    running = true;
    // The keyboard thread is skipped when a script is given, though addKeyboard can still start it
    // later.
    if (kybOn)
      console.addKeyboardThread();

  }


  /** Stop the container.
    */
  public void stopServer() {
    logger.info("Stopping server....");
    stop();

    running = false;

    factory.destroyWorkManager(wm);

    synchronized (lock) {
      // Wakes the thread blocked in process, which then sees running false and returns.
      lock.notify();
    }
  }

  private final void start() {

    iwaf.start(wm);
  }


  private final void stop() {
    iwaf.stop();
  }


  /** Stop and start the container.
    */
  public void recycle() {
    // Only the container is stopped and restarted; the work manager and the running flag are left
    // as they are.
    logger.info("Recycling IWAF container....");
    stop();
    start();
  }


  /** Dispatches a command for the server.
    *
    * @param cmdName String
    * @param args String[]
    */
  public void dispatch(String cmdName, String[] args) {
    ICommand cmd = getCommand(cmdName);
    cmd.execute(args);
  }

  /**
   * Sends the input document to the container's dispatchAERequest; when outFile is given the
   * output is written there and an empty array is returned, otherwise the output XML is returned
   * split into lines, for example "<a>\n<b/>\n</a>" gives three elements.
   */
  public String[] processAE(String inFile, String outFile){

    String[] result = new String[0];

    IDocument inDoc  = loadDocument(inFile);

    IDocument outDoc = factory.buildDocument();

    iwaf.dispatchAERequest(inDoc, outDoc);

    if (outFile != null) {
      try {
        storeDocument(outFile, outDoc); // Write out file
        logger.info(new StringBuffer("Writing out file '").append(outFile).append("'.").toString());
      } catch (IOException ioe) {
        logger.error(new StringBuffer("Problem writing out file: ").append(ioe.getMessage()).toString(), ioe);
      }
    }else{

      String xml = outDoc.getRootXML();

            // A null XML is logged and gives an empty array, the same result as a written file.
            if (xml == null) {

              logger.error("Document for printing is null.");
              return new String[0];
            } else {

              List lines = new ArrayList();
              StringReader sr = new StringReader(xml);
              BufferedReader br = new BufferedReader(sr);
              String line;
                  try {
                      while ((line = br.readLine()) != null) {
                          lines.add(line);
                      }
                  } catch (IOException ioe) {
                      ioe.printStackTrace();
                  }
              result = new String[lines.size()];
              result = (String[])lines.toArray(result);
      }
    }
    return result;
  }

  /**
   * Returns as soon as the work is handed to wm, which startServer must have built; the worker
   * calls process and prints its lines on the console.
   */
  public void tprocess(String adapterName, String config, String inFile, String outFile){

    IWork worker = new ProcessWorker(this, adapterName, config, inFile, outFile);

    IWorkListener listener = new ProcessWorkListener();

    try {
        wm.scheduleWork(worker,Long.MAX_VALUE,factory.buildContext(new HashMap()),listener);
      } catch (WorkException we) {
        we.printStackTrace();
      }

  }
  /**
   * The adapter is passivated and destroyed right after the process call, so each call uses a
   * freshly activated adapter. Any exception returns an empty array without writing anything.
   */
  public String[] process(String adapterName, String config, String inFile, String outFile) {

    String[] result = new String[0];

    IDocument inDoc  = loadDocument(inFile);

    IDocument outDoc = factory.buildDocument();

    try {
        // Any exception from activation as well as from processing reaches the catch below.
        IAdapter adapter = iwaf.getActivatedAdapter(adapterName, config);

        try {
          adapter.process(inDoc, outDoc, factory.buildContext(new HashMap()));
        } finally {
          adapter.passivate();
          adapter.destroy();
        }

    } catch (Exception ae) {
        logger.error(new StringBuffer("Problem process file: ").append(ae.getMessage()).toString(), ae);
        return result;
    }

    if (outFile != null) {
      try {
        storeDocument(outFile, outDoc); // Write out file
        logger.info(new StringBuffer("Writing out file '").append(outFile).append("'.").toString());
      } catch (IOException ioe) {
        logger.error(new StringBuffer("Problem writing out file: ").append(ioe.getMessage()).toString(), ioe);
      }
    }else{
    
    String xml = outDoc.getRootXML();

            if (xml == null) {

              logger.error("Document for printing is null.");
              return new String[0];
            } else {

              List lines = new ArrayList();
              StringReader sr = new StringReader(xml);
              BufferedReader br = new BufferedReader(sr);
              String line;
                  try {
                      while ((line = br.readLine()) != null) {
                          lines.add(line);
                      }
                  } catch (IOException ioe) {
                      ioe.printStackTrace();
                  }
              result = new String[lines.size()];
              result = (String[])lines.toArray(result);
      }
    }
    return result;
  }


  private final IDocument loadDocument(String filename) {
    File file = new File(filename);
    return factory.buildDocument(file);
  }

  /**
   * Binary content is preferred: when getBytes returns data it is written as is and the XML is
   * ignored.
   */
  private final void storeDocument(String filename, IDocument doc) throws IOException {
    String absoluteName = filename;
    byte[] bytes = doc.getBytes();
    if (bytes != null) {
        logger.debug(new StringBuffer("Writing binary file '").append(absoluteName).append("'.").toString());
        FileOutputStream os = new FileOutputStream(absoluteName);
        os.write(bytes);
        os.close();
    } else {
      String xml = doc.getRootXML();
      // With neither bytes nor XML nothing is written and only an error is logged; no exception
      // reaches the caller.
      if (xml == null) {
        logger.error(new StringBuffer("Document for writing to file '").append(absoluteName).append("' is null.").toString());
      } else {
        logger.debug(new StringBuffer("Writing string file '").append(absoluteName).append("'.").toString());
        ContainerUtils.writeXMLString(new File(absoluteName), xml);
      }
    }
  }



  /**
   * Order follows the HashMap's iteration, not the order in which commands were registered.
   */
  public ICommand[] getCommands() {
    ICommand[] cmds = new ICommand[commands.size()];
    return (ICommand[]) commands.values().toArray(cmds);
  }


  /** Retrieves an ICommand by name.
    *
    * @param name String - name of the command
    * @return ICommand
    * @exception IllegalArgumentException - command name was not found
    */
  public ICommand getCommand(String name) throws IllegalArgumentException {
    ICommand c = (ICommand) commands.get(name);
    if (c == null)
      throw new IllegalArgumentException(new StringBuffer("Unrecognized command '").append(name).append("'.").toString());
    return c;
  }

  /**
   * Commands are keyed by name(), so a second command with the same name replaces the first.
   */
  public void registerCommand(ICommand c) {
    logger.info(new StringBuffer("Adding command '").append(c.name()).append("'.").toString());
    commands.put(c.name(), c);
  }

  private final void initDefaults() {

    parentClassLoader = ClassLoader.getSystemClassLoader();

    WORKMANAGER_THREADS = 10;

    LOCALE_LANGUAGE = "en";

    LOCALE_COUNTRY = "US";

    CONFIG = "base"; // default config name for FileStorage

    LOG_LEVEL = 1;

    LOG_EXCEPTION = true;

    IWAY_HOME = System.getProperty("iway.home");

    lock = new Object();

    kybOn = true;
  }







  public Main() {
    initDefaults();
  }
  
  /**
   * Runs process on a work manager thread and prints its result to the owner's console; when an
   * output file is given, process returns no lines, so only the blank line is printed.
   */
  private static class ProcessWorker implements IWork{
    
    private Main m;
    
    private String adapterName;
    
    private String config;
    
    private String inFile;
    
    private String outFile;
    
    public void run(){
      String[] lines =  m.process(adapterName, config, inFile, outFile);
      m.console.println("");
      for(int i=0;i<lines.length;i++){
        m.console.println(lines[i]);
      }
    }
    public void release(){
    }
    private ProcessWorker(Main m,String adapterName, String config, String inFile, String outFile){
      this.m = m;
      this.adapterName = adapterName;
      this.config = config;
      this.inFile = inFile;
      this.outFile = outFile;
    }
    
  }
  
  private static class ProcessWorkListener extends WorkAdapter{
    
    /**
     * Chooses the message by whether the event source is a ProcessWorker.
     */
    public void workCompleted(WorkEvent e){
      Object o  = e.getSource();
      if(o instanceof ProcessWorker)
        System.out.println("WorkCompleted is dispatch worker.");
      else
        System.out.println("WorkCompleted is NOT dispatch worker.");
    }
  }  
  
}
