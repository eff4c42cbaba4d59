/*
 * Wraps a collection of log backup result resources so that they serialize under a "results" key.
 * Page, total and links are kept from the source, and null fields are left out.
 */
package com.seldevel.ecx.api.application.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

@JsonInclude(Include.NON_NULL)
public class ApplicationLogBackupResultResources extends CollectionResource<ApplicationLogBackupResultResource>{

	/**
	 * Copies elements, links, page and total from the given collection, so this wrapper shares
	 * those values with the source.
	 */
	public ApplicationLogBackupResultResources(CollectionResource<ApplicationLogBackupResultResource> logBackupResultResources){
		super();
		setElements(logBackupResultResources.getElements());
		setLinks(logBackupResultResources.getLinks());
		setPage(logBackupResultResources.getPage());
		setTotal(logBackupResultResources.getTotal());
		
	}
	
	/**
	 * Renames the element list to "results" in JSON without changing its content.
	 */
	@Override
    @JsonProperty("results")
    public List<ApplicationLogBackupResultResource> getElements() {
        return super.getElements();
    }

}
