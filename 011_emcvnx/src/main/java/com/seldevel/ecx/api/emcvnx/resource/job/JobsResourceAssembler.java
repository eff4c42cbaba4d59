/*
 * Builds the job list response. toResource fetches every job for a client from the provider, and
 * buildJobsResource converts each non-null one through JobResourceAssembler. The result is wrapped
 * in a JobsResource carrying collection links for the emcvnxId. ResourceUtility produces the page
 * links and the collection from the converted list and the caller's query options.
 */
package com.seldevel.ecx.api.emcvnx.resource.job;

import com.seldevel.ecx.api.emcvnx.controller.EMCVNXController;
import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceAssembler;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Assembler implementation class providing method to assemble the jobs resource.
 *
 */
public class JobsResourceAssembler extends EMCVNXBaseResourceAssembler{
		
	@Autowired
	private EMCVNXUtils emcvnxUtils;

	@Autowired
	private JobResourceAssembler jobResourceAssembler;
	
	@Autowired
	private AuthorizationLib  authorizationLib;

	public JobsResource toResource(EMCVNXClient client,String emcvnxId,BaseQueryOptions queryOptions) {
		
		EMCVNXJob[] emcvnxJobs = emcvnxUtils.getImplEmcvnxProvider().getJobs(client);
	
		CollectionResource<JobResource> resources = buildJobsResource(client,emcvnxJobs,emcvnxId,queryOptions);
		
		JobsResource jobsResource = new JobsResource();		
		jobsResource.setJobs(resources);
		
		return jobsResource;
	   
	}
	
	/** 
	 * This method is used to build the job resource for the job list response. 
	 * Null jobs are skipped.
	 */
	private CollectionResource<JobResource> buildJobsResource(EMCVNXClient client, EMCVNXJob[] emcvnxJobs, String emcvnxId,BaseQueryOptions queryOptions) {
		
		CollectionResource<JobResource> resources = null;
		List<JobResource> jobResources = new ArrayList<JobResource>();
		
		// The loop walks the array directly, so a null array from the provider throws here. An
		// empty array gives an empty collection that still carries its self, up and create links.
		for (EMCVNXJob job : emcvnxJobs){
			
			if (job != null) {
				jobResources.add(jobResourceAssembler.toResource(job, emcvnxId));
			}
		}
		
		JobsResourceLinks links = new JobsResourceLinks(emcvnxId);
	
		links.buildLinks(emcvnxId);
		
		// The total passed for paging is the count after null jobs are dropped. For example, an
		// array of 5 entries with 1 null gives a total of 4.
		ResourceUtility.addPageLinksWithTotal(links, EMCVNXController.class, jobResources.size(), queryOptions);
		
		resources = ResourceUtility.buildCollectionResource(jobResources, links, queryOptions, EMCVNXController.class);
		
		return resources;
	}
	
}
