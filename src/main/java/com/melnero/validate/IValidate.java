package com.melnero.validate;

import com.cydetia.common.IDocument;

import java.util.Map;

/**
 * validate an input xml according to a xsd or a set of rules
 *
 */
public interface IValidate
{

	/**
	 * validate the input document against a W3C xsd schema
     * the errors found are maintained in the error collection
     * which can be obtained by calling getXSDErrors below.
     * 
     * @param indoc the input document xml
	 * @param schema_doc the location of the xsd schema
     * @exception Exception thrown if any problems found
	 */
	void validateXSD(IDocument indoc, String schema_doc) throws Exception;




	/**
	 * validate the input document against a set of rules.
     * NB: You can specify the output Map (error collection)
     * or define a rule error handler.
     * 
     * @param indoc the input document xml
	 * @param rule_doc the rule document
     * @param errors the collection of errors
     * @param errhandler the rule error handler
     * @exception Exception thrown if any problems found
	 */
	void validateRules(IDocument indoc, IDocument rule_doc,Map errors, IRuleHandler errhandler) throws Exception;


	/**
	 * Returns the errors collected by the XSD error handler during validateXSD.
	 */
	Map getXSDErrors();
    
    /**
     * Returns the error map of the most recent validateRules call.
     */
    Map getRuleErrors();
    
    /**
     * set the pre_load directory for code sets
     * @param directory
     */
    void setCodeSets(String directory);

}
