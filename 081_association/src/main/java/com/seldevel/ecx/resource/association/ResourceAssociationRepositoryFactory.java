/*
 * Creates an association repository for a resource type from a name repository, and removes one
 * storage profile's associations across repositories; that removal is deprecated.
 */
package com.seldevel.ecx.resource.association;

import com.seldevel.ecx.resource.association.name.NameRepository;

public interface ResourceAssociationRepositoryFactory {

	public ResourceAssociationRepository createRepository( String type, NameRepository nameRepository );
	@Deprecated
	public void removeAllProfileAssociations( long storageProfileId );

}
