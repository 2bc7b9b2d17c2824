/*
 * Part of the H2-backed stand-in drivers (see H2HandOnDriver): SQL Server takes T-SQL that H2 in
 * MSSQLServer mode does not parse. This hands on the connection and its statements, rewriting
 * the SQL text they are given first: CONVERT(datetime, 'text', 103), a date in dd/mm/yyyy form,
 * becomes PARSEDATETIME('text', 'dd/MM/yyyy').
 */
package stubs.jdbc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Statement;
import java.util.regex.Pattern;

public class TransactSql implements InvocationHandler {
	/**
	 * Only CONVERT to datetime with style 103 and a quoted literal is rewritten; other styles SQL
	 * Server accepts reach H2 unchanged.
	 */
	private static final Pattern CONVERT_103 =
		Pattern.compile("(?i)CONVERT\\s*\\(\\s*datetime\\s*,\\s*('[^']*')\\s*,\\s*103\\s*\\)");

	private final Object target;

	private TransactSql(Object target) {
		this.target = target;
	}

	public static Connection wrap(Connection c) {
		return (Connection) Proxy.newProxyInstance(TransactSql.class.getClassLoader(),
			new Class[] {Connection.class}, new TransactSql(c));
	}

	public static String rewrite(String sql) {
		return CONVERT_103.matcher(sql).replaceAll("PARSEDATETIME($1, 'dd/MM/yyyy')");
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
		String name = m.getName();
		if (args != null && args.length > 0 && args[0] instanceof String
				&& (name.startsWith("execute") || name.startsWith("prepare") || name.equals("addBatch") || name.equals("nativeSQL")))
			args[0] = rewrite((String) args[0]);
		Object r;
		try {
			r = m.invoke(target, args);
		} catch (InvocationTargetException e) {
			throw e.getTargetException();
		}
		if (r instanceof Statement && m.getReturnType().isInterface())
			r = Proxy.newProxyInstance(TransactSql.class.getClassLoader(), new Class[] {m.getReturnType()}, new TransactSql(r));
		return r;
	}
}
