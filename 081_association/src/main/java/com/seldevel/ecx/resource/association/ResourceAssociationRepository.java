/*
 * Contract for storing, querying and removing links between resources and storage profiles or
 * option sets, one implementation per resource type as built by CachedResourceAssociationFactory.
 * Writes take associable resources, profiles or options payloads; reads return associated
 * profiles, options, profile ids or names, mostly looked up by metadata path.
 */
package com.seldevel.ecx.resource.association;

import com.seldevel.ecx.resource.association.option.AssociableOptions;
import com.seldevel.ecx.resource.association.option.AssociatedOptions;
import com.seldevel.ecx.resource.association.option.service.OptionsAssociation;
import com.seldevel.ecx.resource.association.profile.AssociatedProfile;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.profile.service.ProfilesAssociation;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.resource.AssociableResource;

import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public interface ResourceAssociationRepository {

	public boolean supportsType( String resourceType );

	/**
	 * Resources to associate and profiles to disassociate come in one call with the profile name;
	 * the Map overload also carries a set of strings for each resource.
	 */
	public void associateStorageProfile( List<AssociableResource> resourcesToAssociate,
			List<AssociableProfile> profilesToDisassociate,
			String profileName );
	public void associateStorageProfile( Map<AssociableResource,Set<String>> resourcesToAssociate,
			List<AssociableProfile> profilesToDisassociate,
			String profileName );

	/**
	 * The same options payload can go to many targets at once or to a single one.
	 */
	public void associateOptions( List<AssociableResource> targets, AssociableOptions optionsPayload );
	public void associateOptions( AssociableResource target, AssociableOptions optionsPayload );

	/**
	 * Both accept any Associable, such as an AssociableDto wrapping a persistence DTO.
	 */
	public void latestInfoToStorageProfileAssociation( Associable target );
	public void latestInfoToOptionsAssociation( Associable target );
	public List<Long> getIncludedStorageProfileIds( String metadataPath );
	/**
	 * Same lookup as above, narrowed by a set of file types.
	 */
	public List<Long> getIncludedStorageProfileIds( String metadataPath, Set<String> fileTypes );
	public List<String> filterAssociatedByProfileId( List<String> children, Long storageProfileId );
	/**
	 * Both this and getParentOptions need the catalog service URL along with the metadata path.
	 */
	public AssociatedOptions getAssociatedOptions( String metadata_path, URL catalogServiceURL );
	public AssociatedOptions findOptionsByMetadataPath( String metadataPath );
	public List<String> getStorageProfileNames( List<Long> profile_id_list );
	public List<AssociatedProfile> getAssociatedResourcesForProfile( Long profileId );
	public void removeAssociatedResourceForProviderId( String providerId );
	public void removeAssociatedResourceForProviderIds( List<String> providerIds );
	public void removeAssociatedResourcesByPk( List<String> pks );
	public void removeAssociatedResourcesByMetadataPath( List<String> metadataPaths );
	/**
	 * Called for every cached repository by
	 * CachedResourceAssociationFactory.removeAllProfileAssociations.
	 */
	public void removeAssociatedResourcesForProfile( long profileId );

	public List<AssociatedProfile> getAssociatedResourcesForProfile( Long profileId, String type );
	public List<AssociatedProfile> getAssociatedResourcesForProfile( Long profileId, String type, String sub_type );
	public AssociatedOptions getParentOptions( String metadata_path, URL catalogServiceURL );

	/**
	 * Accepts a query written against AssociatedProfile or any of its supertypes.
	 */
	public List<AssociatedProfile> findStorageProfileAssociations( Query<? super AssociatedProfile> copyAssociationQuery );

	/**
	 * A missing name is reported as an empty Optional, not as null.
	 */
	public Optional<Long> findStorageProfileIdByName( String storageProfileName );
	public Set<Long> findStorageProfilesAssociatedWithChildren( String metadataPath );

	/**
	 * Takes any Collection of paths, unlike the List-based removal methods above.
	 */
	public void removeAllOptionsByMetadataPaths( Collection<String> allMetadataPaths );

	public List<OptionsAssociation> findAllOptionsAssociations();
	public List<ProfilesAssociation> findAllProfilesAssociations();

	/**
	 * Looks up a single association by its primary key string, returning an empty Optional when
	 * none matches.
	 */
	public Optional<AssociatedProfile> findAssociatedProfileByPk(String pk);
	public void saveAssociatedProfile(AssociatedProfile associatedProfile);

	public Long getLogBackupSLA( String metadataPath );
	public boolean isLogBackupSLA( Long storageProfileId );

}
