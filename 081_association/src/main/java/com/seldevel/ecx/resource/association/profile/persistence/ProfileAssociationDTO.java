/*
 * Holds an association's storage profile selection as lists of included and excluded ids, along
 * with href, resource type and subtype. The array accessors form the JSON view and never return
 * null. The list accessors are hidden from JSON and hand the internal lists to the profile
 * queries; they return null when no ids were set. The emptiness checks treat a null list and an
 * empty list the same way.
 */
package com.seldevel.ecx.resource.association.profile.persistence;

import com.seldevel.ecx.resource.association.AssociationDTO;
import com.seldevel.ecx.resource.association.profile.query.QueryableProfile;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ProfileAssociationDTO extends AssociationDTO implements QueryableProfile {

	private String href;
    private List<Long> includedStorageProfiles;
    private List<Long> excludedStorageProfiles;
    private String rootNodeKey;
    private String resourceType;
    private String subType;
    
    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
    
    /**
     * Returns a new array, so changes a caller makes to it do not reach this object; an unset list
     * gives an empty array.
     */
    public Long[] getIncludedStorageProfiles() {
        return includedStorageProfiles == null ? new Long[0] : includedStorageProfiles.toArray(new Long[0]);
    }

    public void setIncludedStorageProfiles(Long[] includedStorageProfiles) {
        // Copies into a new ArrayList so that the remove methods can later shrink the list, which
        // a fixed-size Arrays.asList view would not allow.
        this.includedStorageProfiles = new ArrayList<Long>(Arrays.asList(includedStorageProfiles));
    }

    public Long[] getExcludedStorageProfiles() {
        return excludedStorageProfiles == null ? new Long[0] : excludedStorageProfiles.toArray(new Long[0]);
    }

    public void setExcludedStorageProfiles(Long[] excludeStorageProfiles) {
        this.excludedStorageProfiles = new ArrayList<Long>(Arrays.asList(excludeStorageProfiles));
    }

    @Override
    public String getProviderNodeId() {
        // A set rootNodeKey takes precedence over the provider node id from the superclass.
        return rootNodeKey != null ? rootNodeKey : super.getProviderNodeId();
    }

    @Override
    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    @Override
    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

	@Override
	@JsonIgnore
	public List<Long> getIncludedProfileIds() {
		// Returns the internal list itself, so any change made through it changes this object.
		return includedStorageProfiles;
	}
	
	@JsonIgnore
	public void setIncludedProfileIds(List<Long> ids) {
		// Goes through the array setter, so the stored list is a copy of ids, not ids itself.
		setIncludedStorageProfiles(ids.toArray(new Long[] {}));
	}
	
	public void removeIncludedProfileId(long id) {
		// The long argument boxes to Long, so this calls remove(Object) and drops the first entry
		// equal to the id, not the entry at that index.
		includedStorageProfiles.remove(id);
	}
	
	@JsonIgnore
	public boolean hasIncludedProfileIds() {
		return includedStorageProfiles == null ? false : !includedStorageProfiles.isEmpty();
	}

	@Override
	@JsonIgnore
	public List<Long> getExcludedProfileIds() {
		return excludedStorageProfiles;
	}
	
	@JsonIgnore
	public void setExcludedProfileIds(List<Long> ids) {
		setExcludedStorageProfiles(ids.toArray(new Long[] {}));
	}
	
	public void removeExcludedProfileId(long id) {
		excludedStorageProfiles.remove(id);
	}
	
	@JsonIgnore
	public boolean hasExcludedProfileIds() {
		return excludedStorageProfiles == null ? false : !excludedStorageProfiles.isEmpty();
	}
    
	@JsonIgnore
    public boolean isEmpty() {
    	// True when both lists are null or empty; for example, included [] and excluded null
    	// counts as empty.
    	return !hasIncludedProfileIds() && !hasExcludedProfileIds();
    }
    
}
