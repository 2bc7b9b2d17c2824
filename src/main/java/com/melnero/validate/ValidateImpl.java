/*
 * Implements IValidate as one shared instance: the createValidate factories build a ValidateImpl
 * on first use and return that same object on later calls, whatever arguments those pass. Schema
 * validation parses the document's XML text with one xsdParser whose xsdErrorHandler is kept on
 * the instance and read by getXSDErrors. Rule validation builds a new RuleEngine per call from the
 * stored logger, string managers and code set directory, and getRuleErrors reads whichever engine
 * ran last.
 */
package com.melnero.validate;

import com.cydetia.common.IConfig;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.INode;
import com.melnero.util.LocaleStringManager;
import com.melnero.validate.rule.RuleEngine;
import com.melnero.validate.schema.xsdErrorHandler;
import com.melnero.validate.schema.xsdHandler;
import com.melnero.validate.schema.xsdParser;

import java.io.StringReader;
import java.util.Locale;
import java.util.Map;

public class ValidateImpl implements IValidate 
{

	/**
	 * Set by the first createValidate call that finds it null; the second null check inside the
	 * lock on IValidate.class keeps two racing callers from both constructing.
	 */
	public static IValidate validate;


	private ILogger logger;
	private xsdErrorHandler errors;
	private xsdHandler handler;
	private xsdParser parser ;
	private RuleEngine rule_engine;
    private String preload_dir;


	private LocaleStringManager lsm;
	private LocaleStringManager adapterlsm;
    

	public static IValidate createValidate(IConfig config,LocaleStringManager adapset)
	{
		if( validate == null )
        {
			synchronized( IValidate.class )
            {
				if( validate == null )
					validate = new ValidateImpl(config,adapset);
			}
		}
		return validate;
	}




	public static IValidate createValidate(Locale locale,ILogger logger)
	{
		if( validate == null )
        {
			synchronized( IValidate.class )
            {
				if( validate == null )
					validate = new ValidateImpl(locale,logger);
			}
		}
		return validate;
	}


	/**
	 * An instance built here has a null adapterlsm, so validateRules on it throws and only
	 * validateXSD is usable.
	 */
	public static IValidate createValidate(Locale locale)
	{
		if( validate == null )
        {
			synchronized( IValidate.class )
            {
				if( validate == null )
					validate = new ValidateImpl(locale);
			}
		}
		return validate;
	}





	/**
	 * Synchronized because the parser and both handlers are shared fields reconfigured on each
	 * call. The error handler gets the document's root tree, but the XML text is what gets parsed.
	 */
	public synchronized void validateXSD(IDocument indoc, String path) throws Exception
	{
		INode docRoot = indoc.getRootTree();
        String input = indoc.getRootXML();
        System.out.println("input from iwutil:"+input);
		parser.SetValidationOn();
		parser.setSchemaLocation(path);
		errors.setroot(docRoot);
		parser.setErrorHandler(errors);
		errors.setContentHandler(handler);
		StringReader stringinput = new StringReader(input);
		parser.parseIt(stringinput);
		stringinput.close();
	}

	public Map getXSDErrors()
    {
		return errors.get_xsd_errors();
	}

    /**
     * rule_engine is only set by validateRules, so call that first; each run replaces the engine,
     * so only the latest run's errors come back.
     */
    public Map getRuleErrors()
    {
 		return rule_engine.getErrors();
   }
    
	/**
     * set the code set pre_load directory (optional)
     * @param directory
     */
    public void setCodeSets(String directory)
    {
        // Only read when validateRules builds its RuleEngine, so it must be set before that call
        // to take effect.
        preload_dir = directory;
    }
    
	/**
	 * validate the input document against a set of rules
     * 
     * @param indoc the input document xml
	 * @param ruledoc the rule document
     * @param Errors the map of errors
     * @param errhandler the rule handler
     * @exception Exception thrown if any problems found
	 */
	public void validateRules(IDocument indoc, IDocument ruledoc, Map Errors, IRuleHandler errhandler) throws Exception
    {
    	if( adapterlsm == null )
    		throw new Exception("Adapter Locale String Manager is not defined, cannot use rule validations!");

        
		logger.debug("RuleDocument:\n"+ ruledoc.getRootXML());
		logger.debug("Indoc:\n"+ indoc.getRootXML());
        
		// A new engine per call, bound to this input document; the Errors map is handed to it
		// next, and the handler only when non-null.
		rule_engine = new RuleEngine( indoc, preload_dir, logger, lsm, adapterlsm );
        
        rule_engine.setErrors( Errors );
        
        if (errhandler != null)
            rule_engine.setRuleErrHandler(errhandler);
        
		INode ruleRoot = ruledoc.getRootTree();
		rule_engine.validateRules( ruleRoot );
	}



	/**
	 * The string manager here is held in a local variable, so the lsm field and logger stay null;
	 * only the xsd handler and parser receive it.
	 */
	private ValidateImpl(Locale locale)
    {
		LocaleStringManager lsm = LocaleStringManager.getManager(this, "iwutillocale", locale);
		errors = new xsdErrorHandler(lsm);
		handler = new xsdHandler();
		try
        {
			parser = new xsdParser(handler,lsm);
		}
        catch( Exception e )
        {
			e.printStackTrace();
		}
	}


    /**
     * If the string manager fails to load or is null, construction throws IllegalStateException,
     * so createValidate leaves validate null and a later call tries again.
     */
    private ValidateImpl(IConfig config,LocaleStringManager adapset)
    {
        logger = config.getContainerServices().getLogger();
		adapterlsm = adapset;
		try
        {
			lsm = LocaleStringManager.getManager(this, "iwutillocale", config.getLocale());
		}
		catch( Exception e )
        {
			logger.fatal("Problem loading LocaleStringManager.",e);
			throw new IllegalStateException("Problem loading LocaleStringManager. "+e.getMessage());
		}
		
		if( lsm == null )
		{
			logger.fatal("LocaleStringManager is null.");
			throw new IllegalStateException("LocaleStringManager is null. ");
		}
		
        
		errors = new xsdErrorHandler(lsm);
		handler = new xsdHandler();
		try
        {
			parser = new xsdParser(handler,lsm);
		}
        catch( Exception e )
        {
			e.printStackTrace();
		}
	}

	/**
	 * Same steps as the config constructor, but adapterlsm stays null, so validateRules on this
	 * instance throws.
	 */
	private ValidateImpl(Locale locale,ILogger log)
    {
            logger = log;
            adapterlsm = null;
		try
        {
			lsm = LocaleStringManager.getManager(this, "iwutillocale", locale);
		}
		catch( Exception e )
        {
			logger.fatal("Problem loading LocaleStringManager.",e);
			throw new IllegalStateException("Problem loading LocaleStringManager. "+e.getMessage());
		}
		
		if( lsm == null )
		{
			logger.fatal("LocaleStringManager is null.");
			throw new IllegalStateException("LocaleStringManager is null. ");
		}
		
        
		errors = new xsdErrorHandler(lsm);
		handler = new xsdHandler();
		try
        {
			parser = new xsdParser(handler,lsm);
		}
        catch( Exception e )
        {
			e.printStackTrace();
		}
	}


}
