/*
 * Declares audit logging for applying a chosen set of storage profiles to one resource or to a
 * list of resources.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util;

import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.resource.AssociableResource;

import java.util.List;

public interface HypervisorResourceAssociationLogger {

    public void logApplyStorageProfileToResources(List<AssociableResource> resources, List<AssociableProfile> selectedStorageProfiles);

    public void logApplyStorageProfileToResource(AssociableResource resource, List<AssociableProfile> selectedStorageProfiles);
}
