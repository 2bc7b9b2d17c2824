package com.cydetia.adapters.util.logger;

import com.cydetia.common.ILogger;

/**
 * Decorates a Logger with a given tag.
 * For Example, LoggerDecorator logger = new LoggerDecorator(delegatedLogger, "Tag");
 * logger.info("Message") produces "[Tag] Message" as the output.
 */
public class LoggerDecorator implements ILogger
{
	////////////////////////////////////////////////////////////////////////////
	// METHODS
	////////////////////////////////////////////////////////////////////////////
	public String toString() 
    {
        return "";
    }
    
    
	public void setLevel(LoggerImpl.Level level)
    {
		// An override level is used only by LoggerImpl.decoratedLog; other loggers cannot take
		// one, so the call is refused.
		if(!(logger instanceof LoggerImpl))
			throw new IllegalArgumentException("Can only decorate level for LoggerImpl ILogger types.");
		setLevel = level;
	}
	
	public void setLevel(int i)
    {
		switch(i)
        {
			// Matches LoggerImpl's numbering: 1 error up to 4 debug; any other value, 0 included,
			// selects FATAL, the lowest level.
			case 1  : setLevel(LoggerImpl.ERROR); break;
			case 2  : setLevel(LoggerImpl.WARN); break;
			case 3  : setLevel(LoggerImpl.INFO); break;
			case 4  : setLevel(LoggerImpl.DEBUG); break;
			default : setLevel(LoggerImpl.FATAL);
		}
	}

	/**
	 * Synchronized because all calls share one prefix buffer; trimming it back to the prefix
	 * length first reuses "[Tag] " without rebuilding it.
	 */
	private final synchronized void decorate(LoggerImpl.Level level, Object message, Throwable t)
    {
		// Trim the buffer back to the prefix.
		sb.setLength(prefixLen);
		
		sb.append(message);
		if(setLevel != null)
		{
			// When an override level is set, it alone decides; the target's own level is bypassed
			// through decoratedLog, which skips LoggerImpl's level check.
			if(!setLevel.isEnable(level))
				return;
			else if(logger instanceof LoggerImpl)
			{
				((LoggerImpl)logger).decoratedLog(level, sb.toString(), t);
				return;
			}
		}
		
		// Without an override the message goes to the target's method for the same level, and that
		// logger applies its own filtering.
		switch(level.priority)
        {
			case LoggerImpl.INT_FATAL: logger.fatal(sb.toString(), t); break;
			case LoggerImpl.INT_ERROR: logger.error(sb.toString(), t); break;
			case LoggerImpl.INT_WARN: logger.warn(sb.toString(), t); break;
			case LoggerImpl.INT_INFO: logger.info(sb.toString(), t); break;
			case LoggerImpl.INT_DEBUG: logger.debug(sb.toString(), t); break;
		}
	}
	
	public void debug(Object message)
    {
		decorate(LoggerImpl.DEBUG, message, null);
	}

	public void debug(Object message, Throwable t)
    {
		decorate(LoggerImpl.DEBUG, message, t);
	}
	
	public boolean isDebugEnabled()
    {
		if(setLevel == null)
			return logger.isDebugEnabled();
		else
			return setLevel.isEnable(LoggerImpl.DEBUG);
	}
	
	public void error(Object message)
    {
		decorate(LoggerImpl.ERROR, message, null);
	}

	public void error(Object message, Throwable t)
    {
		decorate(LoggerImpl.ERROR, message, t);
	}
	
	public void fatal(Object message)
    {
		decorate(LoggerImpl.FATAL, message, null);
	}

	public void fatal(Object message, Throwable t)
    {
		decorate(LoggerImpl.FATAL, message, t);
	}

	public void info(Object message)
    {
		decorate(LoggerImpl.INFO, message, null);
	}

	public void info(Object message, Throwable t)
    {
		decorate(LoggerImpl.INFO, message, t);
	}
	
	public boolean isInfoEnabled()
    {
		if(setLevel == null)
			return logger.isInfoEnabled();
		else
			return setLevel.isEnable(LoggerImpl.INFO);
	}
	
	public void warn(Object message)
    {
		decorate(LoggerImpl.WARN, message, null);
	}

	public void warn(Object message, Throwable t)
    {
		decorate(LoggerImpl.WARN, message, t);
	}
	
	
    ////////////////////////////////////////////////////////////////////////////
	// VARIABLES
	////////////////////////////////////////////////////////////////////////////
    private ILogger logger;
    private String prefix;
    private LoggerImpl.Level setLevel;
    private int prefixLen;
    private StringBuffer sb;

	
    ////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	////////////////////////////////////////////////////////////////////////////
	/**
	 * Constructs a LoggerDecorator object from logger with tag as the prefix. For example, 
	 * LoggerDecorator logger = new LoggerDecorator(delegatedLogger, "Tag");
	 * logger.info("Message") produces "[Tag] Message" as the output.
	 *
	 * @param logger A ILogger object to be decorated.
	 * @param tag The prefix for each log messages.
	 */
	public LoggerDecorator(ILogger logger, String tag) 
    {
		this.logger = logger;
		prefix = new StringBuffer("[").append(tag).append("] ").toString(); 
		// Starts with the prefix already in place; decorate appends each message after prefixLen
		// characters.
		sb		  = new StringBuffer(prefix);
		prefixLen = prefix.length();
	}

	/**
	 * Constructs a LoggerDecorator object from logger with tag as the prefix. For example, 
	 * LoggerDecorator logger = new LoggerDecorator(delegatedLogger, "Tag", Level.INFO);
	 * logger.info("Message") produces "[Tag] Message" as the output and the minimum
	 * logging level as Level.INFO, regardless of a delegated logger's minimum logging level.
	 *
	 * @param logger A ILogger object to be decorated; must be a LoggerImpl.
	 * @param prefix The prefix for each log messages.
	 * @param level The minimum level for logging output.  
	 */
	public LoggerDecorator(ILogger logger, String prefix, LoggerImpl.Level level)
    {
		// Can throw IllegalArgumentException when logger is not a LoggerImpl, after the prefix
		// fields are already set.
		this(logger, prefix);
		if(!(logger instanceof LoggerImpl))
			throw new IllegalArgumentException("Can only decorate level for LoggerImpl ILogger types.");
		setLevel = level;
	}
}
