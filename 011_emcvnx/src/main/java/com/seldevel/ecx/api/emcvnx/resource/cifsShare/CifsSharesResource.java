/*
 * A page of CIFS share resources whose element list is serialized under the JSON key cifsShares.
 */
package com.seldevel.ecx.api.emcvnx.resource.cifsShare;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXCifsShare;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { EMCVNXCifsShare.class, 
		DTOProviderBaseIgnoreMixin.class })
public class CifsSharesResource extends CollectionResource<CifsShareResource> {
	
	// Copies elements, links, page and total from a collection built by ResourceUtility, so this
	// class only changes the element key name.
	public CifsSharesResource(CollectionResource<CifsShareResource> resources) {
		this.setElements(resources.getElements());
		this.setLinks(resources.getLinks());
		this.setPage(resources.getPage());
		this.setTotal(resources.getTotal());
	}


	// Overridden only to rename the element list in the JSON output.
	@Override
	@JsonProperty("cifsShares")
	public List<CifsShareResource> getElements() {
		return super.getElements();
	}
	

}
