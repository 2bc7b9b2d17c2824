/*
 * Holds a reference to a Main instance, given at construction.
 */
package com.melnero.af.server;

final
class MainAccess {

  final Main outer;
  MainAccess(Main main)
  {
    super();
    this.outer = main;
  }
}
