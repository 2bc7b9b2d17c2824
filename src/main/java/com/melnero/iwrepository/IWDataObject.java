package com.melnero.iwrepository;

/**
 * A row of a repository table, held in the bean properties of a subclass.
 */
public abstract class IWDataObject {

	private IWRepository repository;

	protected IWDataObject(IWRepository repository) {
		this.repository = repository;
	}

	public void update() throws RepositoryException {
		throw new RepositoryException("Repository storage is not available.");
	}

	public void delete() throws RepositoryException {
		throw new RepositoryException("Repository storage is not available.");
	}
}
