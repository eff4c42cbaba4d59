/*
 * Declares the service that reads and writes profile associations keyed by metadata path,
 * extending the generic AssociationService for ProfilesAssociation. Writes take a ProfileChange
 * that carries included and excluded policy ids plus a sub type and a resource type. Reads return
 * AssociatedProfile or RelatedProfileAssociation values. RelatedProfileAssociation.persist writes
 * its results back through save.
 */
package com.seldevel.ecx.resource.association.profile;

import com.seldevel.ecx.resource.association.Associable;
import com.seldevel.ecx.resource.association.path.MetadataPath;
import com.seldevel.ecx.resource.association.profile.service.ProfilesAssociation;
import com.seldevel.ecx.resource.association.query.Query;
import com.seldevel.ecx.resource.association.service.AssociationService;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public interface ProfilesAssociationService extends AssociationService<ProfilesAssociation> {

    AssociatedProfile associate(Associable object, ProfileChange association);

    List<AssociatedProfile> saveAll(Collection<AssociatedProfile> associations);

    AssociatedProfile save(MetadataPath metadataPath, ProfileChange association);
	
    AssociatedProfile findByMetadataPathOrCreate(MetadataPath metadataPath);

    Set<Long> findIncludedPolicyIds(MetadataPath root, Set<MetadataPath> ascendants);

    List<RelatedProfileAssociation> findRelated(MetadataPath metadataPath);

    List<RelatedProfileAssociation> findChildren(MetadataPath metadataPath);

	@Override
    List<ProfilesAssociation> findAll();
		
    List<AssociatedProfile> findAllById(Long profileId);
    
    List<AssociatedProfile> findAllByType(Long profileId, String subType, String resourceType);

    List<AssociatedProfile> findAll(Query<? super AssociatedProfile> query);

    void removeAllByProfileId(long profileId);
    
	/**
	 * Holder for one requested change; its fields are final, but the getters return the stored
	 * lists themselves, so whoever holds them can still modify them.
	 */
	final class ProfileChange {
		
		private final List<Long> includedPolicies;
		private final List<Long> excludedPolicies;
		private final String subType;
    	private final String resourceType;

        /**
         * Converts both id sets to new lists, so this instance shares no storage with the
         * ProfileIdSet arguments.
         */
        public ProfileChange(ProfileIdSet includedPolicies, ProfileIdSet excludedPolicies, String subType, String resourceType) {
        	this.includedPolicies = includedPolicies.toList();
            this.excludedPolicies = excludedPolicies.toList();
        	this.subType = subType;
        	this.resourceType = resourceType;
        }
        
        /**
         * Keeps the given lists by reference; RelatedProfileAssociation.persist passes its own
         * working lists here, so edits made to them after construction show through the getters.
         */
        public ProfileChange(List<Long> includedPolicies, List<Long> excludedPolicies, String subType, String resourceType) {
        	this.includedPolicies = includedPolicies;
            this.excludedPolicies = excludedPolicies;
        	this.subType = subType;
        	this.resourceType = resourceType;
        }

        public List<Long> getIncludedPolicyIds() {
            return includedPolicies;
        }

        public List<Long> getExcludedPolicyIds() {
            return excludedPolicies;
        }
        
        public String getSubType() {
        	return subType;
        }
        
        public String getResourceType() {
          	return resourceType;
        }
        
    }

}
