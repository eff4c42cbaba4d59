/*
 * Serves the REST endpoints for storage resource replications on the array named by emcvnxId:
 * listing, reading, creating, modifying and deleting them, plus the pause, resume, sync, failover
 * and failback actions. Every handler first checks permission through emcvnxRegistar, using read
 * for the two GETs and admin for the rest. It then gets the EMCVNXClient from emcvnxSession and
 * works through client.getEmcvnxProvider() or an assembler. Handlers that return one replication
 * convert it with storageResourceReplicationResourceAssembler, the list goes through
 * storageResourceReplicationsResourceAssembler, and the other handlers answer 204 with no body.
 * Several handlers share one path and HTTP method and are told apart only by the action or isSync
 * query parameter.
 */
package com.seldevel.ecx.api.emcvnx.controller;

import com.seldevel.ecx.api.emcvnx.domain.EMCVNXRegistar;
import com.seldevel.ecx.api.emcvnx.domain.EMCVNXSession;
import com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication.StorageResourceReplicationResource;
import com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication.StorageResourceReplicationResourceAssembler;
import com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication.StorageResourceReplicationsResource;
import com.seldevel.ecx.api.emcvnx.resource.storageresourcereplication.StorageResourceReplicationsResourceAssembler;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplication;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationCreateParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationFailoverbackParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationModifyParam;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXStorageResourceReplicationResumeParam;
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
public class EMCVNXStorageResourceReplicationController {

	@Autowired
	private EMCVNXSession emcvnxSession;

	@Autowired
	private EMCVNXRegistar emcvnxRegistar;

	/**
	 * Builds the list body from the client, the array id and the query options.
	 */
	@Autowired
	private StorageResourceReplicationsResourceAssembler storageResourceReplicationsResourceAssembler;

	/**
	 * Called in two forms. Given a client and an id, it looks the replication up itself. Given an
	 * EMCVNXStorageResourceReplication, it only converts what create or modify returned.
	 */
	@Autowired
	private StorageResourceReplicationResourceAssembler storageResourceReplicationResourceAssembler;



	/**
	 * Takes the same optional filter, sort and embed parameters as the storage resource list.
	 * requestParams holds all query parameters, and all four go into BaseQueryOptions.
	 */
	@RequestMapping(value = "/{emcvnxId}/storageresourcereplication", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<StorageResourceReplicationsResource> getStorageResourceReplications(
			@PathVariable String emcvnxId,
			@RequestParam(value="filter", required=false) Filters filters, 
			@RequestParam(value="sort",   required=false) Sorters sorters,
			@RequestParam(value="embed",  required=false) Embed embed,
			@RequestParam(required = false) Map<String,Object> requestParams
	) {

		emcvnxRegistar.verifyReadPermission(emcvnxId);

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		// This assembler returns a typed resource that Spring serializes, unlike the storage
		// resource list, which is built as a String.
		StorageResourceReplicationsResource resource = storageResourceReplicationsResourceAssembler.toResource(client, emcvnxId, queryOptions);

		return new ResponseEntity<StorageResourceReplicationsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Has no action parameter, so it handles any POST on the collection path. The replication the
	 * provider creates is converted directly and returned with 200.
	 */
	@RequestMapping(value = "/{emcvnxId}/storageresourcereplication", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
	public HttpEntity<StorageResourceReplicationResource> createStorageResourceReplication(
			@PathVariable String emcvnxId, 
			@RequestBody @Valid EMCVNXStorageResourceReplicationCreateParam param) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		EMCVNXStorageResourceReplication replication = client.getEmcvnxProvider().createStorageResourceReplication(client, param);
		StorageResourceReplicationResource resource = storageResourceReplicationResourceAssembler.toResource(replication, emcvnxId);

		return new ResponseEntity<StorageResourceReplicationResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(value = "/{emcvnxId}/storageresourcereplication/{storageresourcereplicationId}", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<StorageResourceReplicationResource> getStorageResourceReplication(@PathVariable String emcvnxId,
			@PathVariable String storageresourcereplicationId) {

		emcvnxRegistar.verifyReadPermission(emcvnxId);

		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		// Read permission only; the assembler fetches the replication by id through the client.
		StorageResourceReplicationResource resource = storageResourceReplicationResourceAssembler.toResource(client, storageresourcereplicationId, emcvnxId);

		return new ResponseEntity<StorageResourceReplicationResource>(resource, HttpStatus.OK);
	}



	/**
	 * Handles PUT on a replication unless isSync=false is present. The three-argument modify
	 * returns the updated replication, which becomes the body.
	 */
	@RequestMapping(value = "/{emcvnxId}/storageresourcereplication/{storageresourcereplicationId}", method = RequestMethod.PUT, produces = "application/json;charset=UTF-8")
	public HttpEntity<StorageResourceReplicationResource> editStorageResourceReplication(
			@PathVariable String emcvnxId,
			@PathVariable String storageresourcereplicationId, 
			@RequestBody @Valid EMCVNXStorageResourceReplicationModifyParam param) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		EMCVNXStorageResourceReplication replication = client.getEmcvnxProvider().modifyStorageResourceReplication(client, storageresourcereplicationId, param);
		StorageResourceReplicationResource resource = storageResourceReplicationResourceAssembler.toResource(replication, emcvnxId);

		return new ResponseEntity<StorageResourceReplicationResource>(resource, HttpStatus.OK);
	}


	/**
	 * With isSync=false, Spring picks this handler over editStorageResourceReplication because it
	 * carries an extra parameter condition. Any other isSync value, or none, goes to
	 * editStorageResourceReplication.
	 */
	@RequestMapping(value = "/{emcvnxId}/storageresourcereplication/{storageresourcereplicationId}", method = RequestMethod.PUT, params = { "isSync=false" }, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void editStorageResourceReplicationSync(
			@PathVariable String emcvnxId,
			@PathVariable String storageresourcereplicationId, 
			@RequestBody @Valid EMCVNXStorageResourceReplicationModifyParam param) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		// The four-argument modify is called with false, and any result it returns is discarded,
		// since the handler answers 204 with no body.
		client.getEmcvnxProvider().modifyStorageResourceReplication(client, storageresourcereplicationId, param, false);
	}

	/**
	 * Takes only the two path ids, with no body or query options, and answers 204.
	 */
	@RequestMapping(value = "/{emcvnxId}/storageresourcereplication/{storageresourcereplicationId}", method = RequestMethod.DELETE, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void deleteStorageResourceReplication(
			@PathVariable String emcvnxId,
			@PathVariable String storageresourcereplicationId) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		client.getEmcvnxProvider().deleteStorageResourceReplication(client, storageresourcereplicationId);
	}

	/**
	 * The POST actions on one replication share this path and are split by the action query
	 * parameter. Pause and sync take no body, while resume requires one.
	 */
	@RequestMapping(value = "/{emcvnxId}/storageresourcereplication/{storageresourcereplicationId}", method = RequestMethod.POST, params = { "action=pause" }, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void pauseStorageResourceReplication(
			@PathVariable String emcvnxId,
			@PathVariable String storageresourcereplicationId) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);
		client.getEmcvnxProvider().pauseStorageResourceReplication(client, storageresourcereplicationId);
	}

	@RequestMapping(value = "/{emcvnxId}/storageresourcereplication/{storageresourcereplicationId}", method = RequestMethod.POST, params = { "action=resume" }, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void resumeStorageResourceReplication(
			@PathVariable String emcvnxId,
			@PathVariable String storageresourcereplicationId, 
			@RequestBody @Valid EMCVNXStorageResourceReplicationResumeParam param) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		client.getEmcvnxProvider().resumeStorageResourceReplication(client, storageresourcereplicationId, param);
	}

	@RequestMapping(value = "/{emcvnxId}/storageresourcereplication/{storageresourcereplicationId}", method = RequestMethod.POST, params = { "action=sync" }, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void syncStorageResourceReplication(
			@PathVariable String emcvnxId,
			@PathVariable String storageresourcereplicationId) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		client.getEmcvnxProvider().syncStorageResourceReplication(client, storageresourcereplicationId);
	}
	
	@RequestMapping(value = "/{emcvnxId}/storageresourcereplication/{storageresourcereplicationId}", method = RequestMethod.POST, params = { "action=failover" }, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void failoverStorageResourceReplication(
			@PathVariable String emcvnxId,
			@PathVariable String storageresourcereplicationId,
			@RequestBody(required = false) @Valid EMCVNXStorageResourceReplicationFailoverbackParam sync) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		client.getEmcvnxProvider().failoverStorageResourceReplication(client, storageresourcereplicationId, sync);
	}
	
	/**
	 * Uses the same optional body type as failover, named forceFullCopy here. When the request has
	 * no body it is null and is passed on unchanged.
	 */
	@RequestMapping(value = "/{emcvnxId}/storageresourcereplication/{storageresourcereplicationId}", method = RequestMethod.POST, params = { "action=failback" }, produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public @ResponseBody void failbackStorageResourceReplication(
			@PathVariable String emcvnxId,
			@PathVariable String storageresourcereplicationId,
			@RequestBody(required = false) @Valid EMCVNXStorageResourceReplicationFailoverbackParam forceFullCopy) {

		emcvnxRegistar.verifyAdminPermission(emcvnxId);
		EMCVNXClient client = emcvnxSession.getEMCVNXClient(emcvnxId);

		client.getEmcvnxProvider().failbackStorageResourceReplication(client, storageresourcereplicationId, forceFullCopy);
	}
}
