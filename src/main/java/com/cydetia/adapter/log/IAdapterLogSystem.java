package com.cydetia.adapter.log;

/**
 *
 * IAdapterLogSystem is the interface definition for log system implementation.
 *
 */

public interface IAdapterLogSystem {

/** log level */
  public static final int DEBUG = 0;

/** log level */
  public static final int INFO = 10;

/** log level */
  public static final int WARN = 20;

/** log level */
  public static final int ERROR = 30;

/** log level */
  public static final int FATAL = 40;

/**
 * Log a message, it could contain a String or instance of Trowable
 *
 * @param level log level
 * @param source log source name
 * @param message the message to be logged
 */
  void log(int level, String source, Object message);

/**
 * Initialize the log system
 *
 * @param config the name of configuration file
 */
  void init(String config);

/**
 *
 * Set the low level that this logger will actually log at. This method
 * sets the level in the Logger object. "Level is one of DEBUG, INFO, WARN, ERROR, or FATAL."
 *
 * @param aLevel log level
 */
 void setLevel(int aLevel);
}
