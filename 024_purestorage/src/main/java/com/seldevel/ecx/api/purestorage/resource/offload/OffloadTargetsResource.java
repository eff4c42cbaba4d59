/*
 * Wraps a paged collection of offload target resources so that the list serializes under the JSON
 * key offloads instead of the inherited element name.
 */
package com.seldevel.ecx.api.purestorage.resource.offload;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureOffloadTarget;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { PureOffloadTarget.class, DTOProviderBaseIgnoreMixin.class })
public class OffloadTargetsResource extends CollectionResource<OffloadTargetResource> {

    // Copies elements, links, page and total from the collection passed in, so that collection
    // must be fully built before this constructor is called.
    public OffloadTargetsResource( CollectionResource<OffloadTargetResource> offloads ) {
        setElements( offloads.getElements() );
        setLinks( offloads.getLinks() );
        setPage( offloads.getPage() );
        setTotal( offloads.getTotal() );
    }

    // Overridden only to attach the offloads JSON name; the list itself comes unchanged from the
    // superclass.
    @Override
    @JsonProperty( "offloads" )
    public List<OffloadTargetResource> getElements() {
        return super.getElements();
    }
}
