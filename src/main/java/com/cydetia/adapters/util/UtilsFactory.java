/*
 * Creates implementations of the shared utility interfaces, loading document, context, persistence
 * and logger classes by reflection and constructing the config and work manager classes directly.
 * The four reflective builders all go through utility(), which checks the optional utils
 * properties for a class name under that utility's key and otherwise falls back to the default
 * class in DEFAULT. One shared INSTANCE is exposed because the constructor is private. A work
 * manager passed to destroyWorkManager must be one that buildWorkManager produced.
 */
package com.cydetia.adapters.util;

import com.cydetia.adapters.util.config.ConfigImpl;
import com.cydetia.adapters.util.logger.LoggerDecorator;
import com.cydetia.adapters.util.workmanager.WorkManagerImpl;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.IPersistence;
import com.cydetia.common.work.IWorkManager;

import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/**
 * Building utility factory.
 */
public class UtilsFactory {

  public static final int debug = 0;

  /**
   * Each row pairs a property name (column 0) with a default implementation class name (column 1);
   * the row order must match the index constants below, because utility() indexes this table with
   * them.
   */
  private static final String[][] DEFAULT = {
    {"idocument", "com.melnero.idom.XmlDocument"},
    {"icontext", "com.cydetia.adapters.util.context.ContextImpl"},
    {"ipersistence", "com.cydetia.adapters.util.persistence.PersistenceImpl"},
    {"ilogger", "com.cydetia.adapters.util.logger.LoggerImpl"}};
  private static final int IDOCUMENT = 0;
  private static final int ICONTEXT = 1;
  private static final int IPERSISTENCE = 2;
  private static final int ILOGGER = 3;
  private Properties utils;

  public static final UtilsFactory INSTANCE = new UtilsFactory();

  /**
   * When utils is non-null and holds a class name under the key's property, that class is loaded;
   * otherwise the switch loads the default. For example, key 3 reads property "ilogger" and, if it
   * is absent, loads LoggerImpl. When utils is null, a key outside 0–3 reaches the default branch
   * and raises IllegalArgumentException.
   */
  private final Object utility(
    final int key) {
    if (utils != null) {
      debug("utilities properties provided.");
      debug("using utilities property '" + DEFAULT[key][0] + "' (key=" + key + ')');
      String utilityClassname = utils.getProperty(DEFAULT[key][0]);
      if (utilityClassname != null) {
        debug("utilities property class '" + utilityClassname + "' (key=" + key + ')');
        return instance(utilityClassname);
      }
    }
    // no class configured for this key so just use defaults
    switch (key) {
      case IDOCUMENT: {
        return instance(DEFAULT[IDOCUMENT][1]);
      }
      case ICONTEXT: {
        return instance(DEFAULT[ICONTEXT][1]);
      }
      case IPERSISTENCE: {
        return instance(DEFAULT[IPERSISTENCE][1]);
      }
      case ILOGGER: {
        return instance(DEFAULT[ILOGGER][1]);
      }
      default: {
        throw new IllegalArgumentException("Key index " + key + " invalid.");
      }
    }
  }

  /**
   * The class needs an accessible no-argument constructor. Any Throwable from loading or
   * instantiating has its stack trace printed and is rethrown as IllegalArgumentException naming
   * the class, without the original exception attached as cause.
   */
  private final Object instance(
    final String classname) {
    try {
      Object o = Class.forName(classname).newInstance();
      return o;
    } catch (Throwable t) {
      t.printStackTrace();
      throw new IllegalArgumentException("Problem loading '" + classname + "'.");
    }
  }

  private static final void debug(final String message) {
  }

  public IDocument buildDocument() {
    return (IDocument) utility(IDOCUMENT);
  }

  public IContext buildContext(final Map variables) {
    return (IContext) utility(ICONTEXT);
  }

  public IPersistence buildPersistence() {
    return (IPersistence) utility(IPERSISTENCE);
  }

  public ILogger buildLogger() {
    return (ILogger) utility(ILOGGER);
  }

  /**
   * There is no property override here: ConfigImpl is always constructed with the given locale,
   * parents and work manager.
   */
  public IConfig buildConfig(
    final Locale locale,
    final ILogger parentLogger,
    final IPersistence parentPersistence,
    final IWorkManager workManager) {
    return new ConfigImpl(locale, parentLogger, parentPersistence, workManager);
  }

  /**
   * The work manager receives a LoggerDecorator built over the given logger with the name
   * "threadPool", not the logger itself.
   */
  public IWorkManager buildWorkManager(
    final ILogger logger,
    final int threads) {
    return new WorkManagerImpl(new LoggerDecorator(logger, "threadPool"), threads);
  }

  /**
   * The cast requires the WorkManagerImpl from buildWorkManager; any other IWorkManager
   * implementation raises ClassCastException.
   */
  public void destroyWorkManager(final IWorkManager workManager) {
    ((WorkManagerImpl) workManager).destroy();
  }

  private UtilsFactory() {
  }
}
