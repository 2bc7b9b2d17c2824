/*
 * Builds the COBOL exit routines for one online screen form. Both constructors copy data from the
 * form, and preGenerate then validates the form and counts the screen's forms. The two-argument
 * constructor also runs six templates through TemplateProcessor: three with a middle-exit
 * evaluator and three with an end-exit evaluator. The getters pick a processor by EXIT_MIDDLE or
 * EXIT_END. The four-argument constructor builds no processors, so its callers run one named
 * template per call through generateGlobal. The evaluators read screen, fields and form data back
 * through the package-private accessors.
 */
package com.cydetia.lawson.generator;

import com.cydetia.common.ILogger;
import com.cydetia.lawson.api.ILogan;
import com.cydetia.lawson.api.IScreenForm;
import com.cydetia.lawson.api.Util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExitGeneration {
  
  /**
   * Exit type codes passed to the getters and to generateGlobal; no getter here accepts
   * EXIT_BEGIN, so it ends in the IllegalStateException branch.
   */
  public final static int EXIT_BEGIN  = 0;
  public final static int EXIT_MIDDLE = 1;
  public final static int EXIT_END    = 2;

  private ILogger logger;
  private String productLine;
  private String token, screen;
  private String system;
  private int formNumber;
  private int numberOfForms;
  /**
   * The two-argument constructor sets this to a new empty HashMap; the four-argument constructor
   * stores the caller's map as given.
   */
  private Map fields;
  /**
   * Unsuffixed processors hold the end exit and the M-suffixed ones the middle exit; all stay null
   * unless generate() runs.
   */
  private TemplateProcessor ws, wsM;
  private TemplateProcessor pd, pdM;
  private TemplateProcessor sh, shM;
  private ILogan logan;
  private IScreenForm form;
  // flag indicating the source of data
  private boolean fromXML;

  /**
   * Reads system, screen, form number and form count from the form. Any failed check is logged
   * and stops the construction with IllegalStateException.
   */
  private final void preGenerate()
  {
    system = form.getSystem();
    
    // The online check runs before the form-number check, so a token that is not online fails with
    // that message whatever its forms are.
    if (!form.isProgramOnline())
    {
      logger.error("Requested token '" + token + "' isn't an online program.");
      throw new IllegalStateException("Requested token '" + token + "' isn't an online program.");
    }

    if (form.hasFormNumber())
    {
      screen = form.getScreen();
      formNumber = form.getFormNumber();
      // Counts every token of the system that starts with the screen name and a '.'.
      numberOfForms = getNumberOfForms(productLine, form.getSystem(), screen);
      logger.info("Screen '" + screen + "' has " + numberOfForms + " forms.");
      // A count of zero means no token of the system starts with the screen name and a '.', even
      // though this form reported a form number.
      if (numberOfForms < 1) {
        logger.error("Screen '" + screen + "' MUST have at least one form.");
        throw new IllegalStateException("Screen '" + screen + "' MUST have at least one form.");
      } 
    } else {
      logger.error("Request token '" + token + "'. has no forms.");
      throw new IllegalStateException("Request token '" + token + "'. has no forms.");
    }
    
  }
  
  boolean isFromXML() { return fromXML; }
  String getSystem() { return system; }
  String getProduct() { return productLine; }
  String getScreen() { return screen; }
  String getToken() { return token; }
  Map getFields() { return fields; }
  List getElements() { return form.getElements(); }
  
  int getFormNumber() { return formNumber; }
  int getNumberOfForms() { return numberOfForms; }
  ILogger getLogger() { return logger; }

  /**
   * Every getter calls checkGeneration first, so after the four-argument constructor, which never
   * fills the processors, the call throws IllegalStateException instead of reaching a null
   * processor.
   */
  public String getWSName(int exit) throws IllegalStateException
  {
    checkGeneration();
    switch (exit)
    {
      case EXIT_MIDDLE:
        return wsM.getWSName();
      case EXIT_END:
        return ws.getWSName();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }  
  
  public String getWSSource(int exit) throws IllegalStateException
  {
    checkGeneration();
    switch (exit)
    {
      case EXIT_MIDDLE:
        return wsM.getSource();
      case EXIT_END:
        return ws.getSource();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }  
    
  public String getPDName(int exit) throws IllegalStateException
  {
    checkGeneration();
    switch (exit)
    {
      case EXIT_MIDDLE:
        return pdM.getPDName();
      case EXIT_END:
        return pd.getPDName();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }  
  
  public String getPDSource(int exit) throws IllegalStateException
  {
    checkGeneration();
    switch (exit)
    {
      case EXIT_MIDDLE:
        return pdM.getSource();
      case EXIT_END:
        return pd.getSource();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }
  
  public String getSHName(int exit) throws IllegalStateException
  {
    checkGeneration();
    switch (exit)
    {
      case EXIT_MIDDLE:
        return shM.getSHName();
      case EXIT_END:
        return sh.getSHName();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }
  
  public String getSHSource(int exit) throws IllegalStateException
  {
    checkGeneration();
    switch (exit)
    {
      case EXIT_MIDDLE:
        return shM.getSource();
      case EXIT_END:
        return sh.getSource();
    }
    throw new IllegalStateException("Invalid exit type: '"+exit+"'.");
  }
  
  private final void checkGeneration() throws IllegalStateException
  {
    // Only the WS and PD processors of both exits are tested here.
    if( ws!=null && pd!=null && wsM!=null && pdM!=null ) return;
    throw new IllegalStateException("Generation not completed. Please, check traces.");
  }
  
  /**
   * Generates routines for a given screen.
   */
  String generateGlobal(String templateFile, int exit)
  {
    // Any exit value other than EXIT_END, EXIT_BEGIN included, gets the middle evaluator.
    Evaluator evaluator = null;
    if (exit == EXIT_END) {
      evaluator = new COBOLEvaluatorEnd(this);	      
    } else {
      evaluator = new COBOLEvaluatorMiddle(this);	      
    }
    // Each call builds a fresh evaluator and processor, so nothing a template sets carries over to
    // the next generateGlobal call.
    String template = Util.loadTemplate("/com/cydetia/lawson/generator/" + templateFile);
    TemplateProcessor tp = new TemplateProcessor(logger, template, evaluator);
    tp.generate();
    return tp.getSource();
  }

  /**
   * Uses the symbol table and templates to generate all 
   * exit routines.
   */
  private final void generate()
  {
    String template = null;

    // One evaluator per exit is shared by its three templates. Whatever state it keeps passes from
    // the WS template to the PD and then the SH template, in that order.
    COBOLEvaluatorMiddle middleEvaluator = new COBOLEvaluatorMiddle(this);
    COBOLEvaluatorEnd endEvaluator = new COBOLEvaluatorEnd(this);

    // middle exit
    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_WS_M");
    wsM = new TemplateProcessor(logger, template, middleEvaluator);
    wsM.generate();

    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_PD_M");
    pdM = new TemplateProcessor(logger, template, middleEvaluator);
    pdM.generate();

    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_SH_M");
    shM = new TemplateProcessor(logger, template, middleEvaluator);
    shM.generate();

    // end exit
    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_WS");
    ws = new TemplateProcessor(logger, template, endEvaluator);
    ws.generate();

    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_PD");
    pd = new TemplateProcessor(logger, template, endEvaluator);
    pd.generate();

    template = Util.loadTemplate("/com/cydetia/lawson/generator/COBOL_SH");
    sh = new TemplateProcessor(logger, template, endEvaluator);
    sh.generate();
  }

  private final void getForm(String product, String token)
  {
    form = logan.getScreenForm(product, token);
  }
  
  private final int getNumberOfForms(String product, String system, String prefix) 
  {
    // For prefix "AP10", the tokens "AP10.1", "AP10.2" and "AP100.1" count as 2, because the
    // appended '.' keeps "AP100.1" from matching.
    String tokens[] = logan.getTokens(product, system);
    int counter = 0;
    prefix += '.';
    for (int i=0; i < tokens.length; i++) {
      if (tokens[i].startsWith(prefix)) counter ++;
    }
    return counter;
  }
  
  private final void init()
  {
    // Both constructors assign fromXML afterwards, so this default never survives construction.
    fromXML = true; // by default
  }
  
  /**
     Creates and generates all exit routines for the given screen form.
     @param logan the logan instance to retrieve Lawson data.
     @param form IScreenForm for a given token (screen)
  */
  public ExitGeneration(ILogan logan, IScreenForm form) 
  {
    init();
    this.logan = logan;
    this.form = form;
    this.logger = logan.getLogger();
    this.fromXML = false;
    this.productLine = form.getProductLine();
    this.fields = new HashMap();
    // The token must be set before preGenerate, whose error messages include it.
    this.token = form.getToken();
    //
    preGenerate();
    //
    generate();
  }
  
  /** 
    Prepares generation for the given screen form; routines are
    produced on demand through generateGlobal().
    @param logan the logan instance to retrieve Lawson data.
    @param form IScreenForm for a given token (screen)
    @param fields Map contains mappings between ScreenForm field to XML field.
    @param fromXML boolean flag stating that data is from XML.
  */
  public ExitGeneration(ILogan logan, IScreenForm form, 
                        HashMap fields, boolean fromXML)
  {
	  init();
    this.logan = logan;
    this.form = form;
    this.fields = fields;
    this.logger = logan.getLogger();
    this.fromXML = fromXML;
    this.productLine = form.getProductLine();
    // As in the other constructor, token is assigned before preGenerate uses it in its messages.
    this.token = form.getToken();
    //
    preGenerate();
  }

}
