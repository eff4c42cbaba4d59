/*
 * Turns provider jobs into JobResource objects. One entry point fetches a job by id through the
 * provider and fails if it is absent. The other wraps a job already loaded, fills in its site
 * fields, and attaches a JobResourceLinks set built from the emcvnxId and the job's primary key.
 */
package com.seldevel.ecx.api.emcvnx.resource.job;

import com.seldevel.ecx.api.emcvnx.resource.EMCVNXBaseResourceAssembler;
import com.seldevel.ecx.api.emcvnx.util.EMCVNXUtils;
import com.seldevel.ecx.emcvnxprovider.exception.EMCVNXJobNotFoundException;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.syncsort.dp.xsb.service.commons.security.AuthorizationLib;

import org.springframework.beans.factory.annotation.Autowired;

public class JobResourceAssembler extends EMCVNXBaseResourceAssembler{

	@Autowired
	private EMCVNXUtils emcvnxUtils;
	
	@Autowired
	private AuthorizationLib authorizationLib;

	public JobResource toResource(EMCVNXClient client,String jobId,String emcvnxId) {		
		EMCVNXJob emcvnxJob = emcvnxUtils.getImplEmcvnxProvider().getJob(client, jobId);
		// A missing job raises EMCVNXJobNotFoundException, so callers never receive a null
		// resource.
		if(emcvnxJob == null){
			throw new EMCVNXJobNotFoundException(jobId);
		}
		return toResource(emcvnxJob, emcvnxId);
	}
	/**
	 * Create a JobResource with {@link JobResourceLinks} as links.
	 */
	public JobResource toResource(EMCVNXJob emcvnxJob,String emcvnxId) {
		JobResource jobResource = new JobResource();

		jobResource.setEmcvnxId(emcvnxId);		
		// Site info has to be set before the links are built, because buildLinks reads the site
		// name back from the resource.
		setSiteInfo(emcvnxId, jobResource, emcvnxJob);
		jobResource.setJob(emcvnxJob);

		JobResourceLinks links = new JobResourceLinks(emcvnxId);
		links.buildLinks(emcvnxId, emcvnxJob.getPrimaryKey(), jobResource.getJob().getSiteId(),jobResource.getSiteName());
		jobResource.setLinks(links);
		return jobResource;
	}
	
}
