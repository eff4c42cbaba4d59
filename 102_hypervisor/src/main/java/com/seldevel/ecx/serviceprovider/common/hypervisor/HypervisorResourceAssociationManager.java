/*
 * Extends the generic resource association service with hypervisor operations: attaching storage
 * profiles and option values to resources, resolving the options in effect for one hypervisor
 * object, and removing every stored option for the given metadata paths. The map arguments are
 * keyed by strings that lead to LinkedMetadataPaths, and each association call also carries a job
 * class string.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor;

import com.seldevel.ecx.resource.association.option.collision.ResolvedOptions;
import com.seldevel.ecx.resource.association.profile.resource.AssociableProfile;
import com.seldevel.ecx.resource.association.resource.AssociableResource;
import com.seldevel.ecx.resource.association.service.ResourceAssociationService;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.syncsort.dp.xsb.commons.type.LinkedMetadataPaths;

import java.net.URL;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface HypervisorResourceAssociationManager extends ResourceAssociationService
{
    void associateStorageProfile(List<AssociableResource> resources,
                                 List<AssociableProfile> profileObjects,
                                 String jobClass,
                                 Map<String, Map<String, LinkedMetadataPaths>> lmpMap);

    void associateOptions(List<AssociableResource> associateResources,
                          Map<String, Object> optionsValuesMap,
                          Map<String, Map<String, LinkedMetadataPaths>> lmpMap,
                          String jobClass,
                          URL redirectUrl);

    /**
     * The two resolveOptions overloads differ only in the redirect URL, which the shorter form
     * leaves out.
     */
    ResolvedOptions resolveOptions(HypervisorObjectDTO dto,
                                   Map<String, LinkedMetadataPaths> pathPermissions,
                                   URL redirectUrl);

    ResolvedOptions resolveOptions(HypervisorObjectDTO dto, Map<String, LinkedMetadataPaths> pathPermissions);

    void removeAllOptionsByMetadataPaths(Collection<String> metadataPaths);
}
