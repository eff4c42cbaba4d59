/*
 * Read-side view of one stored association: the resource, the included and excluded storage
 * profiles with their names, and the subtype. The service builds it from a stored DTO. The
 * @JsonIgnore helpers give the included ids as plain numbers without adding them to the JSON
 * output.
 */
package com.seldevel.ecx.resource.association.profile.service;

import com.seldevel.ecx.resource.association.service.Association;
import com.seldevel.ecx.resource.association.service.AssociationResource;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public class ProfilesAssociation implements Association {

    private AssociationResource resource;
    private Profiles profiles;
    private String subType;

    @Override
    public AssociationResource getResource() {
        return resource;
    }

    public void setResource(AssociationResource resource) {
        this.resource = resource;
    }

    public Profiles getProfiles() {
        return profiles;
    }

    public void setProfiles(Profiles profiles) {
        this.profiles = profiles;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    /**
     * Returns a new empty list when no profiles are set, so callers can iterate without a null
     * check.
     */
    @JsonIgnore
    public List<Long> getIncludedProfileIds() {
        if (profiles == null) {
            return new ArrayList<>();
        }
        return profiles.getIncludedProfileIds();
    }

    /**
     * Holds two lists, included and excluded; either may be null when it was never set.
     */
    public static class Profiles {
        private List<Profile> included;
        private List<Profile> excluded;

        public List<Profile> getIncluded() {
            return included;
        }

        public void setIncluded(List<Profile> included) {
            this.included = included;
        }

        public List<Profile> getExcluded() {
            return excluded;
        }

        public void setExcluded(List<Profile> excluded) {
            this.excluded = excluded;
        }

        /**
         * Maps each included profile to its id, for example profiles with ids 3 and 9 give [3, 9];
         * a null list gives an empty one.
         */
        @JsonIgnore
        public List<Long> getIncludedProfileIds() {
            if (included == null) {
                return new ArrayList<>();
            }
            return included.stream().map(Profile::getId).collect(Collectors.toList());
        }
    }

    public static class Profile {
        /**
         * Primitive long, so a profile whose id was never set reports 0.
         */
        private long id;
        private String name;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
