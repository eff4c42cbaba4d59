/*
 * Wraps the paged collection of portal resources. @JsonUnwrapped lifts the collection's fields to
 * the top level. The mix-in list pairs the collection with the mix-in that renames its elements to
 * iscsiPortals, and pairs the portal type with the base ignore mix-in.
 */
package com.seldevel.ecx.api.emcvnx.resource.iscsi;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXIscsiPortal;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/* populate iscsi portal details */
@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, IscsiPortalsResourceNameMixin.class, EMCVNXIscsiPortal.class, DTOProviderBaseIgnoreMixin.class })
public class IscsiPortalsResource {

	@JsonUnwrapped
	private CollectionResource<IscsiPortalResource> iscsiPortals;

	public CollectionResource<IscsiPortalResource> getIscsiPortals() {
		return iscsiPortals;
	}

	public void setIscsiPortals(CollectionResource<IscsiPortalResource> iscsiPortals) {
		this.iscsiPortals = iscsiPortals;
	}

}
