/*
 * Wraps the paged collection of snapshot resources so that the list serializes under the JSON key
 * "snapshots". The constructor takes over the elements, links, page and total of the collection
 * built by ResourceUtility.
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
@ECMixIn(classes = {PureVolume.class, DTOProviderBaseIgnoreMixin.class})
public class SnapshotsResource extends CollectionResource<SnapshotResource> {

	
	public SnapshotsResource(CollectionResource<SnapshotResource> vols) {
		this.setElements(vols.getElements());
		this.setLinks(vols.getLinks());
		this.setPage(vols.getPage());
		this.setTotal( vols.getTotal() );
	}
	
	// The override only renames the JSON property to "snapshots". It returns the base class's
	// list.
	@Override
	@JsonProperty("snapshots")
	public List<SnapshotResource> getElements() {
		return super.getElements();
	}
}
