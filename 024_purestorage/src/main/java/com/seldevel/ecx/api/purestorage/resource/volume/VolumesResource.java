/*
 * JSON wrapper for a page of volume resources. It copies the elements, links, page and total from
 * a built collection and renames the element list to "volumes".
 */
package com.seldevel.ecx.api.purestorage.resource.volume;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureVolume;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes={PureVolume.class, DTOProviderBaseIgnoreMixin.class})
public class VolumesResource extends CollectionResource<VolumeResource> {

    // This copies the four collection fields, so it should be given a collection that has already
    // been filled in.
    public VolumesResource(CollectionResource<VolumeResource> vols) {
        setElements(vols.getElements());
        setLinks(vols.getLinks());
        setPage(vols.getPage());
        setTotal(vols.getTotal());
    }

    // This overrides the getter only to rename the JSON property from the base name to "volumes".
    @Override
    @JsonProperty("volumes")
    public List<VolumeResource> getElements() {
        return super.getElements();
    }

}
