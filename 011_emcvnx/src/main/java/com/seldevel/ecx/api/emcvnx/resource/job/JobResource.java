package com.seldevel.ecx.api.emcvnx.resource.job;

import com.seldevel.ecx.api.emcvnx.resource.DTOProviderBaseIgnoreMixin;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceSupport;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.fasterxml.jackson.annotation.JsonUnwrapped;
import com.syncsort.dp.xsb.commons.annotations.ECDefaultVisibility;
import com.syncsort.dp.xsb.commons.annotations.ECMixIn;

/**
 * The implementation class defining methods for handling jobs resource representation.
 * This class provides all the functionality for generation resource representation and hypermedia links for resources.
 */
@ECDefaultVisibility
@ECMixIn(classes={EMCVNXJob.class,DTOProviderBaseIgnoreMixin.class})
public class JobResource extends EMCVNXBaseResourceSupport{

	// Constant type tag serialized with every job resource.
	private final String resourceType = "job";
	
	// The job's properties are written at the top level of this resource's JSON, not nested under
	// a "job" key.
	@JsonUnwrapped
	private EMCVNXJob job;	
	
	// Throws NullPointerException if setJob has not been called yet.
	public String getDescription(){
		return job.getDescription();
	}
	
	public EMCVNXJob getJob() {
		return job;
	}

	public void setJob(EMCVNXJob job) {
		this.job = job;
	}

	public String getResourceType() {
		return resourceType;
	}

}
