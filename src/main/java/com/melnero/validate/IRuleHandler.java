package com.melnero.validate;

import com.cydetia.common.INode;

import java.util.Map;

/**
 * called when a rule error occurs
 *
 */
public interface IRuleHandler
{
	/**
     * the rule has found an error
     * 
     * @param rule the rule that has been applied
     * @param valnode the node affected
     * @param line the linenumber of the node
     * @param col the column number of the node
     * @param expression the formatted error message
     * @param messages the map of error messages
     */
	void onError(INode rule, INode valnode, int line, int col, String expression,
			Map messages) throws Exception;
	
}
