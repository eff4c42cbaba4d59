package com.seldevel.ecx.resource.association.profile;

import java.util.List;

/**
 * <p>Strategy for manoeuvring the included and excluded storage
 * profile ids of resources following a specific logic.
 *
 */
public interface ProfileAssociatorStrategy {

    /**
     * Associates the given collection of {@link ProfileAssociationResource
     * resources} to the given set of {@link ProfileIdSet profile IDs},
     * following some strategy logic set by a concrete implementation.
     *
     * @param resources The collection of resources for which their storage
     * profile associations should change.
     * @param desiredProfileIds The desired storage profile associations.
     * @param subType The profile subtype.
     */
    void associateAll(List<ProfileAssociationResource> resources, ProfileIdSet desiredProfileIds, String subType);

}
