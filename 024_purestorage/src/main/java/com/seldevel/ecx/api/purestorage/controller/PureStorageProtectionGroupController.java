/*
 * Exposes protection groups and their snapshots on one array as JSON endpoints: listing groups
 * array-wide or within a pod, fetching, creating, modifying and deleting them, plus listing,
 * creating, condensing and deleting group snapshots and reading a group's offload targets. Each
 * handler only maps path, query and body values onto one of four autowired assemblers and picks
 * the status code, so all array access and error behaviour lives in those assemblers. The list
 * endpoints share the BaseQueryOptions pattern, and their filter, sort and embed arguments are
 * produced by the editors registered in PureStorageValidator.
 */
package com.seldevel.ecx.api.purestorage.controller;

import com.seldevel.ecx.api.purestorage.resource.pgroup.GroupSnapshotCreateParam;
import com.seldevel.ecx.api.purestorage.resource.pgroup.ProtectionGroupResource;
import com.seldevel.ecx.api.purestorage.resource.pgroup.ProtectionGroupResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.pgroup.ProtectionGroupSnapshotResource;
import com.seldevel.ecx.api.purestorage.resource.pgroup.ProtectionGroupSnapshotResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.pgroup.ProtectionGroupSnapshotsResource;
import com.seldevel.ecx.api.purestorage.resource.pgroup.ProtectionGroupSnapshotsResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.pgroup.ProtectionGroupsResource;
import com.seldevel.ecx.api.purestorage.resource.pgroup.ProtectionGroupsResourceAssembler;
import com.seldevel.ecx.purestorageprovider.type.CondenseParam;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupCreateParam;
import com.seldevel.ecx.purestorageprovider.type.PureProtectionGroupModifyParam;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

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
public class PureStorageProtectionGroupController {

	@Autowired
	private ProtectionGroupsResourceAssembler protectionGroupsResourceAssembler;
	
	@Autowired
	private ProtectionGroupResourceAssembler protectionGroupResourceAssembler;

	@Autowired
	private ProtectionGroupSnapshotsResourceAssembler protectionGroupSnapshotsResourceAssembler;
	
	@Autowired
	private ProtectionGroupSnapshotResourceAssembler protectionGroupSnapshotResourceAssembler;
	
	/**
	 * Array-wide listing; target is forwarded to the assembler here, and the Map parameter
	 * collects every query parameter, filter, sort and embed included.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/pgroup", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<ProtectionGroupsResource> getProtectionGroups(
			@PathVariable String pureId, 
			@RequestParam(required=false) boolean target,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required=false) Map<String,Object> requestParams)
	{	    
	    // BaseQueryOptions bundles the raw parameter map with the typed filters, sorters and
	    // embed; any of the typed ones may be null when absent from the query.
	    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
	    ProtectionGroupsResource resource = protectionGroupsResourceAssembler.toResource(pureId, target,queryOptions);
	    return new ResponseEntity<ProtectionGroupsResource>(resource, HttpStatus.OK);		
	}

	/**
	 * Overload of the array-wide list scoped to one pod: same query handling, with podId passed
	 * between pureId and target so the assembler's pod-aware variant is called.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/pod/{podId}/pgroup", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<ProtectionGroupsResource> getProtectionGroups(
			@PathVariable String pureId, 
			@PathVariable String podId, 
			@RequestParam(required=false) boolean target,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required=false) Map<String,Object> requestParams)
	{	    
	    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
	    ProtectionGroupsResource resource = 
	    		protectionGroupsResourceAssembler.toResource(pureId, podId, target, queryOptions);
	    return new ResponseEntity<ProtectionGroupsResource>(resource, HttpStatus.OK);		
	}

	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/pgroup/{pgId}", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<ProtectionGroupResource> getProtectionGroup(
			@PathVariable String pureId, 
			@PathVariable String pgId)
	{
	    ProtectionGroupResource resource = this.protectionGroupResourceAssembler.toResource(pureId, pgId);
	    return new ResponseEntity<ProtectionGroupResource>(resource, HttpStatus.OK);		
	}
	
	/**
	 * Creation answers 201 with the resource the assembler builds from the JSON body, whereas
	 * modification below answers 200.
	 */
	@RequestMapping(method = RequestMethod.POST, value="/{pureId}/pgroup", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<ProtectionGroupResource> createProtectionGroup(
			@PathVariable String pureId,
            @RequestBody PureProtectionGroupCreateParam param) {
		ProtectionGroupResource resource = this.protectionGroupResourceAssembler.createResource(pureId, param);
		return new ResponseEntity<ProtectionGroupResource>(resource, HttpStatus.CREATED);
	}	
	
	@RequestMapping(method = RequestMethod.PUT, value="/{pureId}/pgroup/{pgId}", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<ProtectionGroupResource> modifyProtectionGroup(
			@PathVariable String pureId,
			@PathVariable String pgId,
            @RequestBody PureProtectionGroupModifyParam param) {
		ProtectionGroupResource resource = 
				this.protectionGroupResourceAssembler.modifyResource(pureId, pgId, param);
		return new ResponseEntity<ProtectionGroupResource>(resource, HttpStatus.OK);
	}	

	/**
	 * eradicate is a boxed Boolean, so when the query omits it the assembler receives null rather
	 * than false; the void handler answers 204 with no body.
	 */
	@RequestMapping(method = RequestMethod.DELETE, value="/{pureId}/pgroup/{pgId}", produces = {"application/json;charset=UTF-8"})
	@ResponseStatus( value = HttpStatus.NO_CONTENT)	
	public void deleteProtectionGroup(
			@PathVariable String pureId,
			@PathVariable String pgId,
            @RequestParam(required=false) Boolean eradicate) {
		this.protectionGroupResourceAssembler.deleteResource(pureId, pgId, eradicate);
	}	

	//PROTECTION GROUP SNAPSHOTS
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/pgroup/{pgId}/snapshot", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<ProtectionGroupSnapshotsResource> getProtectionGroupSnaps(
			@PathVariable String pureId, 
			@PathVariable String pgId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required=false) Map<String,Object> requestParams)
	{
	    // Create the BaseQueryOptions object
	    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
	    // Snapshots are listed per group; unlike the group lists this endpoint takes no target
	    // flag and passes only pureId, pgId and the query options.
	    ProtectionGroupSnapshotsResource resource = 
	    		protectionGroupSnapshotsResourceAssembler.toResource(pureId, pgId, queryOptions);
	    return new ResponseEntity<ProtectionGroupSnapshotsResource>(resource, HttpStatus.OK);		
	}
	
	/**
	 * A single snapshot is addressed by snapId under pgroupsnapshot rather than nested under its
	 * group, so no pgId is needed to fetch or delete it.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/pgroupsnapshot/{snapId}", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<ProtectionGroupSnapshotResource> getProtectionGroupSnap(
			@PathVariable String pureId, 
			@PathVariable String snapId)
	{
	    ProtectionGroupSnapshotResource resource = 
	    		protectionGroupSnapshotResourceAssembler.toResource(pureId, snapId);
	    return new ResponseEntity<ProtectionGroupSnapshotResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Shares its path and method with condenseSnapshots; Spring routes a POST carrying
	 * action=condense to that more specific mapping and every other POST here. The optional suffix
	 * is passed on as null when absent, and the resulting snapshots are returned with 200.
	 */
	@RequestMapping(method = RequestMethod.POST, value="/{pureId}/pgroup/{pgId}/snapshot", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<ProtectionGroupSnapshotsResource> cceateProtectionGroupSnaps(
			@PathVariable String pureId,
			@PathVariable String pgId,
			@RequestParam(required=false) String suffix) {
		ProtectionGroupSnapshotsResource resource = 
				protectionGroupSnapshotsResourceAssembler.createResource(pureId, pgId, suffix);
		return new ResponseEntity<ProtectionGroupSnapshotsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Body-driven creation: instead of a path pgId and a suffix, the assembler gets a
	 * GroupSnapshotCreateParam and decides from it what to snapshot; this also answers 200.
	 */
	@RequestMapping(method = RequestMethod.POST, value="/{pureId}/pgroupsnapshot", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<ProtectionGroupSnapshotsResource> createProtectionGroupSnaps(
			@PathVariable String pureId,
            @RequestBody GroupSnapshotCreateParam param) {
		ProtectionGroupSnapshotsResource resource = 
				protectionGroupSnapshotsResourceAssembler.createResource(pureId, param);
		return new ResponseEntity<ProtectionGroupSnapshotsResource>(resource, HttpStatus.OK);
	}
	
	/**
	 * Only matches when the query holds action=condense; the CondenseParam body is passed on with
	 * the array and group ids, and the response is 204 with no body.
	 */
	@RequestMapping(method = RequestMethod.POST, value="/{pureId}/pgroup/{pgId}/snapshot", 
			params="action=condense", produces = {"application/json;charset=UTF-8"})
	@ResponseStatus( value = HttpStatus.NO_CONTENT)
	public void condenseSnapshots(
			@PathVariable String pureId,
			@PathVariable String pgId,
            @RequestBody CondenseParam param) {
		this.protectionGroupSnapshotsResourceAssembler.condense(pureId, pgId, param);
	}

	@RequestMapping(method = RequestMethod.DELETE, value="/{pureId}/pgroupsnapshot/{snapId}", produces = {"application/json;charset=UTF-8"})
	@ResponseStatus( value = HttpStatus.NO_CONTENT)	
	public void deleteProtectionGroupSnap(
			@PathVariable String pureId,
			@PathVariable String snapId) {
		// The third argument is fixed at true, so callers of this endpoint cannot choose it,
		// unlike deleteProtectionGroup where eradicate comes from the query.
		this.protectionGroupSnapshotResourceAssembler.deleteResource(pureId, snapId, true);
	}	
	
	//get offload targets for PG
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/pgoffloadtarget/{pgId}", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<ProtectionGroupResource> getOffloadTargets(
			@PathVariable String pureId,
			@PathVariable String pgId)
	{
	    // Offload targets come back as a ProtectionGroupResource built by offloadToResource, not
	    // as a separate target type, under the pgoffloadtarget path with the group id.
	    ProtectionGroupResource resource = 
	    		this.protectionGroupResourceAssembler.offloadToResource(pureId, pgId);
	    return new ResponseEntity<ProtectionGroupResource>(resource, HttpStatus.OK);		
	}
}
