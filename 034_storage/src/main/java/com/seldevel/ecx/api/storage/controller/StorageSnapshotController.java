/*
 * Handles list, create, update, read and delete of snapshots on one volume, under
 * /{storageId}/server/{serverId}/volume/{volumeId}/snapshot. Every handler first resolves the
 * server through the storage session and then the volume through that server. Connection, get and
 * not-found failures of the volume lookup become StorageVolumeDoesNotExistException. Snapshot
 * lookups map their failures to StorageSnapshotDoesNotExistException, while the exceptions each
 * handler declares in its throws clause pass out unchanged. Results go through the single or list
 * snapshot assembler and return 200, except delete, which returns 204 with no body.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.domain.StorageCreateSnapshotParam;
import com.seldevel.ecx.api.storage.exception.StorageSnapshotDoesNotExistException;
import com.seldevel.ecx.api.storage.exception.StorageVolumeDoesNotExistException;
import com.seldevel.ecx.api.storage.resource.StorageSnapshotResource;
import com.seldevel.ecx.api.storage.resource.StorageSnapshotResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageSnapshotsResource;
import com.seldevel.ecx.api.storage.resource.StorageSnapshotsResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.StorageServer;
import com.seldevel.ecx.serviceprovider.common.storage.StorageSnapshot;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolume;
import com.seldevel.ecx.serviceprovider.common.storage.StorageVolumeParams;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageConnectionException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotCreateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDeleteClonePresentException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotDestroyException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotLockedException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotPendingException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageSnapshotUpdateException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeGetException;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageVolumeNotFoundException;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.Map;

import javax.validation.Valid;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.ExposesResourceFor;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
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
@ExposesResourceFor(StorageSnapshot.class)
@RequestMapping(value = "/{storageId}/server/{serverId}/volume/{volumeId}/snapshot", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
public class StorageSnapshotController extends StorageControllerBase {
	/**
	 * Shared by the static toVolumeParams to record which volume parameters a lookup used.
	 */
	private static final Logger logger = LoggerFactory.getLogger(StorageSnapshotController.class);

	@Autowired
	private StorageSnapshotResourceAssembler storageSnapshotResourceAssembler;

	@Autowired
	private StorageSnapshotsResourceAssembler storageSnapshotsResourceAssembler;

	/**
	 * Looks the volume up with null parameters, unlike getSnapshot, so cloudPartnerId or
	 * partnerType query parameters have no effect here. The assembler gets storageId and serverId
	 * but not volumeId.
	 */
	@RequestMapping(method = RequestMethod.GET)
	public HttpEntity<StorageSnapshotsResource> getSnapshots(@PathVariable String storageId,
			@PathVariable String serverId, @PathVariable String volumeId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		// getStorageServer is not wrapped, so its failures reach the client as whatever the
		// session throws.
		StorageServer storageServer = getStorageSession().getStorageServer(storageId, serverId);
		StorageVolume storageVolume=null;
		try {
			storageVolume = storageServer.getVolume(volumeId, null);
		} catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
			throw new StorageVolumeDoesNotExistException(e.getMessage(), e);
		}
		// Any connection or get failure while listing becomes
		// StorageSnapshotDoesNotExistException.
		StorageSnapshot[] snapshots=null;
		try {
			snapshots = storageVolume.getSnapshots();
		} catch (StorageConnectionException | StorageSnapshotGetException e) {
			throw new StorageSnapshotDoesNotExistException(e.getMessage(), e);
		}
		StorageSnapshotsResource resource = storageSnapshotsResourceAssembler
				.toResource(storageId, serverId, snapshots, queryOptions);
		return new ResponseEntity<StorageSnapshotsResource>(resource,HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.POST)
	public HttpEntity<StorageSnapshotResource> createSnapshot(@PathVariable String storageId,
			 @PathVariable String serverId,
			 @PathVariable String volumeId,
			 @RequestBody @Valid StorageCreateSnapshotParam param)
					 throws StorageSnapshotCreateException {
		 
		 StorageServer storageServer = getStorageSession().getStorageServer(storageId, serverId);
			StorageVolume storageVolume=null;
		 try
		 {			
			storageVolume = storageServer.getVolume(volumeId, null);
		 } catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException e) 
		 {
			throw new StorageVolumeDoesNotExistException(e.getMessage(), e);
		 } 
		  
		StorageSnapshot snapshot =storageVolume.createSnapshot(param.getName(),param.getPoolId(), param.getReplicate(), param.getAutoDelete(),null);		 
		 
		 StorageSnapshotResource resource = storageSnapshotResourceAssembler.toResource(snapshot);
		 

		 return new ResponseEntity<StorageSnapshotResource>(resource,HttpStatus.OK);

	}
	
	
	/**
	 * Hands the body map to the volume unchanged, so the volume decides which keys are honoured;
	 * StorageSnapshotUpdateException propagates unwrapped. The path variable is named snapshotId
	 * here and snapId in the other single-snapshot handlers, which does not change the URL pattern
	 * they match.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{snapshotId}")
	public HttpEntity<StorageSnapshotResource> updateSnapshot(@PathVariable String storageId,
			@PathVariable String serverId, @PathVariable String volumeId, @PathVariable String snapshotId,
			@RequestBody Map<String, Object> updateParams) throws StorageSnapshotUpdateException {
		
		StorageServer storageServer = getStorageSession().getStorageServer(storageId, serverId);
		StorageVolume storageVolume = null;
		try {
			storageVolume = storageServer.getVolume(volumeId, null);
		} catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
			throw new StorageVolumeDoesNotExistException(e.getMessage(), e);
		}

		// snapshotId is not looked up before the update, so reporting a missing snapshot is left
		// to updateSnapshot.
		StorageSnapshot snapshot = storageVolume.updateSnapshot(snapshotId, updateParams);

		StorageSnapshotResource resource = storageSnapshotResourceAssembler.toResource(snapshot);


		return new ResponseEntity<StorageSnapshotResource>(resource, HttpStatus.OK);
	}	
	/**
	 * The only handler that forwards query parameters to the volume lookup, through
	 * toVolumeParams. For example, ?cloudPartnerId=p1 sets only the cloud partner id and leaves
	 * partner type unset.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{snapId}")
	public HttpEntity<StorageSnapshotResource> getSnapshot(@PathVariable String storageId,
			 @PathVariable String serverId, @PathVariable String volumeId,
			 @PathVariable("snapId") String snapId,
			 @RequestParam(required=false) Map<String, Object> requestParams) {
		StorageServer storageServer = getStorageSession().getStorageServer(storageId, serverId);

		StorageVolume storageVolume=null;
		try {
			storageVolume = storageServer.getVolume(volumeId, toVolumeParams(requestParams));
		} catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
			throw new StorageVolumeDoesNotExistException(e.getMessage(), e);
		}
		StorageSnapshot snapshot=null;
		try {
			snapshot = storageVolume.getSnapshot(snapId);
		} catch (StorageConnectionException | StorageSnapshotGetException | StorageSnapshotNotFoundException e) {
			throw new StorageSnapshotDoesNotExistException(e.getMessage(), e);
		}
		

		StorageSnapshotResource resource = storageSnapshotResourceAssembler.toResource(snapshot);

		return new ResponseEntity<StorageSnapshotResource>(resource,HttpStatus.OK);

		}

	/**
	 * Copies only cloudPartnerId and partnerType, each only when its key is present. A map with
	 * neither key still yields an empty params object, and only a null map gives null. Values are
	 * cast to String, which is what query parameters bound by Spring into this map are.
	 */
	private static StorageVolumeParams toVolumeParams(Map<String, Object> requestParams) {
		if (requestParams != null) {
			StorageVolumeParams volParams = new StorageVolumeParams();
			if (requestParams.containsKey("cloudPartnerId")) {
				volParams.setCloudPartnerId((String)requestParams.get("cloudPartnerId"));
			}
			if (requestParams.containsKey("partnerType")) {
				volParams.setPartnerType((String)requestParams.get("partnerType"));
			}
			// Logged at info on every call, so each single-snapshot read writes one line.
			logger.info("Using volume parameters to request storage volume: " + volParams.toString());
			return volParams;
		}
		logger.info("Using empty volume parameters to request storage volume");
		return null;
	}	
	
	
	/**
	 * Looks the snapshot up and destroys it inside one try, so the catch covers both calls. Lookup
	 * failures and StorageSnapshotDeleteClonePresentException all leave as
	 * StorageSnapshotDoesNotExistException, while the destroy, pending and locked exceptions
	 * propagate as declared. Success sends 204 with an empty body.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{snapId}")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	@ResponseBody
	public void deleteSnapshot(@PathVariable String storageId, @PathVariable String serverId,
			@PathVariable String volumeId, @PathVariable("snapId") String snapId,
			@RequestParam(required = false) Map<String, Object> requestParams) 
					throws StorageSnapshotDestroyException,StorageSnapshotPendingException,StorageSnapshotLockedException
					{


		StorageServer storageServer = getStorageSession().getStorageServer(storageId, serverId);
		StorageVolume volume = null;
		try
		{
			volume = storageServer.getVolume(volumeId, null);
		}catch (StorageConnectionException | StorageVolumeGetException | StorageVolumeNotFoundException e) {
			throw new StorageVolumeDoesNotExistException(e.getMessage(), e);
		}
		try {
			StorageSnapshot snapshot = volume.getSnapshot(snapId);
			snapshot.destroy();
		} catch (StorageConnectionException | StorageSnapshotGetException | StorageSnapshotNotFoundException | StorageSnapshotDeleteClonePresentException  e) {
		throw new StorageSnapshotDoesNotExistException(e.getMessage(), e);
		} 
		return;
	}
}
