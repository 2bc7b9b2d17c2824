package com.cydetia.common;

/**
 * Logging facade used by the container and the adapters. A message is any
 * object; its String form is written.
 */
public interface ILogger
{
	void debug(Object message);

	void debug(Object message, Throwable t);

	void info(Object message);

	void info(Object message, Throwable t);

	void warn(Object message);

	void warn(Object message, Throwable t);

	void error(Object message);

	void error(Object message, Throwable t);

	void fatal(Object message);

	void fatal(Object message, Throwable t);

	/**
	 * Lets a caller skip building a debug message that would not be written.
	 */
	boolean isDebugEnabled();

	boolean isInfoEnabled();
}
