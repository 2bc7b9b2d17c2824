/*
 * Implements IFactory with the library's concrete XML document, context, persistence, logger,
 * logger decorator, config and work manager classes. INSTANCE is the only instance, since the
 * constructor is private. Several methods cast their arguments to these concrete classes, so they
 * accept only objects this factory built.
 */
package com.melnero.af.container;

import com.cydetia.adapters.util.config.ConfigImpl;
import com.cydetia.adapters.util.context.ContextImpl;
import com.cydetia.adapters.util.logger.LoggerDecorator;
import com.cydetia.adapters.util.logger.LoggerImpl;
import com.cydetia.adapters.util.persistence.PersistenceImpl;
import com.cydetia.adapters.util.workmanager.WorkManagerImpl;
import com.cydetia.common.IConfig;
import com.cydetia.common.IContext;
import com.cydetia.common.IDocument;
import com.cydetia.common.ILogger;
import com.cydetia.common.IPersistence;
import com.cydetia.common.work.IWorkManager;
import com.melnero.idom.XmlDocument;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.Locale;
import java.util.Map;

/** Default IFactory implementation.
 */
public class IWAFFactory implements IFactory
{
    /** Singleton     */
    public static final IWAFFactory INSTANCE = new IWAFFactory();
    public IDocument buildDocument()
    {
        return new XmlDocument();
    }
    public IDocument buildDocument(File file) throws IllegalArgumentException
    {
        // A failure opening or parsing the file is printed and rethrown as
        // IllegalArgumentException with its message.
        try
        {
            InputStream is = new FileInputStream(file);
            return new XmlDocument(is);
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
            throw new IllegalArgumentException("Problem building XML document. "+ex.getMessage());
        }
    }
    public IContext buildContext(Map map)
    {
        return new ContextImpl(map);
    }
    public IPersistence buildPersistence(Map map)
    {
        // The map is attached through the concrete class after construction.
        IPersistence ip = new PersistenceImpl();
        ((PersistenceImpl)ip).setMap(map);
        return ip;
    }
    public ILogger buildLogger(PrintWriter pw)
    {
        return new LoggerImpl(pw);
    }
    public void setLoggerLevel(ILogger logger, int logLevel)
    {
        // Accepts a plain logger or a decorator from buildLoggerDecorator; any other ILogger gets
        // IllegalArgumentException.
        if (logger instanceof LoggerImpl)
        {
            ((LoggerImpl) logger).setLevel(logLevel);
        }
        else if (logger instanceof LoggerDecorator)
        {
            ((LoggerDecorator) logger).setLevel(logLevel);
        }
        else
        {
            throw new IllegalArgumentException("Expecting logger the implementation provided by buildLogger(pm).");
        }
    }
    public void setLoggerPrintException(ILogger logger, boolean ste) 
    {
        // Only the plain logger is accepted here; a decorator from buildLoggerDecorator is
        // rejected with IllegalArgumentException.
        if(logger instanceof LoggerImpl)
            ((LoggerImpl)logger).setPrintException(ste);
        else
            throw new IllegalArgumentException("Expecting logger the implementation provided by buildLogger(pm).");
    }
    public ILogger buildLoggerDecorator(ILogger logger, String prefix)
    {
        return new LoggerDecorator(logger,prefix);
    }
    public IConfig buildConfig(Locale locale, ILogger logger, IPersistence persistence, 
                            IWorkManager wm)
    {
        return new ConfigImpl(locale, logger, persistence, wm);
    }
    public IWorkManager buildWorkManager(ILogger logger, int maxThreads)
    {
        // The pool logs through a decorator that adds the prefix threadPool to the given logger.
        return new WorkManagerImpl(new LoggerDecorator(logger, "threadPool"), maxThreads);
    }
    /**
     * The cast accepts only managers from buildWorkManager; any other IWorkManager fails with
     * ClassCastException.
     */
    public void destroyWorkManager(IWorkManager wm)
    {
        ((WorkManagerImpl)wm).destroy();
    }
    /**
     * Private, so INSTANCE stays the only instance.
     */
    private IWAFFactory(){}
}
