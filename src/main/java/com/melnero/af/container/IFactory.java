/*
 * Creates the container's shared services: XML documents, contexts, persistence, loggers and their
 * decorators, adapter configs and work managers. The container builds each adapter's config from a
 * prefixed logger, a fresh persistence and its work manager. It also builds, and later destroys,
 * the work manager it owns.
 */
package com.melnero.af.container;

import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.IPersistence;
import com.cydetia.common.work.IWorkManager;

import java.io.File;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

public interface IFactory
{
    IDocument buildDocument();
    IDocument buildDocument(File f) throws IllegalArgumentException;
    IContext buildContext(Map map);
    IPersistence buildPersistence(Map map);
    ILogger buildLogger(PrintWriter pw);
    void setLoggerLevel(ILogger logger, int level);
    void setLoggerPrintException(ILogger logger, boolean ste);
    ILogger buildLoggerDecorator(ILogger logger, String prefix);
    IConfig buildConfig(Locale locale, ILogger logger, IPersistence persistence,
                        IWorkManager wm);
    IWorkManager buildWorkManager(ILogger logger, int maxThreads);
    void destroyWorkManager(IWorkManager wm);
}
