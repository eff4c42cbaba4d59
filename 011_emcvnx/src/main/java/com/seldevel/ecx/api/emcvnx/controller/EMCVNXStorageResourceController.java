/*
 * Serves the REST endpoints that list, read, delete, create and modify storage resources on the
 * array named by the emcvnxId path segment. Every handler follows the same order: a permission
 * check on emcvnxRegistar, then fetching the EMCVNXClient from emcvnxSession, then either an
 * assembler call or a provider call through client.getEmcvnxProvider(). EMCVNXStorageResource
 * objects returned by the provider become StorageResource bodies through storageResourceAssembler.
 * The async variants get back only a job id, which jobResourceAssembler turns into a JobResource.
 * Create and modify each have two handlers on the same path and method, and the async query
 * parameter decides which one runs.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.job.JobResource;
import com.seldevel.ecx.api.emcvnx.resource.job.JobResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.storageresource.StorageResource;
import com.seldevel.ecx.api.emcvnx.resource.storageresource.StorageResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.storageresource.StoragesResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunGroupCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXLunGroupModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResource;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceDeleteParam;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.Map;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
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
public class EMCVNXStorageResourceController {

	@Autowired
	private EMCVNXSession emcvnxSession;
	
	@Autowired
	private EMCVNXRegistar emcvnxRegistar;
	
	@Autowired
	private StorageResourceAssembler storageResourceAssembler;
	
	/**
	 * Builds the whole list response as a String, which is sent as the body under the JSON content
	 * type; this is why getStorageResources returns HttpEntity<String> rather than a resource
	 * type.
	 */
	@Autowired
	private StoragesResourceAssembler stroagesResourceAssembler;
	
	/**
	 * Used only by the async handlers, to describe the job whose id the provider returns.
	 */
	@Autowired
	private JobResourceAssembler jobResourceAssembler;
	
	
	
	/**
	 * The filter, sort and embed parameters are each optional and may be null, while requestParams
	 * receives every query parameter, those three included. All four go into BaseQueryOptions for
	 * the assembler to apply.
	 */
	@RequestMapping(value = "/{emcvnxId}/storageresource", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<String> getStorageResources(
			@PathVariable String emcvnxId,
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort",   required=false) Sorters sorters,
			@RequestParam(value="embed",  required=false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
	) {
		
		// Read permission is enough for the two GET handlers; every handler that changes state
		// calls verifyAdminPermission instead.
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		
		String resource = stroagesResourceAssembler.toResource(client, emcvnxId, queryOptions);
		
		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}
	
	
	@RequestMapping(value = "/{emcvnxId}/storageresource/{storageId}", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<StorageResource> getStorageResource(
			@PathVariable String emcvnxId,
			@PathVariable String storageId
	) {
		
		emcvnxRegistar.verifyReadPermission(emcvnxId);
		
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// This form takes the client and the storage id and does its own lookup, with the
		// arguments in the order (client, storageId, emcvnxId). The two-argument form used after
		// create and modify only converts an object already in hand.
		StorageResource resource = storageResourceAssembler.toResource(client, storageId, emcvnxId);
		
		return new ResponseEntity<StorageResource>(resource, HttpStatus.OK);
	}
	
	
	/**
	 * Answers 204 with no body, so nothing from the provider's delete call is returned to the
	 * caller.
	 */
	@RequestMapping(value = "/{emcvnxId}/storageresource/{storageId}", method = RequestMethod.DELETE, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void deleteStorageResource(
			@PathVariable String emcvnxId,
			@PathVariable String storageId,
			@RequestParam(required = false) Map<String,Object> requestParams
	) {
		
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		
		EMCVNXStorageResourceDeleteParam param = new EMCVNXStorageResourceDeleteParam();
		
	    // "force=true" in the query also deletes the resource's snapshots
	    Object forceValueStr = requestParams.get("force");
	    // The value is compared with the exact string "true", so force=TRUE or force=1 leaves
	    // forceSnapDeletion unset. If the parameter is absent, get returns null and the flag also
	    // stays unset.
	    if (forceValueStr != null && forceValueStr.equals("true")) {
	    	param.setForceSnapDeletion(Boolean.TRUE);
	    }
	    
		
		client.getEmcvnxProvider().deleteStorageResource(client, storageId, param);
	}
	
	/**
	 * Handles POST with action=createLunGroup. When async is also present, Spring prefers
	 * createLunGroupAsync because that mapping has more parameter conditions, so only one of the
	 * two handles any request.
	 */
	@RequestMapping(value = "/{emcvnxId}/storageresource", method = RequestMethod.POST, params={"action=createLunGroup"}, produces = "application/json;charset=UTF-8")
	public HttpEntity<StorageResource> createLunGroup(
			@PathVariable String emcvnxId,
			@RequestBody @Valid EMCVNXLunGroupCreateParam param) {
		
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// The provider returns the created EMCVNXStorageResource, and it is converted directly
		// with no second lookup.
		EMCVNXStorageResource storage = client.getEmcvnxProvider().createLunGroup(client, param);
		StorageResource resource = storageResourceAssembler.toResource(storage, emcvnxId);
		
		return new ResponseEntity<StorageResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/{emcvnxId}/storageresource", method = RequestMethod.POST, params={"action=createLunGroup", "async"}, produces = "application/json;charset=UTF-8")
	public HttpEntity<JobResource> createLunGroupAsync(
			@PathVariable String emcvnxId,
			@RequestBody @Valid EMCVNXLunGroupCreateParam param) {
		
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// Only a job id comes back, so the response describes the job and not the LUN group.
		String jobId = client.getEmcvnxProvider().createLunGroupAsync(client, param);
		JobResource resource = jobResourceAssembler.toResource(client, jobId, emcvnxId);
		
		return new ResponseEntity<JobResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Uses the same pairing as create: action=modifyLunGroup on its own lands here, and adding
	 * async routes the request to modifyLunGroupAsync.
	 */
	@RequestMapping(value = "/{emcvnxId}/storageresource/{storageId}", method = RequestMethod.PUT, params={"action=modifyLunGroup"}, produces = "application/json;charset=UTF-8")
	public HttpEntity<StorageResource> modifyLunGroup(
			@PathVariable String emcvnxId,
			@PathVariable String storageId,
			@RequestBody @Valid EMCVNXLunGroupModifyParam param) {
		
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// The modified resource returned by the provider becomes the body, converted the same way
		// as after create.
		EMCVNXStorageResource storage = client.getEmcvnxProvider().modifyLunGroup(client, storageId, param);
		StorageResource resource = storageResourceAssembler.toResource(storage, emcvnxId);
		
		return new ResponseEntity<StorageResource>(resource, HttpStatus.OK);		
	}
	
	@RequestMapping(value = "/{emcvnxId}/storageresource/{storageId}", method = RequestMethod.PUT, params={"action=modifyLunGroup", "async"}, produces = "application/json;charset=UTF-8")
	public HttpEntity<JobResource> modifyLunGroupAsync(
			@PathVariable String emcvnxId,
			@PathVariable String storageId,
			@RequestBody @Valid EMCVNXLunGroupModifyParam param) {
		
		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// As with createLunGroupAsync, the body is the JobResource built from the returned job id,
		// not the modified resource.
		String jobId = client.getEmcvnxProvider().modifyLunGroupAsync(client, storageId, param);
		JobResource resource = jobResourceAssembler.toResource(client, jobId, emcvnxId);
		
		return new ResponseEntity<JobResource>(resource, HttpStatus.OK);
	}
}
