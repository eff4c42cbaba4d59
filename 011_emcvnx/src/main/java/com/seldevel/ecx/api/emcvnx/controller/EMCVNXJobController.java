/*
 * Serves REST endpoints to list, read, create, delete and cancel jobs on one storage array named
 * by emcvnxId. Reads need read permission and changes need admin permission, checked through the
 * registrar before anything else. Every handler then resolves the array's EMCVNXClient from the
 * session. Reads and creation use the job assemblers to build the response, while delete and
 * cancel call the provider directly and reply 204 with no body.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.job.JobResource;
import com.seldevel.ecx.api.emcvnx.resource.job.JobResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.job.JobsResource;
import com.seldevel.ecx.api.emcvnx.resource.job.JobsResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJob;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXJobCreateParam;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class EMCVNXJobController {
	/**
	 * Source of the per-array client; every handler here fetches it, including those that go
	 * through the assemblers.
	 */
	@Autowired
	private EMCVNXSession emcvnxSession;
	
	@Autowired
	private EMCVNXRegistar emcvnxRegistar;
	
	@Autowired
	private JobResourceAssembler jobResourceAssembler;
	
	@Autowired
	private JobsResourceAssembler jobsResourceAssembler;
	/*
	 *  API to get list of jobs
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/job", produces = "application/json;charset=UTF-8" )
	public ResponseEntity<JobsResource> getJobs(@PathVariable String emcvnxId, @RequestParam(value = "filter", required = false) Filters filters,
			                                                               @RequestParam(value = "sort", required = false) Sorters sorters,
			                                                               @RequestParam(value = "embed", required = false) Embed embed,
			                                                               @RequestParam(required = false) Map<String, Object> requestParams) {
		
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		
		// The unnamed Map collects every request parameter, filter, sort and embed included,
		// alongside their parsed forms.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters, sorters, embed);
		JobsResource  resource;
		
		EMCVNXClient emcvnxClient  = emcvnxSession.getEMCVNXClient(emcvnxId);
		// The list assembler receives the resolved client along with the id and the query options.
		resource = jobsResourceAssembler.toResource(emcvnxClient, emcvnxId, queryOptions);
		
		return new ResponseEntity<JobsResource>(resource, HttpStatus.OK);
	}
	
	/*
	 *  API to retrieve a job by jobId
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{emcvnxId}/job/{jobId}", produces = "application/json;charset=UTF-8")
	public ResponseEntity<JobResource> getJob(@PathVariable String emcvnxId, @PathVariable String jobId) {
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		
		EMCVNXClient emcvnxClient  = emcvnxSession.getEMCVNXClient(emcvnxId);
		// Arguments go in the order client, jobId, emcvnxId, which differs from the overload used
		// in createJob that takes a job object and the id.
		JobResource resource = jobResourceAssembler.toResource(emcvnxClient, jobId, emcvnxId);	
		return new ResponseEntity<JobResource>(resource, HttpStatus.OK);	
	}
	
	/*
	 *  API create a job
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/job", produces = "application/json;charset=UTF-8")
	public ResponseEntity<JobResource> createJob(@PathVariable String emcvnxId, 
			                                               @RequestBody(required = true) EMCVNXJobCreateParam requestParams) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		
		EMCVNXClient emcvnxClient  = emcvnxSession.getEMCVNXClient(emcvnxId);
		// The provider creates the job first, and the returned EMCVNXJob is then wrapped by the
		// assembler overload that takes the job object and the id.
		EMCVNXJob job = emcvnxClient.getEmcvnxProvider().createJob(emcvnxClient, requestParams);
		JobResource resource = jobResourceAssembler.toResource(job, emcvnxId);
		// Answers 201 Created with the resource built from the new job.
		return new ResponseEntity<JobResource>(resource, HttpStatus.CREATED);
	}
	
	/*
	 *  API delete a job
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{emcvnxId}/job/{jobId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteJob(@PathVariable String emcvnxId, @PathVariable String jobId) {
		emcvnxRegistar.verifyAdminPermission(emcvnxId);

		EMCVNXClient emcvnxClient  = emcvnxSession.getEMCVNXClient(emcvnxId);
		// Deletion goes straight to the provider; on normal return the @ResponseStatus annotation
		// yields 204 with no body.
		emcvnxClient.getEmcvnxProvider().deleteJob(emcvnxClient, jobId);
	}
	
	/*
	 *  API cancel a job
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{emcvnxId}/job/{jobId}", params = "action=cancel", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void cancelJob(@PathVariable String emcvnxId, @PathVariable String jobId) {
		// Reached only by a POST carrying action=cancel, and cancelling is a separate provider
		// call from deletion.
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient emcvnxClient  = emcvnxSession.getEMCVNXClient(emcvnxId);
		emcvnxClient.getEmcvnxProvider().cancelJob(emcvnxClient,jobId);
	}

}
