/*
 * Wraps a built collection of database group resources so the list is serialized under the key
 * "databasegroups". It uses the same mix-in setup as DatabaseGroupResource.
 */
package com.seldevel.ecx.api.application.resource.dbgroup;

import com.seldevel.ecx.api.application.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseGroupInfo;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

import java.util.List;

@ECDefaultVisibility
@ECMixIn(classes = { DatabaseGroupInfo.class,
        DTOProviderBaseIgnoreMixin.class, DatabaseGroupInfo.DbGroupListener.class,
        DTOProviderBaseIgnoreMixin.class})
public class DatabaseGroupsResource extends CollectionResource<DatabaseGroupResource> {

	// Takes over elements, links, page and total from the given collection, which must not be
	// null.
	public DatabaseGroupsResource(final CollectionResource<DatabaseGroupResource> resource) {
		super();
		this.setElements(resource.getElements());
		this.setLinks(resource.getLinks());
		this.setPage(resource.getPage());
		this.setTotal(resource.getTotal());
	}

	// Overrides only to rename the JSON property; the list returned is the one held by the
	// superclass.
	@Override
    @JsonProperty("databasegroups")
	public List<DatabaseGroupResource> getElements() {
		return super.getElements();
	}

}
