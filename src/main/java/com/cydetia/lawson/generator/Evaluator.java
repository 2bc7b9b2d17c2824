/*
 * Lets a template engine test whether a name is defined, fetch a name's value, and define a name.
 */
package com.cydetia.lawson.generator;

public interface
Evaluator
{
  boolean
  getCondition(
    final String                  str);

  String
  getValue(
    final String                  str);

  void
  set(
    final String                  str,
    final String                  value);
}
