package com.melnero.af.server;

final
class Main$1 {

  /**
   * Holds the Main instance passed to the constructor; nothing else is kept.
   */
  final Main outer;
  Main$1(Main main)
  {
    super();
    this.outer = main;
  }
}
