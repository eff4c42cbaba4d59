package com.seldevel.ecx.api.purestorage.resource.pgroup;

import com.seldevel.ecx.api.purestorage.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupSnapshot;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

/**
 * Hold collection of Pure Storage Protection Group Snapshots.
 *
 */
@ECMixIn(classes = {PureProtectionGroupSnapshot.class, DTOProviderBaseIgnoreMixin.class})
public class ProtectionGroupSnapshotsResource extends CollectionResource<ProtectionGroupSnapshotResource> {

    /**
     * Constructor to extract fields from the given collection and initializes.
     *
     * @param vols base collection (holds elements and links)
     */
    public ProtectionGroupSnapshotsResource(CollectionResource<ProtectionGroupSnapshotResource> vols) {
        // Takes over elements, links, page and total from the collection ResourceUtility built, so
        // paging and total stay consistent with the element list.
        this.setElements(vols.getElements());
        this.setLinks(vols.getLinks());
        this.setPage(vols.getPage());
        this.setTotal(vols.getTotal());
    }

    // Overridden only to publish the element list under the JSON property "snapshots".
    @JsonProperty(value = "snapshots")
    @Override
    public List<ProtectionGroupSnapshotResource> getElements() {
        return super.getElements();
    }
}
