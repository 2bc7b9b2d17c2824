/*
 * Fills the tokens for the middle variant: the prefix joins screen, form number and MWS, and
 * sections use kind M.
 */
package com.cydetia.lawson.generator;

public class
COBOLEvaluatorMiddle
extends
COBOLEvaluator
{
  public
  COBOLEvaluatorMiddle(
    final ExitGeneration                                    exit)
  {
    super(exit);

    prefix = exit.getScreen() + exit.getFormNumber() + "MWS";
    createTokens('M');
  }

}
