package com.seldevel.ecx.api.ibmsvc.resource;

import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * The servers found in the catalog. The collection's fields are written directly on this object,
 * its element list named "ibmsvcs".
 */
@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, IBMSVCsResourceNameMixin.class })
public class IBMSVCsResource extends BaseResourceSupport {

	@JsonUnwrapped
	private CollectionResource<IBMSVCResource> ibmsvcs;

	public CollectionResource<IBMSVCResource> getIbmsvcs() {
		return ibmsvcs;
	}

	public void setIbmsvcs(CollectionResource<IBMSVCResource> ibmsvcs) {
		this.ibmsvcs = ibmsvcs;
	}
}
