/*
 * Re-wraps an already built collection of volume resources as this typed subclass. Elements,
 * links, page and total are copied from the given collection, so it must be fully built first. The
 * class is then serialized with the collection, naming, volume and ignore mix-ins it declares.
 */
package com.seldevel.ecx.api.applicationserver.resource.volume;

import com.seldevel.ecx.api.applicationserver.type.ApplicationServerVolumeInfo;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = {CollectionResource.class, ApplicationVolumesResourceNameMixIn.class, ApplicationServerVolumeInfo.class, DTOProviderBaseIgnoreMixin.class})
public class ApplicationVolumesResource extends CollectionResource<ApplicationVolumeResource> {
    public ApplicationVolumesResource(CollectionResource<ApplicationVolumeResource> volumes) {
        setElements (volumes.getElements ());
        setLinks (volumes.getLinks ());
        setPage (volumes.getPage ());
        setTotal (volumes.getTotal ());
    }
}
