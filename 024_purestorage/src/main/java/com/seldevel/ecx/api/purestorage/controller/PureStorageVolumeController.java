/*
 * Exposes REST endpoints that read, create, modify, condense and delete volumes and snapshots on a
 * storage array chosen by the pureId path variable. The handlers share one pattern. Where an
 * endpoint accepts query options, the handler builds them first. It then hands the real work to an
 * injected resource assembler. It looks up the array again, and where relevant the volume or
 * snapshot, only to get display names. Finally it writes an HTTP audit entry tagged with the
 * caller's session id. Reads, creates and modifies write the audit entry after the work returns,
 * so a call that throws leaves no entry; condense and delete write it first, while the target can
 * still be looked up by id.
 */
package com.seldevel.ecx.api.purestorage.controller;

import com.seldevel.ecx.api.purestorage.resource.CommonListResource;
import com.seldevel.ecx.api.purestorage.resource.PureStorageResource;
import com.seldevel.ecx.api.purestorage.resource.PureStorageResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.volume.SnapshotCreateParam;
import com.seldevel.ecx.api.purestorage.resource.volume.SnapshotResource;
import com.seldevel.ecx.api.purestorage.resource.volume.SnapshotResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.volume.SnapshotsResource;
import com.seldevel.ecx.api.purestorage.resource.volume.SnapshotsResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.volume.VolumeHostGroupsResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.volume.VolumeHostsResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.volume.VolumeResource;
import com.seldevel.ecx.api.purestorage.resource.volume.VolumeResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.volume.VolumesResource;
import com.seldevel.ecx.api.purestorage.resource.volume.VolumesResourceAssembler;
import com.seldevel.ecx.purestorageprovider.type.CondenseParam;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureVolumeModifyParam;
import com.seldevel.ecx.purestorageprovider.type.VolumeDiff;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.List;
import java.util.Map;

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
import org.springframework.web.bind.annotation.ResponseStatus;

@Controller
public class PureStorageVolumeController {

	/**
	 * Builds the volume list for an array, either across the whole array or limited to one pod,
	 * from an id plus bundled query options.
	 */
	@Autowired
	private VolumesResourceAssembler volumesResourceAssembler;

	/**
	 * Serves all single-volume work: lookup, diff, create, modify, condense and delete. Several
	 * handlers also call it only to resolve a volume's name for audit text.
	 */
	@Autowired
	private VolumeResourceAssembler volumeResourceAssembler;
	
	@Autowired
	private VolumeHostsResourceAssembler volumeHostsResourceAssembler;
	
	@Autowired
	private VolumeHostGroupsResourceAssembler volumeHostGroupsResourceAssembler;
	
	
	/**
	 * Builds snapshot lists, either for the whole array, for one volume, or for the members of one
	 * snapshot selected by toResourceByPgSnap.
	 */
	@Autowired
	private SnapshotsResourceAssembler snapshotsResourceAssembler;

	/**
	 * Resolves a single snapshot by id, both to return it and to read its name for audit messages.
	 */
	@Autowired
	private SnapshotResourceAssembler snapshotResourceAssembler;

	/**
	 * Every handler calls this only to look up the array by id so its name can appear in the audit
	 * message. That is an extra call per request, and an exception here fails the request even
	 * when the main operation has already completed.
	 */
	@Autowired
	private PureStorageResourceAssembler pureStorageResourceAssembler;
	
	/**
	 * Receives the HTTP verb, a readable message and the current session id for each handled
	 * request.
	 */
	@Autowired
	private HttpAuditLogger httpAuditLogger;
	
    /**
     * Supplies the session id attached to every audit entry.
     */
    @Autowired
    private SecurityHelper securityHelper;

	private OperationMessages om = new OperationMessages();

	/**
	 * Lists volumes of one array. Spring binds the unnamed requestParams map to every query
	 * parameter, so it also carries filter, sort and embed in raw form alongside the parsed
	 * Filters, Sorters and Embed. All four go into BaseQueryOptions, and any of them may be null
	 * when absent.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/volume", produces = "application/json;charset=UTF-8")
	public HttpEntity<VolumesResource> getVolumes(@PathVariable String pureId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VolumesResource resource;
		resource = volumesResourceAssembler.toResource(pureId, queryOptions);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		// The audit entry is written only after the list has been built, so an exception from the
		// assembler propagates without an entry.
		httpAuditLogger.logAuditMessage("GET", "Retrieved all pure storage volumes for pure storage "+pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<VolumesResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Same flow as the array-wide listing but scoped to a pod: podId is passed between pureId and
	 * the options, and the distinct path lets Spring route the two overloads apart. The audit
	 * message does not name the pod.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/pod/{podId}/volume", produces = "application/json;charset=UTF-8")
	public HttpEntity<VolumesResource> getVolumes(@PathVariable String pureId,
			@PathVariable String podId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		VolumesResource resource;
		resource = volumesResourceAssembler.toResource(pureId,podId, queryOptions);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved all pure storage volumes for pure storage "+pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<VolumesResource>(resource, HttpStatus.OK);
	}

	
	/**
	 * Returns one volume. The audit message takes the name from the returned resource, so unlike
	 * the diff, host and snapshot handlers no second volume lookup is needed.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/volume/{volId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VolumeResource> getVolume(@PathVariable String pureId, @PathVariable String volId) {
		VolumeResource resource;
		resource = volumeResourceAssembler.toResource(pureId, volId);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved pure storage volume "+resource.getVolume().getName()+" for pure storage" +pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<VolumeResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * length and block_size are required and bound as primitive longs, so Spring rejects a request
	 * where either is missing or non-numeric before this body runs. base and offset are optional,
	 * and offset arrives as null when absent.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/volume/{volId}/diff", produces = "application/json;charset=UTF-8")
	public HttpEntity<List<VolumeDiff>> getVolumeDiff(@PathVariable String pureId, @PathVariable String volId,@RequestParam(required=false) String base,
			@RequestParam long length, @RequestParam long block_size,@RequestParam(required=false) Long offset) {
		List<VolumeDiff> resource;
		// The assembler takes block_size before length, the reverse of the request parameter
		// order. For example, ?length=1048576&block_size=4096 reaches it as (base, 4096, 1048576,
		// offset), so keep this order when touching the call.
		resource = volumeResourceAssembler.getVolumeDiff(pureId, volId,base,block_size,length,offset);		
		// The diff list carries no volume name, so the volume is fetched a second time solely for
		// the audit text.
		VolumeResource vol=volumeResourceAssembler.toResource(pureId, volId);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved volume diffs for pure storage volume"+vol.getVolume().getName()+" for pure storage" +pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<List<VolumeDiff>>(resource, HttpStatus.OK);
	}

	
	/**
	 * Creates a volume from the JSON body and answers 201 Created with the new volume. The name in
	 * the audit entry is read from the returned resource.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{pureId}/volume", produces = "application/json;charset=UTF-8")
	public HttpEntity<VolumeResource> createVolume(@PathVariable String pureId,
			@RequestBody PureVolumeCreateParam param) {
		VolumeResource resource;
		resource = volumeResourceAssembler.createResource(pureId, param);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("POST", "Created pure storage volume "+resource.getVolume().getName()+" for pure storage" +pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<VolumeResource>(resource, HttpStatus.CREATED);
	}

	
	/**
	 * Applies the JSON body to an existing volume and answers 200 with the resource the assembler
	 * returns.
	 */
	@RequestMapping(method = RequestMethod.PUT, value = "/{pureId}/volume/{volId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<VolumeResource> modifyVolume(@PathVariable String pureId, @PathVariable String volId,
			@RequestBody PureVolumeModifyParam param) {
		VolumeResource resource;
		resource = volumeResourceAssembler.modifyResource(pureId, volId, param);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("PUT", "Updated pure storage volume "+resource.getVolume().getName()+" for pure storage" +pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<VolumeResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Matches only a POST whose query string has action=condense, so this path with another action
	 * value, or none, is not routed here. Answers 204 with no body.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{pureId}/volume/{volId}/snapshot", params="action=condense", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void condenseSnapshots(@PathVariable String pureId, @PathVariable String volId, @RequestBody CondenseParam param) {
		
		// The volume and array names are resolved and the audit entry written before condense
		// runs, so the entry exists even if condensing then throws.
		VolumeResource vol=volumeResourceAssembler.toResource(pureId, volId);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("POST", "Condensed snapshots for pure storage volume"+vol.getVolume().getName()+" for pure storage" +pure.getPure().getName(),securityHelper.getSessionId());
		volumeResourceAssembler.condense(pureId, volId, param);
	}
	


	/**
	 * Answers 204. Because eradicate is a primitive boolean with required=false, Spring binds it
	 * to false when absent, so ?eradicate=true is needed to request eradication.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{pureId}/volume/{volId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteVolume(@PathVariable String pureId, @PathVariable String volId,@RequestParam(required=false) boolean eradicate) {
		// The volume is looked up before the delete call so its name can still be read for the
		// audit entry, which is written ahead of the deletion.
		VolumeResource vol=volumeResourceAssembler.toResource(pureId, volId);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("DELETE", "Deleted pure storage volume"+vol.getVolume().getName()+" for pure storage" +pure.getPure().getName(),securityHelper.getSessionId());
		volumeResourceAssembler.deleteResource(pureId, volId,eradicate);
	}

	
	/**
	 * Returns the volume's hosts as a generic list resource shaped by the same filter, sort and
	 * embed options. The volume and array are fetched afterwards only for the audit message.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/volume/{volId}/host", produces = "application/json;charset=UTF-8")
	public HttpEntity<CommonListResource> getVolumeHosts(@PathVariable String pureId,
			@PathVariable String volId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		CommonListResource resource;
		resource = volumeHostsResourceAssembler.toResource(pureId, volId,queryOptions);		
		VolumeResource vol=volumeResourceAssembler.toResource(pureId, volId);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved hosts for pure storage volume"+vol.getVolume().getName()+" for pure storage" +pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Same flow as getVolumeHosts, but through the host-group assembler.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/volume/{volId}/hgroup", produces = "application/json;charset=UTF-8")
	public HttpEntity<CommonListResource> getVolumeHostGroups(@PathVariable String pureId,
			@PathVariable String volId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		CommonListResource resource;
		resource = volumeHostGroupsResourceAssembler.toResource(pureId, volId,queryOptions);		
		VolumeResource vol=volumeResourceAssembler.toResource(pureId, volId);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved host groups for pure storage volume"+vol.getVolume().getName()+" for pure storage" +pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<CommonListResource>(resource, HttpStatus.OK);
	}
	
	

	
	/**
	 * Lists snapshots across the whole array by passing null as the volume id to the same
	 * assembler method the per-volume endpoint uses.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/snapshot", produces = "application/json;charset=UTF-8")
	public HttpEntity<SnapshotsResource> getSnaps(@PathVariable String pureId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		SnapshotsResource resource;
		resource = snapshotsResourceAssembler.toResource(pureId,null, queryOptions);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved all pure storage snapshots for pure storage "+pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<SnapshotsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Per-volume variant that passes volId instead of null, then fetches the volume separately to
	 * put its name in the audit message.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/volume/{volId}/snapshot", produces = "application/json;charset=UTF-8")
	public HttpEntity<SnapshotsResource> getSnaps(@PathVariable String pureId,@PathVariable String volId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		SnapshotsResource resource;
		resource = snapshotsResourceAssembler.toResource(pureId,volId, queryOptions);
		
		VolumeResource vol=volumeResourceAssembler.toResource(pureId, volId);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved snapshots for pure storage volume"+vol.getVolume().getName()+" for pure storage" +pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<SnapshotsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Lists the volume snapshots belonging to the snapshot identified by snapId under the
	 * pgroupsnapshot path, via toResourceByPgSnap with the usual query options.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/pgroupsnapshot/{snapId}/volume", produces = "application/json;charset=UTF-8")
	public HttpEntity<SnapshotsResource> getVolumeSnapsByPgSnap(@PathVariable String pureId, @PathVariable String snapId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		SnapshotsResource resource;
		resource = snapshotsResourceAssembler.toResourceByPgSnap(pureId,snapId, queryOptions);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		// The same snapId is resolved through the single-snapshot assembler only to get the name
		// written in the audit entry.
		SnapshotResource ss=snapshotResourceAssembler.toResource(pureId, snapId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved volume snapshots for pure storage snapshot "+ss.getSnap().getName()+" for pure storage " +pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<SnapshotsResource>(resource, HttpStatus.OK);
	}

	/**
	 * Creates snapshots from the JSON body and returns them as a list with 201 Created. The audit
	 * message names only the array, not the snapshots created.
	 */
	@RequestMapping(method = RequestMethod.POST, value = "/{pureId}/snapshot", produces = "application/json;charset=UTF-8")
	public HttpEntity<SnapshotsResource> createSnaps(@PathVariable String pureId,
			@RequestBody SnapshotCreateParam param) {
		SnapshotsResource resource;
		resource = snapshotsResourceAssembler.createResource(pureId, param);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("POST", "Created snapshot  for pure storage " +pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<SnapshotsResource>(resource, HttpStatus.CREATED);
	}

	/**
	 * Returns one snapshot. The audit text reads its name from the returned resource.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/snapshot/{snapId}", produces = "application/json;charset=UTF-8")
	public HttpEntity<SnapshotResource> getSnap(@PathVariable String pureId, @PathVariable String snapId) {
		SnapshotResource resource;
		resource = snapshotResourceAssembler.toResource(pureId, snapId);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("GET", "Retrieved snapshot "+resource.getSnap().getName()+" for pure storage " +pure.getPure().getName(),securityHelper.getSessionId());
		return new ResponseEntity<SnapshotResource>(resource, HttpStatus.OK);
	}

	/**
	 * Answers 204. As in deleteVolume, an absent eradicate binds as false.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value = "/{pureId}/snapshot/{snapId}", produces = "application/json;charset=UTF-8")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public void deleteSnapshot(@PathVariable String pureId, @PathVariable String snapId,@RequestParam(required=false) boolean eradicate) {
		// The snapshot is resolved before deletion so its name can go into the audit entry, which
		// is written ahead of the delete call.
		SnapshotResource resource = snapshotResourceAssembler.toResource(pureId, snapId);
		PureStorageResource pure=pureStorageResourceAssembler.toResource(pureId);
		httpAuditLogger.logAuditMessage("DELETE", "Deleted snapshot "+resource.getSnap().getName()+" for pure storage " +pure.getPure().getName(),securityHelper.getSessionId());
		volumeResourceAssembler.deleteResource(pureId, snapId,eradicate);
	}

}
