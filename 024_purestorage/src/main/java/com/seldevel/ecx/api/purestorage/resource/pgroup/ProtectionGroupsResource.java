package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroup;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

/**
 * Hold collection of Pure Storage Protection Groups.
 *
 */
@ECDefaultVisibility
@ECMixIn(classes = {PureProtectionGroup.class, DTOProviderBaseIgnoreMixin.class})
public class ProtectionGroupsResource extends CollectionResource<ProtectionGroupResource> {

    /**
     * Constructor to extract fields from the given collection and initializes.
     *
     * @param vols base collection (holds elements and links)
     */
    public ProtectionGroupsResource(CollectionResource<ProtectionGroupResource> vols) {
        // Takes over elements, links, page and total from the collection ResourceUtility built, so
        // paging and total match the element list.
        this.setElements(vols.getElements());
        this.setLinks(vols.getLinks());
        this.setPage(vols.getPage());
        this.setTotal(vols.getTotal());
    }

    // Overridden only to publish the element list under the JSON property "protectiongroups".
    @JsonProperty(value = "protectiongroups")
    @Override
    public List<ProtectionGroupResource> getElements() {
        return super.getElements();
    }
}
