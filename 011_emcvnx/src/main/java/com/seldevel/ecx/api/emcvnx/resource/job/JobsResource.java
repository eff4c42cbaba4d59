/*
 * Holds the job collection returned by JobsResourceAssembler. Its ECMixIn list brings in
 * JobsResourceNameMixin, so the collection's elements are written under the name jobs.
 */
package com.seldevel.ecx.api.emcvnx.resource.job;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * Defines the REST resource representation of vnx jobs list.
 *
 */
@ECDefaultVisibility
@ECMixIn(classes={CollectionResource.class, JobsResourceNameMixin.class,EMCVNXJob.class,DTOProviderBaseTypeIgnoreMixin.class})
public class JobsResource {
	
	// JsonUnwrapped lifts the collection's properties up to this object's top level in the JSON
	// instead of nesting them under the field name.
	@JsonUnwrapped
	private CollectionResource<JobResource> jobs;		
	
	public CollectionResource<JobResource> getJobs() {
		return jobs;
	}

	public void setJobs(CollectionResource<JobResource> jobs) {
		this.jobs = jobs;
	}
	
}
