/*
 * Wraps a paged collection of volume resources as an application query result, copying the
 * collection's links, page and total onto itself and exposing its elements as "volumes".
 */
package com.seldevel.ecx.api.application.resource.volume;

import com.seldevel.ecx.api.application.query.ApplicationQueryResource;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;

import java.util.List;

/**
 * Application Volumes Resource
 * 
 * 
 */
public class ApplicationVolumesResource extends ApplicationQueryResource {
	/**
	 * Reads cRes straight away, so it must not be null, and keeps the same reference rather than a
	 * copy.
	 */
	public ApplicationVolumesResource(CollectionResource<ApplicationVolumeResource> cRes) {
		volumes = cRes;
		setLinks(cRes.getLinks());
		setPage(cRes.getPage());
		setTotal(cRes.getTotal());

	}

	/**
	 * Kept out of JSON output so only the element list appears, under "volumes".
	 */
	@JsonIgnore
	private CollectionResource<ApplicationVolumeResource> volumes;
	


	@JsonProperty("volumes")
	public List<ApplicationVolumeResource> getVolumes() {
		return volumes.getElements();
	}
}
