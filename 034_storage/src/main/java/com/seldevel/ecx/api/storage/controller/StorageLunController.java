package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.exception.StorageLunDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageVolumeDoesNotExistException;
import com.seldevel.ecx.api.storage.resource.lun.StorageLunResource;
import com.seldevel.ecx.api.storage.resource.lun.StorageLunResourceAssembler;
import com.seldevel.ecx.api.storage.resource.lun.StorageLunsResource;
import com.seldevel.ecx.api.storage.resource.lun.StorageLunsResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.StorageLun;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageLunGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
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
 * Controller for the StorageLun REST endpoints.
 *
 */
@Controller
@ExposesResourceFor(StorageLun.class)
@RequestMapping(value={"/{storageId}/server/{serverId}/volume/{volumeId}/lun"},
                produces={"application/json;charset=UTF-8"})
public class StorageLunController extends StorageControllerBase {
	
	@Autowired
	private StorageLunResourceAssembler     storageLunResourceAssembler;
	@Autowired
	private StorageLunsResourceAssembler	 storageLunsResourceAssembler;

	
	/**
	 * Endpoint for getting a list of StorageLuns.
	 *
	 * @param storageId The Id of the StorageResource
	 * @param serverId The Id of the StorageServerResource used by the Luns
	 * @param volumeId The Id of the StorageVolumeResource used by the Luns
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams Map of other parameters for the query
	 * @return HttpEntity containing the list of StorageLuns
	 */
	@RequestMapping(
			method=RequestMethod.GET
			)
	public HttpEntity<StorageLunsResource> getLuns(@PathVariable String storageId,
			                                        @PathVariable String serverId,
	                                  			    @PathVariable String volumeId,
			                                         @RequestParam(value="filter", required=false) Filters filters,
			                                         @RequestParam(value="sort", required=false) Sorters sorters,
			                                         @RequestParam(value="embed", required=false) Embed embed,
			                                         @RequestParam(required=false) Map<String,Object> requestParams){

		// The options bundle filter, sort, embed and all other query parameters. The assembler
		// applies them to the whole list returned by the volume.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		//get actual data
		StorageServer storageServer = this.getStorageSession().getStorageServer(storageId, serverId);
		
		// The volume is resolved first. A failure here means the LUN lookup is never reached.
		StorageVolume storageVolume = null;
		try {
			storageVolume = storageServer.getVolume(volumeId, null);
		} catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
			// Connection, lookup and not-found failures all become
			// StorageVolumeDoesNotExistException, so the client gets 404. The original exception
			// is kept as the cause.
			throw new StorageVolumeDoesNotExistException(e.getMessage(), e);
		} 
		
		// LUN failures are wrapped separately from volume failures, so the response names the
		// missing level.
		StorageLun[] storageLuns = null;
		try {
			storageLuns = storageVolume.getLuns();
		} catch (StorageConnectionException | StorageLunGetException e) {
			// A connection failure while listing LUNs is also reported as LUN-not-found, which
			// gives 404.
			throw new StorageLunDoesNotExistException(e.getMessage(), e);
		} 

		StorageLunsResource resource = storageLunsResourceAssembler.toResource(storageId, serverId, storageLuns, queryOptions);
		
		return new ResponseEntity<StorageLunsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Endpoint for getting a single StorageLun.
	 *
	 * @param storageId The Id of the StorageResource
	 * @param serverId The Id of the StorageServerResource used by the Lun
	 * @param volumeId The Id of the StorageVolumeResource used by the Lun
	 * @param lunId The Id of the StorageLunResource
	 * @param requestParams Map of other parameters for the query
	 * @return HttpEntity containing the StorageLun
	 */
	@RequestMapping(
			method=RequestMethod.GET,
			value={"/{lunId}"}
			)
	public HttpEntity<StorageLunResource> getLun(@PathVariable String storageId,
			                                       @PathVariable String serverId,
			                                       @PathVariable String volumeId,
			                                       @PathVariable String lunId,
			                                       @RequestParam(required=false) Map<String,Object> requestParams){
		//get actual data
		StorageServer storageServer = this.getStorageSession().getStorageServer(storageId, serverId);
		
		// Same volume resolution as in getLuns. Volume failures become
		// StorageVolumeDoesNotExistException.
		StorageVolume storageVolume = null;
		try {
			storageVolume = storageServer.getVolume(volumeId, null);
		} catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
			throw new StorageVolumeDoesNotExistException(e.getMessage(), e);
		} 
		
		StorageLun storageLun = null;
		try {
			// The LUN is looked up through its volume, so a LUN id is only found under the volume
			// given in the path.
			storageLun = storageVolume.getLun(lunId);
		} catch (StorageConnectionException | StorageLunGetException e) {
			// Connection and lookup failures both become StorageLunDoesNotExistException, which
			// gives 404.
			throw new StorageLunDoesNotExistException(e.getMessage(), e);
		} 

		// Only the LUN itself is passed. No path ids are given to this assembler.
		StorageLunResource resource = storageLunResourceAssembler.toResource(storageLun);
		
		return new ResponseEntity<StorageLunResource>(resource, HttpStatus.OK);
	}
}
