package com.melnero.iwrepository;

/**
 * Opens a repository of a type: "file" (an XML file), "sqlserver" or "oracle"
 * (a database through the driver of that name). "tamino" needs a Tamino XML
 * server, which is not available.
 */
public final class IWRepositoryFactory {

	private IWRepositoryFactory() {
	}

	/**
	 * The type match is exact and case-sensitive; "tamino" and null both end in the exception.
	 */
	public static IWRepository getRepository(String type, String url, String user, String password) throws RepositoryException {
		if ("file".equals(type))
			return new IWFileRepository(url);
		if ("sqlserver".equals(type))
			return new IWJDBCRepository("com.microsoft.jdbc.sqlserver.SQLServerDriver", url, user, password);
		if ("oracle".equals(type))
			return new IWJDBCRepository("oracle.jdbc.driver.OracleDriver", url, user, password);
		throw new RepositoryException("Repository type '" + type + "' not available.");
	}
}
