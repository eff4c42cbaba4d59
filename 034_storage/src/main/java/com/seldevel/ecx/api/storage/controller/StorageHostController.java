package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.exception.StorageHostDoesNotExistException;
import com.seldevel.ecx.api.storage.resource.host.StorageHostResource;
import com.seldevel.ecx.api.storage.resource.host.StorageHostResourceAssembler;
import com.seldevel.ecx.api.storage.resource.host.StorageHostsResource;
import com.seldevel.ecx.api.storage.resource.host.StorageHostsResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.StorageHost;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageHostNotFoundException;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.ExposesResourceFor;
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

/**
 * Controller for the StorageHost REST endpoints.
 *
 */
@Controller
@ExposesResourceFor(StorageHost.class)
@RequestMapping(value={"/{storageId}/server/{serverId}/host"},
                produces={"application/json;charset=UTF-8"})
public class StorageHostController extends StorageControllerBase {
	
	// Builds the single-host resource returned by create, update and get.
	@Autowired
	private StorageHostResourceAssembler     storageHostResourceAssembler;
	// Builds the host list resource, which also applies the query options.
	@Autowired
	private StorageHostsResourceAssembler	 storageHostsResourceAssembler;

	
	/**
	 * Endpoint for creating a StorageHost.
	 *
	 * @param storageId The Id of the StorageResource
	 * @param serverId The Id of the StorageServerResource used by the Host
	 * @param requestParams Map of other parameters for the query
	 * @param createParams Parameters of the new Host
	 * @return HttpEntity containing the created StorageHost
	 */
	@RequestMapping(
			method=RequestMethod.POST
			)
	public HttpEntity<StorageHostResource> createHost(@PathVariable String storageId,
	                                                  @PathVariable String serverId,
	                                                  @RequestParam(required=false) Map<String,Object> requestParams,
	                                                  @RequestBody Map<String,Object> createParams){

		// Any failure in resolving the storage or server propagates unchanged to the exception
		// handler.
		StorageServer storageServer = this.getStorageSession().getStorageServer(storageId, serverId);
		

		// The request body map is handed to the server unchanged. Its keys are not checked here.
		StorageHost storageHost = storageServer.createHost(createParams);
		
		// Links are built from the serverId in the path, not from the created host.
		StorageHostResource resource = storageHostResourceAssembler.toResource(serverId, storageHost);
		
		return new ResponseEntity<StorageHostResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Endpoint for updating a StorageHost.
	 *
	 * @param storageId The Id of the StorageResource
	 * @param serverId The Id of the StorageServerResource used by the Host
	 * @param hostId The Id of the StorageHostResource
	 * @param requestParams Map of other parameters for the query
	 * @param updateParams Parameters to update on the Host
	 * @return HttpEntity containing the updated StorageHost
	 */
	@RequestMapping(
			method=RequestMethod.PUT,
			value={"/{hostId}"}
			)
	public HttpEntity<StorageHostResource> updateHost(@PathVariable String storageId,
	                                                  @PathVariable String serverId,
	                                                  @PathVariable String hostId,
	                                                  @RequestParam(required=false) Map<String,Object> requestParams,
	                                                  @RequestBody Map<String,Object> updateParams){

		StorageServer storageServer = this.getStorageSession().getStorageServer(storageId, serverId);
		
		// Exceptions from the update are not translated here. They reach the exception handler as
		// thrown.
		StorageHost storageHost = storageServer.updateHost(hostId, updateParams);
		
		StorageHostResource resource = storageHostResourceAssembler.toResource(serverId, storageHost);
		
		return new ResponseEntity<StorageHostResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Endpoint for getting a single StorageHost.
	 *
	 * @param storageId The Id of the StorageResource
	 * @param serverId The Id of the StorageServerResource used by the Host
	 * @param hostId The Id of the StorageHostResource
	 * @param requestParams Map of other parameters for the query
	 * @return HttpEntity containing the StorageHost
	 */
	@RequestMapping(
			method=RequestMethod.GET,
			value={"/{hostId}"}
			)
	public HttpEntity<StorageHostResource> getHost(@PathVariable String storageId,
			                                       @PathVariable String serverId,
			                                       @PathVariable String hostId,
			                                       @RequestParam(required=false) Map<String,Object> requestParams){
		StorageServer storageServer = this.getStorageSession().getStorageServer(storageId, serverId);

		// Unlike deleteHost, a missing host is not translated here. The lookup exception reaches
		// the handler unchanged.
		StorageHost storageHost = storageServer.getHost(hostId);
		
		StorageHostResource resource = storageHostResourceAssembler.toResource(serverId, storageHost);
		
		return new ResponseEntity<StorageHostResource>(resource, HttpStatus.OK);
	}

	/**
	 * Endpoint for getting a list of StorageHosts.
	 *
	 * @param storageId The Id of the StorageResource
	 * @param serverId The Id of the StorageServerResource used by the Hosts
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams Map of other parameters for the query
	 * @return HttpEntity containing the list of StorageHosts
	 */
	@RequestMapping(
			method=RequestMethod.GET
			)
	public HttpEntity<StorageHostsResource> getHosts(@PathVariable String storageId,
	                                  			 @PathVariable String serverId,
			                                     @RequestParam(value="filter", required=false) Filters filters,
			                                     @RequestParam(value="sort", required=false) Sorters sorters,
			                                     @RequestParam(value="embed", required=false) Embed embed,
			                                     @RequestParam(required=false) Map<String,Object> requestParams){

		// The options bundle filter, sort, embed and all other query parameters. getHosts takes no
		// options, so filtering, sorting and embedding happen only in the assembler.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		//get actual data
		StorageServer storageServer = this.getStorageSession().getStorageServer(storageId, serverId);
		// This always fetches every host on the server, whatever filter is given.
		StorageHost[] storageHosts = storageServer.getHosts();

		// storageId and serverId are passed on so the assembler can build links for each host.
		StorageHostsResource resource = storageHostsResourceAssembler.toResource(storageId, serverId, storageHosts, queryOptions);
		
		return new ResponseEntity<StorageHostsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Endpoint for deleting a StorageHost.
	 *
	 * @param storageId The Id of the StorageResource
	 * @param serverId The Id of the StorageServerResource used by the Host
	 * @param hostId The Id of the StorageHostResource
	 * @param deleteParams Map of other parameters for the deletion
	 */
	@RequestMapping(
			method=RequestMethod.DELETE,
			value={"/{hostId}"})
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteHost(@PathVariable String storageId,
			             @PathVariable String serverId,
			             @PathVariable String hostId,
			             @RequestParam(required=false) Map<String,Object> deleteParams) {

		// The server lookup sits outside the try. Its failures are not turned into host-not-found.
		StorageServer storageServer = this.getStorageSession().getStorageServer(storageId, serverId);
		
		// The lookup and the destroy share one try. Failing to find the host and failing to
		// destroy it give the same response.
		try {
			StorageHost storageHost = storageServer.getHost(hostId);
			storageHost.destroy(deleteParams);
		} catch (StorageConnectionException | StorageHostGetException | StorageHostDestroyException | StorageHostNotFoundException e) {
			// Connection, lookup, destroy and not-found failures all become
			// StorageHostDoesNotExistException, which the exception handler answers with 404. The
			// original exception is kept as the cause.
			throw new StorageHostDoesNotExistException(e.getMessage(), e);
		} 
		
	}

}
