package com.melnero.iwrepository;

/**
 * Opens a repository of a type ("file", "tamino", "sqlserver", "oracle").
 */
public final class IWRepositoryFactory {

	private IWRepositoryFactory() {
	}

	public static IWRepository getRepository(String type, String url, String user, String password) throws RepositoryException {
		throw new RepositoryException("Repository type '" + type + "' not available.");
	}
}
