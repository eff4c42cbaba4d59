package com.seldevel.ecx.api.application.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

/**
 * CollectionResource for ApplicationDatabaseResource instances.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ApplicationDatabasesResource extends	CollectionResource<ApplicationDatabaseResource> {

	/**
	 * Convenience constructor for instantiating an ApplicationDatabasesResource from a CollectionResource<ApplicationDatabaseResource>
	 * 
	 * @param cRes the resource that will be used to instantiate an ApplicationDatabasesResource;
	 */
	public ApplicationDatabasesResource(CollectionResource<ApplicationDatabaseResource> cRes) {
		// Copies elements, links, page and total from cRes, so cRes must not be null.
		super();
		setElements(cRes.getElements());
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());
	}
	
	/**
	 * Serializes the element list under the JSON name "databases".
	 */
	@Override
	@JsonProperty("databases")
	public List<ApplicationDatabaseResource> getElements() {
		return super.getElements();
	}
		
}
