/*
 * Wraps a paged collection of NFS share resources so that the list serialises under the JSON key
 * "nfsShares".
 */
package com.seldevel.ecx.api.emcvnx.resource.nfsShare;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXHost;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXNfsShare;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { EMCVNXNfsShare.class, DTOProviderBaseIgnoreMixin.class, EMCVNXHost.class, DTOProviderBaseIgnoreMixin.class })
public class NfsSharesResource extends CollectionResource<NfsShareResource> {
	
	// Copies the elements, links, page and total from an already assembled collection; the source
	// object itself is not stored.
	public NfsSharesResource(CollectionResource<NfsShareResource> resources) {
		this.setElements(resources.getElements());
		this.setLinks(resources.getLinks());
		this.setPage(resources.getPage());
		this.setTotal(resources.getTotal());
	}
	
	// Overridden only to attach the property name; the list comes unchanged from the superclass.
	@Override
	@JsonProperty("nfsShares")
	public List<NfsShareResource> getElements() {
		return super.getElements();
	}

}
