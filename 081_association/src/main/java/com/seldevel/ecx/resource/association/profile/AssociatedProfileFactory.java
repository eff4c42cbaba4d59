/*
 * Offers a fluent builder that sets an AssociatedProfile's fields one at a time; each builder()
 * call wraps a new profile, and build returns it without copying, so setters called after build
 * still change it.
 */
package com.seldevel.ecx.resource.association.profile;

import java.util.List;

public class AssociatedProfileFactory {

    public static AssociatedProfileBuilder builder() {
        return new AssociatedProfileBuilder();
    }

    /**
     * Not the same type as the top-level AssociatedProfileBuilder in this package despite the
     * shared simple name; where both are in scope, qualify it as
     * AssociatedProfileFactory.AssociatedProfileBuilder.
     */
    public static class AssociatedProfileBuilder {

        /**
         * Fields left unset keep the profile's defaults: empty ID lists, and null subtype,
         * resource type, UUID and primary key.
         */
        private final AssociatedProfile profile = new AssociatedProfile();

        private AssociatedProfileBuilder() {}

        public AssociatedProfileBuilder setMetadataPath(String metadataPath) {
            this.profile.setMetadataPath(metadataPath);
            return this;
        }

        public AssociatedProfileBuilder setName(String name) {
            this.profile.setName(name);
            return this;
        }

        public AssociatedProfileBuilder setPrimaryKey(String primaryKey) {
            this.profile.setPrimaryKey(primaryKey);
            return this;
        }

        public AssociatedProfileBuilder setSubType(String subType) {
            this.profile.setSubType(subType);
            return this;
        }

        public AssociatedProfileBuilder setResourceType(String resourceType) {
            this.profile.setResourceType(resourceType);
            return this;
        }

        public AssociatedProfileBuilder setIncludedProfileIds(List<Long> includedProfileIds) {
            this.profile.setIncludedProfileIds(includedProfileIds);
            return this;
        }

        public AssociatedProfileBuilder setExcludedProfileIds(List<Long> excludedProfileIds) {
            this.profile.setExcludedProfileIds(excludedProfileIds);
            return this;
        }

        public AssociatedProfile build() {
            return profile;
        }

    }

}
