package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.exception.StoragePoolDoesNotExistException;
import com.seldevel.ecx.api.storage.resource.pool.StoragePoolResource;
import com.seldevel.ecx.api.storage.resource.pool.StoragePoolResourceAssembler;
import com.seldevel.ecx.api.storage.resource.pool.StoragePoolsResource;
import com.seldevel.ecx.api.storage.resource.pool.StoragePoolsResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.StoragePool;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StoragePoolGetException;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Controller for the StoragePool REST endpoints.
 *
 */
@Controller
@ExposesResourceFor(StoragePool.class)
@RequestMapping(value={"/{storageId}/server/{serverId}/pool"},
                produces={"application/json;charset=UTF-8"})
public class StoragePoolController extends StorageControllerBase {
	
	@Autowired
	private StoragePoolResourceAssembler     storagePoolResourceAssembler;
	@Autowired
	private StoragePoolsResourceAssembler	 storagePoolsResourceAssembler;

	
	/**
	 * Endpoint for getting a list of StoragePools.
	 *
	 * @param storageId The Id of the StorageResource
	 * @param serverId The Id of the StorageServerResource used by the Pools
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams Map of other parameters for the query
	 * @return HttpEntity containing the list of StoragePools
	 */
	@RequestMapping(
			method=RequestMethod.GET
			)
	public HttpEntity<StoragePoolsResource> getPools(@PathVariable String storageId,
	                                  			@PathVariable String serverId,
			                                     @RequestParam(value="filter", required=false) Filters filters,
			                                     @RequestParam(value="sort", required=false) Sorters sorters,
			                                     @RequestParam(value="embed", required=false) Embed embed,
			                                     @RequestParam(required=false) Map<String,Object> requestParams){

		// The options bundle filter, sort, embed and all other query parameters. getStoragePools
		// takes no options, so the assembler applies them.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		//get actual data
		StorageServer storageServer = this.getStorageSession().getStorageServer(storageId, serverId);
		// Only StoragePoolGetException is translated in this method. Any other exception from
		// getStoragePools reaches the exception handler unchanged.
		StoragePool[] storagePools = null;
		try {
			storagePools = storageServer.getStoragePools();
		} catch (StoragePoolGetException e) {
			// The failure becomes StoragePoolDoesNotExistException, which gives 404 even when
			// listing fails rather than a pool being absent.
			throw new StoragePoolDoesNotExistException(e.getMessage(), e);
		} 

		// The server id used for links comes from the resolved server, not from the path value.
		StoragePoolsResource resource = storagePoolsResourceAssembler.toResource(storageId, storageServer.getStorageServerId(), storagePools, queryOptions);
		
		return new ResponseEntity<StoragePoolsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Endpoint for getting a single StoragePool.
	 *
	 * @param storageId The Id of the StorageResource
	 * @param serverId The Id of the StorageServerResource used by the Pool
	 * @param poolId The Id of the StoragePoolResource
	 * @param requestParams Map of other parameters for the query
	 * @return HttpEntity containing the StoragePool
	 */
	@RequestMapping(
			method=RequestMethod.GET,
			value={"/{poolId}"}
			)
	public HttpEntity<StoragePoolResource> getPool(@PathVariable String storageId,
			                                       @PathVariable String serverId,
			                                       @PathVariable String poolId,
			                                       @RequestParam(required=false) Map<String,Object> requestParams){

		//get actual data
		StorageServer storageServer = this.getStorageSession().getStorageServer(storageId, serverId);
		StoragePool storagePool = null;
		try {
			// Unlike getPools, a connection failure is also caught here.
			storagePool = storageServer.getStoragePool(poolId);
		} catch (StorageConnectionException | StoragePoolGetException e) {
			// Connection and lookup failures both become StoragePoolDoesNotExistException, which
			// gives 404. The original exception is kept as the cause.
			throw new StoragePoolDoesNotExistException(e.getMessage(), e);
		} 

		// Here the serverId from the path is used, unlike the list endpoint.
		StoragePoolResource resource = storagePoolResourceAssembler.toResource(serverId, storagePool);
		
		return new ResponseEntity<StoragePoolResource>(resource, HttpStatus.OK);
	}
}
