/*
 * Writes each message to a PrintWriter as one line, prefixed by its level tag, and drops messages
 * below a threshold Level that starts at DEBUG, so everything passes by default. The public level
 * methods go through log, which checks the threshold. LoggerDecorator checks its own level and
 * then calls decoratedLog, which skips this logger's threshold. Both build the line in one shared
 * buffer under the instance lock. They append a stack trace only when printException is set, print
 * the line, and then clear the buffer.
 */
package com.cydetia.adapters.util.logger;

import com.cydetia.common.ILogger;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A simple ILogger that writes its messages to a PrintWriter.
 */
public class LoggerImpl implements ILogger 
{
	////////////////////////////////////////////////////////////////////////////
	// VARIABLES
	////////////////////////////////////////////////////////////////////////////
	private static final String NEWLINE = System.getProperty("line.separator");
	
	/**
	 * Lower numbers are more severe. setLevel(int) and parseLogLevel map onto these values, and
	 * decorators switch on them.
	 */
	public static final int INT_DEBUG = 4;
	public static final int INT_INFO  = 3;
	public static final int INT_WARN  = 2;
	public static final int INT_ERROR = 1;
	public static final int INT_FATAL = 0;
	
	public static final Level DEBUG = new Level(INT_DEBUG, "[debug] ");
	public static final Level INFO  = new Level(INT_INFO, "[info] ");
	public static final Level WARN  = new Level(INT_WARN, "[warn] ");
	public static final Level ERROR = new Level(INT_ERROR,"[error] ");
	public static final Level FATAL = new Level(INT_FATAL,"[fatal] ");
	
	static class Level
    {
		public final int priority;
		public final String prefix;
		
		/**
		 * A threshold enables a level when its own priority is at least that level's priority. For
		 * example, with threshold INFO (3), WARN (2) passes but DEBUG (4) does not.
		 */
		public boolean isEnable(Level level)
        {
			boolean result = false;
            
            if(priority >= level.priority)
            {
                result = true;
            }
			
			return result;
		}
		
		private Level(int priority, String prefix)
        {
			this.priority = priority;
			this.prefix   = prefix;
		}
	}
	
	/**
	 * The threshold level. initialize sets it to DEBUG, which lets every level through.
	 */
	private Level setLevel;
	/**
	 * Reused by every call and emptied after each line. The synchronized methods keep calls from
	 * mixing their text.
	 */
	private StringBuffer sb;
	private PrintWriter  pw;
    private boolean printException;
	
	////////////////////////////////////////////////////////////////////////////
	// METHODS
	////////////////////////////////////////////////////////////////////////////
	public void setLevel(Level l)
    {
		setLevel = l;
	}

	public void setLevel(int i)
    {
		// Any value outside 1 to 4, including 0 and negatives, selects FATAL, so only fatal
		// messages are printed.
		switch(i)
        {
			case INT_ERROR: setLevel(ERROR); break;
			case INT_WARN : setLevel(WARN); break;
			case INT_INFO : setLevel(INFO); break;
			case INT_DEBUG: setLevel(DEBUG); break;
			default       : setLevel(FATAL);
		}
	}

	public void setPrintException(boolean b)
    {
		printException = b;
	}
	
	public static int parseLogLevel(String level)
    {
		// Names are matched ignoring case, and an unknown name falls back to DEBUG. A null
		// argument throws NullPointerException at the first equalsIgnoreCase call.
		int result = INT_DEBUG;
        
        if(level.equalsIgnoreCase("DEBUG"))
        {
            result = INT_DEBUG;
        }
		else if(level.equalsIgnoreCase("INFO"))
        {
            result = INT_INFO;
        }
		else if(level.equalsIgnoreCase("WARN"))
        {
            result = INT_WARN;
        }
		else if(level.equalsIgnoreCase("ERROR"))
        {
            result = INT_ERROR;
        }
		else if(level.equalsIgnoreCase("FATAL"))
        {
            result = INT_FATAL;
        }

		return result;
	}
	
	private final synchronized void log(Level level, Object message, Throwable t)
    {
		// Returns before the buffer is touched, so a filtered call leaves no text behind.
		if(!setLevel.isEnable(level))
        {
            return;
        }

		
		sb.append(level.prefix);		
		sb.append(message);			
		if(t != null && printException)
        {
			StringWriter sw = new StringWriter(); 
			// This local writer shadows the field and only captures the trace. The line itself is
			// printed through this.pw.
			PrintWriter  pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			sb.append(NEWLINE);
			sb.append(sw.toString());
		}
		
		this.pw.println(sb.toString());
		// Without this reset, the next message would start with this one's text.
		sb.setLength(0);
	}
	
	/**
	 * Applies no threshold check, so this logger's setLevel has no effect here. Filtering is left
	 * to the caller.
	 */
	synchronized void decoratedLog(Level level, Object message, Throwable t)
	{
		sb.append(level.prefix);		
		sb.append(message);			
		if(t != null && printException)
		{
			StringWriter sw = new StringWriter(); 
			PrintWriter  pw = new PrintWriter(sw);
			t.printStackTrace(pw);
			sb.append(NEWLINE);
			sb.append(sw.toString());
		}
		this.pw.println(sb.toString());
		sb.setLength(0);
	}

	public void debug(Object message)
    {
		log(DEBUG, message, null);
	}

	public void debug(Object message, Throwable t)
    {
		log(DEBUG, message, t);
	}
	
	public boolean isDebugEnabled()
    {
		return setLevel.isEnable(DEBUG);
	}
	
	public void error(Object message)
    {
		log(ERROR, message, null);
	}

	public void error(Object message, Throwable t)
    {
		log(ERROR, message, t);
	}
	
	public void fatal(Object message)
    {
		log(FATAL, message, null);
	}

	public void fatal(Object message, Throwable t)
    {
		log(FATAL, message, t);
	}

	public void info(Object message)
    {
		log(INFO, message, null);
	}

	public void info(Object message, Throwable t)
    {
		log(INFO, message, t);
	}
	
	public boolean isInfoEnabled()
    {
		return setLevel.isEnable(INFO);
	}
	
	public void warn(Object message)
    {
		log(WARN, message, null);
	}

	public void warn(Object message, Throwable t)
    {
		log(WARN, message, t);
	}
	
	
    ////////////////////////////////////////////////////////////////////////////
	// UTIL HELPERS
	////////////////////////////////////////////////////////////////////////////
	private final void initialize()
    {
		setLevel = DEBUG;
		sb = new StringBuffer();
        printException = true;
	}
	
	
    ////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	////////////////////////////////////////////////////////////////////////////
	public LoggerImpl()
    {
		// The true argument turns on autoflush, so each println reaches System.out at once.
		this(new PrintWriter(System.out,true));
	}
	
	public LoggerImpl(PrintWriter pw)
    {
		initialize();
		this.pw = pw;
	}
}
