/*
 * Fills the tokens for the end variant: the prefix joins screen, form number and EWS, and sections
 * use kind E.
 */
package com.cydetia.lawson.generator;

public class
COBOLEvaluatorEnd
extends
COBOLEvaluator
{
  public
  COBOLEvaluatorEnd(
    final ExitGeneration                                    exit)
  {
    super(exit);

    prefix = exit.getScreen() + exit.getFormNumber() + "EWS";
    createTokens('E');
  }
}
