/*
 * Re-wraps a generic collection of disk resources as this disk-specific type, so the mix-ins on
 * the class shape its JSON. The constructor copies elements, links, page and total from the source
 * collection.
 */
package com.seldevel.ecx.api.applicationserver.resource.disk;

import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

@ECDefaultVisibility
@ECMixIn(classes = { CollectionResource.class, ApplicationDisksResourceNameMixIn.class, ApplicationServerDiskInfo.class, DTOProviderBaseIgnoreMixin.class })
public class ApplicationDisksResource extends CollectionResource<ApplicationDiskResource> {
	
	public ApplicationDisksResource(CollectionResource<ApplicationDiskResource> disks) {
		super();
		this.setElements(disks.getElements());
		this.setLinks(disks.getLinks());
		this.setPage(disks.getPage());
		this.setTotal(disks.getTotal());
	}
}
