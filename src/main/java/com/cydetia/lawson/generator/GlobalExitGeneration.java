/*
 * Merges the per-form exit code of a whole screen into master COBOL sources. Each constructor
 * fetches form screen.1, uses its system to count the screen's forms, and then builds an
 * ExitGeneration for every form. The output of each form's generateGlobal calls is appended to six
 * buffers, three for the end exit and three for the middle exit. createTokens copies these buffers
 * and the screen data into the tokens properties. generate then runs six master templates with
 * this object as their Evaluator: the templates read the merged text through ${...}, and their
 * #define lines land in the shared define properties. File names depend only on the screen, while
 * the sources exist only if generate ran.
 */
package com.cydetia.lawson.generator;

import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.common.ILogger;
import com.cydetia.lawson.api.ILogan;
import com.cydetia.lawson.api.IScreenForm;
import com.cydetia.lawson.api.LawsonContext;
import com.cydetia.lawson.api.LawsonXMLParser;
import com.cydetia.lawson.api.Util;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class GlobalExitGeneration implements Evaluator {

  private ILogger logger;
  private TemplateProcessor ws, wsM;
  private TemplateProcessor pd, pdM;
  private TemplateProcessor sh, shM;
  private ILogan logan;
  private String screen;

  // properties used by the Evaluator
  private Properties define, tokens;
  // buffers for code from routines
  private StringBuffer 
    COBOL_PD_SCREEN, COBOL_PD_ROUTINES, COBOL_WS_SCREEN,
      COBOL_PD_SCREEN_M, COBOL_PD_ROUTINES_M, COBOL_WS_SCREEN_M;

  /**
   * Must run after the form loop, because toString takes a snapshot and later appends to a buffer
   * would not reach the templates.
   */
  private final void createTokens(String screen)
  {
    tokens.put("SCREEN", screen);
    // The system is the screen's first two characters, so "AP10" gives SYSTEM "AP" and SYSTEM_LC
    // "ap". A screen shorter than two characters throws StringIndexOutOfBoundsException.
    tokens.put("SYSTEM", screen.substring(0, 2));
    tokens.put("SYSTEM_LC", screen.substring(0, 2).toLowerCase());
    tokens.put("COBOL_PD_SCREEN", COBOL_PD_SCREEN.toString());
    tokens.put("COBOL_PD_ROUTINES", COBOL_PD_ROUTINES.toString());
    tokens.put("COBOL_WS_SCREEN", COBOL_WS_SCREEN.toString());
    tokens.put("COBOL_PD_SCREEN_M", COBOL_PD_SCREEN_M.toString());
    tokens.put("COBOL_PD_ROUTINES_M", COBOL_PD_ROUTINES_M.toString());
    tokens.put("COBOL_WS_SCREEN_M", COBOL_WS_SCREEN_M.toString());
  }

  /**
   * Names are built from the screen alone and need no generation; for screen "AP10" this yields
   * "AP10MWS" for the middle exit and "AP10EWS" for the end exit.
   */
  public String getWSName(int exit) throws IllegalStateException
  {
    switch (exit)
    {
      case ExitGeneration.EXIT_MIDDLE:
        return (new StringBuffer()).append(screen).append("MWS").toString();
      case ExitGeneration.EXIT_END:
        return (new StringBuffer()).append(screen).append("EWS").toString();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }  
  
  /**
   * The source getters do not check generation, so they read whatever processor field is set at
   * call time.
   */
  public String getWSSource(int exit) throws IllegalStateException
  {
    switch (exit)
    {
      case ExitGeneration.EXIT_MIDDLE:
        return wsM.getSource();
      case ExitGeneration.EXIT_END:
        return ws.getSource();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }  
    
  public String getPDName(int exit) throws IllegalStateException
  {
    switch (exit)
    {
      case ExitGeneration.EXIT_MIDDLE:
        return (new StringBuffer()).append(screen).append("MPD").toString();
      case ExitGeneration.EXIT_END:
        return (new StringBuffer()).append(screen).append("EPD").toString();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }  
  
  public String getPDSource(int exit) throws IllegalStateException
  {
    switch (exit)
    {
      case ExitGeneration.EXIT_MIDDLE:
        return pdM.getSource();
      case ExitGeneration.EXIT_END:
        return pd.getSource();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }
  
  /**
   * For screen "AP10" the shell names are "AP10iwaycM.sh" and "AP10iwayc.sh".
   */
  public String getSHName(int exit) throws IllegalStateException
  {
    switch (exit)
    {
      case ExitGeneration.EXIT_MIDDLE:
        return (new StringBuffer()).append(screen).append("iwaycM.sh").toString();
      case ExitGeneration.EXIT_END:
        return (new StringBuffer()).append(screen).append("iwayc.sh").toString();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }
  
  public String getSHSource(int exit) throws IllegalStateException
  {
    switch (exit)
    {
      case ExitGeneration.EXIT_MIDDLE:
        return shM.getSource();
      case ExitGeneration.EXIT_END:
        return sh.getSource();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }
  
  /**
   * Uses the symbol table and templates to generate all 
   * exit routines.
   */
  private final void generate()
  {
    // All six processors share this object, and with it the define properties. The end templates
    // therefore run first, and anything they #define is already present when the middle templates
    // test it with #ifdef or read it with ${...}.
    String template = null;

    // end exit
    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_WS_MASTER");
    ws = new TemplateProcessor(logger, template, this);
    ws.generate();

    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_PD_MASTER");
    pd = new TemplateProcessor(logger, template, this);
    pd.generate();

    // The shell step uses the non-master COBOL_SH and COBOL_SH_M templates, the same ones
    // ExitGeneration loads.
    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_SH");
    sh = new TemplateProcessor(logger, template, this);
    sh.generate();

    // middle exit
    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_WS_MASTER_M");
    wsM = new TemplateProcessor(logger, template, this);
    wsM.generate();

    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_PD_MASTER_M");
    pdM = new TemplateProcessor(logger, template, this);
    pdM.generate();

    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_SH_M");
    shM = new TemplateProcessor(logger, template, this);
    shM.generate();
  }

  private final IScreenForm getForm(String product, String token)
  {
    return logan.getScreenForm(product, token);
  }
  
  private final int getNumberOfForms(String product, String system, String prefix) 
  {
    String[] tokens = logan.getTokens(product, system);
    int counter = 0;
    prefix += '.';
    for (int i=0; i < tokens.length; i++) {
      if (tokens[i].startsWith(prefix)) counter ++;
    }
    return counter;
  }
  
  public boolean getCondition(String condition) {
    // Only keys in define count, so a value that exists only in tokens, such as SCREEN, tests
    // false. A key-only "#define SCREEN" in a template copies the token value into define and
    // makes the test true.
    return define.containsKey(condition);
  }
  
  public String getValue(String what) {
    // DATE is checked first and always yields the current time, even when a template has defined
    // DATE.
    if (what.equals("DATE")) {
      return new Date().toString();
    }
    String value;
    // A define entry hides a tokens entry with the same key; when neither holds the key, the
    // result is null.
    if ((value = define.getProperty(what)) != null) {
      return value;
    } else {
      return tokens.getProperty(what);
    }
  }  
  
  public void set(String what, String elem) {
    // Properties, being a Hashtable, rejects null values, so null is stored as an empty string.
    if (elem == null) elem = "";
    define.setProperty(what, elem);
  }  
  
  
  /**
   * Sample run: builds a LawsonContext from connection properties, generates one screen, and
   * prints the end-exit names and sources.
   */
  public static void main(String[] args)
  {
    Properties info = new Properties();
    info.put("user", "admin");
    info.put("password", "admin");
    info.put("host", "localhost");
    info.put("port", "8080");
    info.put("cgiroot", "/ibilawson/cgi-lawson");
    info.put("debug", "true");
    LawsonContext context = LawsonContext.createContext(new LoggerImpl(), info);
    ILogan logan = context.getLogan();
    GlobalExitGeneration g = new GlobalExitGeneration(logan, "lawhrapps", "AP10");
    System.out.println(g.getWSName(ExitGeneration.EXIT_END));
    System.out.println(g.getWSSource(ExitGeneration.EXIT_END));
    System.out.println(g.getPDName(ExitGeneration.EXIT_END));
    System.out.println(g.getPDSource(ExitGeneration.EXIT_END));
    System.out.println(g.getSHName(ExitGeneration.EXIT_END));
    System.out.println(g.getSHSource(ExitGeneration.EXIT_END));
  }  
  
  private final void init()
  {
    define = new Properties();
    tokens = new Properties();
    //
    COBOL_PD_SCREEN = new StringBuffer();
    COBOL_PD_ROUTINES = new StringBuffer();
    COBOL_WS_SCREEN = new StringBuffer();
    COBOL_PD_SCREEN_M = new StringBuffer();
    COBOL_PD_ROUTINES_M = new StringBuffer();
    COBOL_WS_SCREEN_M = new StringBuffer();
  }
  
  /** 
    Creates the routines for all forms of a screen. Forms are
    the tokens screen.1, screen.2, ... of the product line.
    @param logan the logan instance to retrieve Lawson data.
    @param product the product line.
    @param screen the screen name.
  */
  public GlobalExitGeneration(ILogan logan, String product, String screen)
  {
    init();
    this.logan = logan;
    this.logger = logan.getLogger();
    this.screen = screen;
    // This same map instance is handed to the ExitGeneration of every form.
    HashMap fields = new HashMap();
    ExitGeneration eg = null;
    // we don't know how many forms or token are associated with 
    // this screen. so try the item number '1'. This will be used
    // to retrieve total number of forms in order to generate all
    // fields on all forms.
    StringBuffer tmpToken = new StringBuffer();
    tmpToken.append(screen).append(".1");
    // several tokens 
    IScreenForm form = getForm(product, tmpToken.toString());
    int numberOfForms = getNumberOfForms(product, form.getSystem(), screen);
    logger.info("Screen '" + screen + "' has " + numberOfForms + " forms.");
    // Returning here skips createTokens and generate, so no master source is built for this
    // screen.
    if (numberOfForms < 1) {
      logger.error("Screen '" + screen + "' MUST have at least one form.");
      return;
    }
    for (int i = 1; i <= numberOfForms; i++) {
      tmpToken = new StringBuffer();
      if (i > 1) {
        tmpToken.append(screen).append('.').append(i);
        form = getForm(product, tmpToken.toString());
      }
      // The four-argument constructor runs only preGenerate. Its IllegalStateException, for
      // example for a form that is not online, propagates out of this constructor.
      eg = new ExitGeneration(logan, form, fields, false);
      // end exit
      COBOL_PD_SCREEN.append(eg.generateGlobal("COBOL_PD_SCREEN", ExitGeneration.EXIT_END));
      COBOL_PD_ROUTINES.append(eg.generateGlobal("COBOL_PD_ROUTINES", ExitGeneration.EXIT_END));
      COBOL_WS_SCREEN.append(eg.generateGlobal("COBOL_WS_SCREEN", ExitGeneration.EXIT_END));
      // middle exit
      COBOL_PD_SCREEN_M.append(eg.generateGlobal("COBOL_PD_SCREEN_M", ExitGeneration.EXIT_MIDDLE));
      COBOL_PD_ROUTINES_M.append(eg.generateGlobal("COBOL_PD_ROUTINES_M", ExitGeneration.EXIT_MIDDLE));
      COBOL_WS_SCREEN_M.append(eg.generateGlobal("COBOL_WS_SCREEN_M", ExitGeneration.EXIT_MIDDLE));
    }

    createTokens(screen);    
    //
    generate();
  }
  

  /** 
    Creates the routines based on an XML file read with the
    LawsonXMLParser class. Forms without field mappings get
    empty screen routines.
    @param logan the logan instance to retrieve Lawson data.
    @param filename the XML file to parse.
  */
  public GlobalExitGeneration(ILogan logan, String filename)
  {
    init();
    this.logan = logan;
    this.logger = logan.getLogger();

    LawsonXMLParser p = null;
    try {
      // A read failure is rethrown as IllegalArgumentException carrying only the IOException's
      // message.
      String xml = Util.readFile(filename);
      p = new LawsonXMLParser(logger, xml);
    } catch (IOException e) {
      throw new IllegalArgumentException(e.getMessage());
    } 

    String product = p.getProductLine();
    String token = p.getToken();
    // The screen name is the token's part before the '.', for example AP100 of AP100.1.
    screen = token.substring(0, token.indexOf('.'));
    // The forms map is keyed by form token and holds each form's field-mapping HashMap; the lookup
    // below uses the token the form itself reports.
    Map forms = p.getForms();
    StringBuffer tmpToken = new StringBuffer();
    tmpToken.append(screen).append(".1");
    // several tokens 
    IScreenForm form = getForm(product, tmpToken.toString());
    int numberOfForms = getNumberOfForms(product, form.getSystem(), screen);
    logger.info("Screen '" + screen + "' has " + numberOfForms + " forms.");
    if (numberOfForms < 1) {
      logger.error("Screen '" + screen + "' MUST have at least one form.");
      return;
    }
    HashMap fields = null;
    //
    for (int i = 1; i <= numberOfForms; i++) {
      tmpToken = new StringBuffer();
      if (i > 1) {
        tmpToken.append(screen).append('.').append(i);
        form = getForm(product, tmpToken.toString());
      }
      fields = (HashMap)forms.get(form.getToken());
      ExitGeneration eg = null;
      // Mapped forms feed all six buffers. Unmapped forms add only empty-screen text to the two
      // PD_SCREEN buffers, and the other four buffers get nothing for them.
      if (fields != null) {
        // process this screen
        eg = new ExitGeneration(logan, form, fields, true);
        // end exit
        COBOL_PD_SCREEN.append(eg.generateGlobal("COBOL_PD_SCREEN", ExitGeneration.EXIT_END));
        COBOL_PD_ROUTINES.append(eg.generateGlobal("COBOL_PD_ROUTINES", ExitGeneration.EXIT_END));
        COBOL_WS_SCREEN.append(eg.generateGlobal("COBOL_WS_SCREEN", ExitGeneration.EXIT_END));
        // middle exit
        COBOL_PD_SCREEN_M.append(eg.generateGlobal("COBOL_PD_SCREEN_M", ExitGeneration.EXIT_MIDDLE));
        COBOL_PD_ROUTINES_M.append(eg.generateGlobal("COBOL_PD_ROUTINES_M", ExitGeneration.EXIT_MIDDLE));
        COBOL_WS_SCREEN_M.append(eg.generateGlobal("COBOL_WS_SCREEN_M", ExitGeneration.EXIT_MIDDLE));
      } 
      else {
        // no field mappings for this form
        eg = new ExitGeneration(logan, form, new HashMap(), true);
        // end exit
        COBOL_PD_SCREEN.append(eg.generateGlobal("COBOL_PD_EMPTY_SCREEN", ExitGeneration.EXIT_END));
        // middle exit
        COBOL_PD_SCREEN_M.append(eg.generateGlobal("COBOL_PD_EMPTY_SCREEN_M", ExitGeneration.EXIT_MIDDLE));
      }  
    }
    // As in the other constructor, the tokens are snapshotted only after every form has been
    // appended.
    createTokens(screen);
    //
    generate();
  }

}
