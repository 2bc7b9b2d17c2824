/*
 * Fills the tokens for the begin variant: the prefix is the screen plus BWS, and sections use kind
 * B.
 */
package com.cydetia.lawson.generator;

public class
COBOLEvaluatorBegin
extends
COBOLEvaluator
{
  public
  COBOLEvaluatorBegin(
    final ExitGeneration                                    exit)
  {
    super(exit);

    prefix = exit.getScreen() + "BWS";
    createTokens('B');
  }
}
