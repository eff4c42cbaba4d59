/*
 * Builds an AssociatedProfile from a path, included and excluded IDs, subtype and resource type;
 * through from, the path, name and session come from an associable target and the rest from a
 * profile change. Each builder wraps a single profile made when it is constructed. build returns
 * that same instance, so a later with call still changes a profile already handed out.
 */
package com.seldevel.ecx.resource.association.profile;

import com.seldevel.ecx.resource.association.Associable;

import java.util.List;

public class AssociatedProfileBuilder {

    /**
     * The path is taken from the target, not the change, which supplies only the two ID lists, the
     * subtype and the resource type.
     */
    public static AssociatedProfileBuilder from(Associable associable, ProfilesAssociationService.ProfileChange update) {
        return with(associable.getMetadataPath(), update.getIncludedPolicyIds(), update.getExcludedPolicyIds(), update.getSubType(), update.getResourceType())
            .withName(associable.getName())
            .withSessionId(associable.getSessionId());
    }

    public static AssociatedProfileBuilder with(String metadataPath, List<Long> includedPolicies, List<Long> excludedPolicies, String subType, String resourceType) {
        return new AssociatedProfileBuilder(metadataPath, includedPolicies, excludedPolicies, subType, resourceType);
    }

    private final AssociatedProfile profile;

    private AssociatedProfileBuilder(AssociatedProfile node) {
        this.profile = node;
    }

    private AssociatedProfileBuilder(String metadataPath, List<Long> includedPolicies, List<Long> excludedPolicies, String subType, String resourceType) {
        this(new AssociatedProfile());
        profile.updateWith(metadataPath, includedPolicies, excludedPolicies, subType, resourceType);
    }

    public AssociatedProfileBuilder withName(String name) {
        profile.setName(name);
        return this;
    }

    public AssociatedProfileBuilder withSessionId(Long sessionId) {
        profile.setSessionId(sessionId);
        return this;
    }

    /**
     * @return The profile instance after the builder has applied all changes.
     */
    public AssociatedProfile build() {
        return profile;
    }

}
