package com.cydetia.adapter.log;

import java.lang.reflect.Constructor;

/**
 * AdapterLog, an enterprize adapter log class, is the interface for application developer
 * uses to log info/warning/error/exception information.
 * Usage:
 *
 * static private log = new AdapterLog(this.getClass());
 * log.debug(obj);
 *
 */
public class AdapterLog {

/**
 * Maximum log system is 1, static alS holds the target log system object.
 */
  static private IAdapterLogSystem als =
               new StandOutLogSystem();

/** String for log name */
  private String sysName;   // log sysName

/**
 * Initialize log system, by default, it sends all the logs to stdout.
 *
 * @param logSysClassName class name of target log system
 */
    public static void init(String logSysClassName, String config)
            throws Exception{
        IAdapterLogSystem ls;

        // Needs a public no-argument constructor; a missing class, failed cast or failed
        // construction propagates to the caller and leaves the current log system in place.
        ls = (IAdapterLogSystem)Class.forName(logSysClassName).newInstance();
        ls.init(config);

        setLogSystem(ls);
  }


/**
 * Initialize log system.
 *
 * @param logSysClassName class name of log system
 * @param obj the configuration object
 */
    public static void init(String logSysClassName, String objName, Object obj,
                 String configFileName)
              throws Exception{

        // The log system class must have a public constructor taking exactly one argument whose
        // declared type is the class named by objName.
        Class loggerClass = Class.forName(logSysClassName);

        Object params[] = {obj};

        Class paramClasses[] = new Class[params.length];
        // objName must name the exact parameter type, not a subtype, or getConstructor throws
        // NoSuchMethodException before the try block.
        paramClasses[0] = Class.forName(objName);

        Constructor constructor = loggerClass.getConstructor(paramClasses);

        try{
	       // Any failure from here on is replaced by a generic exception, so the original cause is
	       // lost.
	       IAdapterLogSystem ls = (IAdapterLogSystem)constructor.newInstance(params);

            ls.init(configFileName);

            // Installed only after init succeeds, so a failing configuration keeps the previous
            // log system.
            setLogSystem(ls);
        } catch (Exception e) {
            throw new Exception("Can't init Adapter log.");
        }
    }

/**
 * Set log system.
 * @param logsys log system object
 */
  public static void setLogSystem(IAdapterLogSystem logsys) {
    // Rejecting null keeps every logging call free of a null check on als.
    if (logsys == null)
      throw new IllegalArgumentException("Log System is null.");
    // The log system is static and shared, so this switches output for every AdapterLog instance
    // at once.
    als = logsys;
  }

/**
 * Log debug message
 */
  public void debug(Object message) {
    als.log(IAdapterLogSystem.DEBUG, sysName, message);
  }

/**
 * Log info message
 */
  public void info(Object message) {
    als.log(IAdapterLogSystem.INFO, sysName, message);
  }
/**
 * Log warn message
 */
  public void warn(Object message) {
    als.log(IAdapterLogSystem.WARN, sysName, message);
  }
/**
 * Log error message
 */
  public void error(Object message) {
    als.log(IAdapterLogSystem.ERROR, sysName, message);
  }
/**
 * Log fatal message
 */
  public void fatal(Object message) {
    als.log(IAdapterLogSystem.FATAL, sysName, message);
  }

/**
 * Constructs a logger under the specified name.
 */
  public AdapterLog(String name) {
    if (name == null)
      throw new IllegalArgumentException("Log name is null.");
    sysName = name;
  }
/**
 * Constructs a logger under the specified Calss name.
 */
  public AdapterLog(Class clazz) {
    // A null clazz throws NullPointerException here rather than the IllegalArgumentException of
    // the String constructor.
    this(clazz.getName());
  }
}
