package com.seldevel.ecx.resource.association.repository;

/**
 * Interface for factories that create AssociationRepositories.
 *
 */
public interface AssociationRepositoryFactory<P extends Persistable> {

	/**
	 * Factory method for creating AssociationRepositories.
	 * 
	 * @param type
	 *            the type identifying this repository.
	 * @return an AssociationRepository for the given type.
	 */
	public AssociationRepository<P> create(String type);
}
