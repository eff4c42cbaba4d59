package com.seldevel.ecx.api.hypervisor.controller;
import com.seldevel.ecx.api.hypervisor.resource.HypervisorSearchResources;
import com.seldevel.ecx.api.hypervisor.resource.catalog.ProtectionPointResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.ProtectionPointResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.ProtectionPointsResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.ProtectionPointsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopyResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopyResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopysResource;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionCopysResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VersionsResourceAssembler;
import com.seldevel.ecx.api.hypervisor.resource.catalog.VmBackupHistoryResourceAssembler;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.HypervisorVersionNotFoundException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorLocationParams;
import com.fasterxml.jackson.databind.JsonNode;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.commons.XSBException;
import com.syncsort.dp.xsb.commons.type.CustomEntry;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping(produces = "application/json;charset=UTF-8")
@ApiIgnore
public class HypervisorCatalogController {

	private final static Logger logger = LoggerFactory.getLogger(HypervisorCatalogController.class);

	@Autowired
	private HypervisorProviderCatalog hypervisorProviderCatalog;
	
	@Autowired
	private VersionResourceAssembler versionResourceAssembler;

	@Autowired
	private VersionsResourceAssembler versionsResourceAssembler;
	
	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;
	
	@Autowired
	private VersionCopysResourceAssembler versionCopysResourceAssembler;
	
	@Autowired
	private ProtectionPointsResourceAssembler protectionPointsResourceAssembler;
	
	@Autowired
	private ProtectionPointResourceAssembler protectionPointResourceAssembler;

	@Autowired
	private VmBackupHistoryResourceAssembler vmBackupHistoryResourceAssembler;

	/**
	 * Returns the backup history of a VM, optionally limited by hypervisor and start time.
	 */
	@RequestMapping(value = "/vmbackuphistory", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVmBackupHistory(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) String vmId, 
			@RequestParam(required = false) String hvId, 
			@RequestParam(required = false) String startTime) {
		
		JsonNode resource = vmBackupHistoryResourceAssembler.toResource(sessionId, hvId, vmId, startTime);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	
	/**
	 * Like the other mappings with params = "from", this only matches requests that carry a "from"
	 * query parameter. Requests without it do not reach this handler.
	 */
	@RequestMapping(value = "/{hypervisorId}/version/{versionId}/{relatedResource}", params = "from",  method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVersionRelated(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@PathVariable String hypervisorId,
			@PathVariable String versionId, 
			@PathVariable String relatedResource, 
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		
		checkHypervisorId(hypervisorId);
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		JsonNode resource = versionsResourceAssembler.toRelatedResource(sessionId, hypervisorId, versionId, relatedResource, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	

	/**
	 * Jackson's path() returns a missing node instead of null for an absent field. Its iterator is
	 * empty, so an absent collection also yields null.
	 */
	private JsonNode getFirstElement(JsonNode jsonNode, String collectionName) {	
	// first entry of the named collection, or null if it is empty
	Iterator<JsonNode>iterator= jsonNode.path(collectionName).iterator();
	JsonNode result = null;
	while(iterator.hasNext()){  
	result =iterator.next();
	break;
	}
	return (result); 
}
	
	@RequestMapping(value = "/{hypervisorId}/{resourceType}/{id}/version/latest", params = "from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getLatestVersion(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@PathVariable String hypervisorId,
			@PathVariable String resourceType, 
			@PathVariable String id,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(required = false) String vmId, 
			@RequestParam(required = false) boolean embedCopies, 
			@RequestParam(required = false) boolean omitIfNoCopies,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		
		// Sorting is fixed to newest protection time first and no sort parameter is accepted. This
		// is what makes the first element of "versions" the latest version.
		final Sorters sorters = Sorters.fromString("[{\"property\":\"protectionTime\",\"direction\":\"DESC\"}]");
		// Embed is always null for this lookup.
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,null);
		final HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
		// The "from" value is taken from the raw params and handed to the assembler with the
		// embedCopies and omitIfNoCopies flags.
		String fromParam = HypervisorHelper.getFromParam(requestParams);
		JsonNode resource = versionsResourceAssembler.toResource(sessionId, hypervisorId, vmId, id, resourceType, queryOptions, locationParams, embedCopies, omitIfNoCopies, fromParam);
		JsonNode latestResource = getFirstElement(resource, "versions");
		// An empty or absent "versions" collection is reported as
		// HypervisorVersionNotFoundException rather than an empty body.
		if (latestResource != null)
			return new ResponseEntity<JsonNode>(latestResource, HttpStatus.OK);
		 else 
			throw new HypervisorVersionNotFoundException("");
	}
	
	@RequestMapping(value = "/{hypervisorId}/version/{versionId}", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<JsonNode> getVersion(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@PathVariable String hypervisorId,
			@PathVariable String versionId,
			@RequestParam(required = false) String vmId,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		
		// Only the raw request params reach the query options here. There are no filters, sorters
		// or embed.
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,null,null,null);
		JsonNode resource = versionResourceAssembler.toResource(sessionId, hypervisorId, vmId, versionId, queryOptions);
		return new ResponseEntity<JsonNode>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/{hypervisorId}/version/{versionId}/copy",  params="from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopysResource> getVersionCopies(
		@PathVariable String hypervisorId,
		@PathVariable String versionId,
		@RequestParam(value = "filter", required = false) Filters filters,
		@RequestParam(value = "sort", required = false) Sorters sorters,
		@RequestParam(value = "embed", required = false) Embed embed,
		@RequestParam(required = false) String vmId,
		@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		final HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
		// The copies are fetched by version and vmId, and the location params are derived from the
		// same query options that are later passed to the assembler.
		final List<VersionCopy> copies = hypervisorProviderCatalog.getVersionCopies(versionId, vmId, locationParams, queryOptions);
		final VersionCopysResource resource = versionCopysResourceAssembler.toResource(copies, hypervisorId, versionId, queryOptions);
		return new ResponseEntity<VersionCopysResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/{hypervisorId}/version/{versionId}/copy/{copyId}", params="from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopyResource> getVersionCopy(
		@PathVariable String hypervisorId,
		@PathVariable String versionId,
		@PathVariable String copyId,
		@RequestParam(value = "filter", required = false) Filters filters,
		@RequestParam(value = "sort", required = false) Sorters sorters,
		@RequestParam(value = "embed", required = false) Embed embed,
		@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		
		// The copy is looked up by copyId alone. The hypervisor and version ids only shape the
		// returned resource.
		VersionCopy versionCopy = hypervisorProviderCatalog.getVersionCopy(copyId);
		final VersionCopyResource resource = versionCopyResourceAssembler.toResource(versionCopy, hypervisorId, versionId, HypervisorHelper.getFromParam(requestParams), queryOptions);
		return new ResponseEntity<VersionCopyResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/{hypervisorId}/{resourceType}/{id}/protectionpoint", params="from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<ProtectionPointsResource> getProtectionPoints(
		@PathVariable String hypervisorId,
		@PathVariable String resourceType,
		@PathVariable String id,
		@RequestParam(value = "filter", required = false) Filters filters,
		@RequestParam(value = "sort", required = false) Sorters sorters,
		@RequestParam(value = "embed", required = false) Embed embed,
		@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		// The storage profile id is read from the filter property "storageProfileId" and passed to
		// the catalog alongside the object type.
		String storageProfileId = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileId");
		String objectType = null;
		// Resource types match case-insensitively and are passed on in lowercase. Any other type,
		// including "attachment", fails with XSBException before the catalog is queried.
		if (resourceType.equalsIgnoreCase("vm"))
			objectType = "vm";
		else if (resourceType.equalsIgnoreCase("host"))
			objectType = "host";
		else if (resourceType.equalsIgnoreCase("vdisk"))
			objectType = "vdisk";
		else if (resourceType.equalsIgnoreCase("vnic"))
			objectType = "vnic";
		else if (resourceType.equalsIgnoreCase("network"))
			objectType = "network";
		else if (resourceType.equalsIgnoreCase("volume"))
			objectType = "volume";
		else if (resourceType.equalsIgnoreCase("folder"))
			objectType = "folder";
		else if (resourceType.equalsIgnoreCase("vmgroup"))
			objectType = "vmgroup";
		else if (resourceType.equalsIgnoreCase("tagcategory"))
			objectType = "tagcategory";
		else if (resourceType.equalsIgnoreCase("tag"))
			objectType = "tag";
		else
			throw new XSBException("ERROR: no implementation for objectType "+resourceType);
		final HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
		final List<VersionCopy> protectionPoints = hypervisorProviderCatalog.getProtectionPoints(objectType, id, storageProfileId, locationParams);
		final ProtectionPointsResource resource = protectionPointsResourceAssembler.toResource(hypervisorId, protectionPoints, resourceType, id, queryOptions);	
		return new ResponseEntity<ProtectionPointsResource>(resource, HttpStatus.OK);		
	}
	
	@RequestMapping(value = "/{hypervisorId}/{resourceType}/{id}/protectionpoint/{protectionpointId}", method = RequestMethod.GET, params="from", produces = "application/json;charset=UTF-8")
	public HttpEntity<ProtectionPointResource> getProtectionPoint(
			@PathVariable String hypervisorId,
			@PathVariable String resourceType,
			@PathVariable String id, 
			@PathVariable String protectionpointId,
			@RequestParam(required=false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);

		String fromParam = HypervisorHelper.getFromParam(requestParams);
		// The protection point is looked up by its id alone. Resource type and id only shape the
		// returned resource.
		final VersionCopy versionCopy = hypervisorProviderCatalog.getProtectionPoint(protectionpointId);
		final ProtectionPointResource resource = protectionPointResourceAssembler.toResource(hypervisorId, versionCopy, resourceType, id, fromParam);
		return new ResponseEntity<ProtectionPointResource>(resource, HttpStatus.OK);

	}
	
	@RequestMapping(value = "/{hypervisorId}/vm/{id}/fileversion",  method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopysResource> getFileCopies(
			@RequestHeader("X-Endeavour-Sessionid") String sessionId,
			@PathVariable String hypervisorId,
			@PathVariable String id,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "searchfilter", required = false) Filters searchfilter,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		if(requestParams == null)
			requestParams =  new HashMap<String, Object>();
		// Forces "from" to "recovery" and overwrites any value the client sent. This endpoint has
		// no params="from" condition, so the map may arrive null and is created first.
		requestParams.put("from", "recovery");
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		// The protection time bounds are taken out of the query options before the location params
		// are read. They reach the catalog only as startTime and endTime.
		String startTime = HypervisorHelper.getAndRemoveFilterPropertyFromQueryOptions(queryOptions, "protectionTimeStart");
		String endTime = HypervisorHelper.getAndRemoveFilterPropertyFromQueryOptions(queryOptions, "protectionTimeEnd");
		HypervisorSearchResources searchData = HypervisorHelper.getSearchResources(searchfilter, sessionId);
		String objectType = "vm";
		final HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
		List<VersionCopy> copies = new ArrayList<VersionCopy>();
		// Without search data the list stays empty, and the response carries no copies rather than
		// an error.
		if(searchData != null) {
			CustomEntry<String, List<VersionCopy>> entry = hypervisorProviderCatalog.getCopiesEntry(objectType, id, locationParams, startTime, endTime, queryOptions);
			copies = (List<VersionCopy>) entry.getValue();
			copies = HypervisorHelper.getFilteredList(searchData, copies);
			// The hypervisor id from the catalog entry is used only when the path value is null.
			hypervisorId = hypervisorId != null ? hypervisorId : entry.getKey();
			logger.info(" Setting hypervisor Id for VM :" + hypervisorId);
		} else {
			logger.info(" Failed to find file versions.");
		}
		
		List<VersionCopy> backupCopies = new ArrayList<VersionCopy>();
		// Any exception while reading a copy's protection info drops just that copy. The remaining
		// copies are still returned.
		for(VersionCopy copy : copies) {
			try {
				// offload and archive copies are left out; copies without a sub-policy type are skipped
				if(!copy.getProtectionInfo().getSubPolicyType().equalsIgnoreCase("SPPOFFLOAD") && !copy.getProtectionInfo().getSubPolicyType().equalsIgnoreCase("SPPARCHIVE"))
					backupCopies.add(copy);
			}catch(Exception e) {}
		}
		
		// Only the backup copies left after filtering are assembled, together with the search
		// filter.
		final VersionCopysResource resource = versionCopysResourceAssembler.toResource(backupCopies, hypervisorId, objectType, id, queryOptions, searchfilter);
		return new ResponseEntity<VersionCopysResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/{hypervisorId}/{resourceType}/{id}/copy", params="from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopysResource> getCopies(
			@PathVariable String hypervisorId,
			@PathVariable String resourceType,
			@PathVariable String id,
			@RequestParam(required = false) String vmId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams){
		checkHypervisorId(hypervisorId);
		// The vmId request parameter is copied into the raw params only for attachment lookups and
		// only when the map has no vmId yet. An existing entry is kept. This must happen before
		// BaseQueryOptions is built from the map.
		if(resourceType.equalsIgnoreCase("attachment") && vmId != null && requestParams.get("vmId") == null) {
			requestParams.put("vmId", vmId); // attachment queries are filtered by vmId
		}
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		final HypervisorLocationParams locationParams = HypervisorHelper.getLocationParams(queryOptions);
		// Here the location params have already been read, before the protection time bounds are
		// taken out of the query options. That order differs from getFileCopies.
		String startTime = HypervisorHelper.getAndRemoveFilterPropertyFromQueryOptions(queryOptions, "protectionTimeStart"); //GET FILTERS FOR protectionTime
		String endTime = HypervisorHelper.getAndRemoveFilterPropertyFromQueryOptions(queryOptions, "protectionTimeEnd");
		String objectType = null;
		// Same mapping as for protection points, plus "attachment". Unknown types fail with
		// XSBException.
		if (resourceType.equalsIgnoreCase("vm"))
			objectType = "vm";
		else if (resourceType.equalsIgnoreCase("host"))
			objectType = "host";
		else if (resourceType.equalsIgnoreCase("vdisk"))
			objectType = "vdisk";
		else if (resourceType.equalsIgnoreCase("vnic"))
			objectType = "vnic";
		else if (resourceType.equalsIgnoreCase("network"))
			objectType = "network";
		else if (resourceType.equalsIgnoreCase("volume"))
			objectType = "volume";
		else if (resourceType.equalsIgnoreCase("folder"))
			objectType = "folder";
		else if (resourceType.equalsIgnoreCase("vmgroup"))
			objectType = "vmgroup";
		else if (resourceType.equalsIgnoreCase("tagcategory"))
			objectType = "tagcategory";
		else if (resourceType.equalsIgnoreCase("tag")) 
			objectType = "tag";
		else if (resourceType.equalsIgnoreCase("attachment"))  
			objectType = "attachment";
		else
			throw new XSBException("ERROR: no implementation for objectType "+resourceType);
		
		// These two log lines bracket the catalog call for this id.
		logger.info("~~~hypervisorProviderCatalog.getCopies: "+id);
		final List<VersionCopy> copies = hypervisorProviderCatalog.getCopies(objectType,id, vmId, locationParams, startTime, endTime, queryOptions);
		logger.info("~~~hypervisorProviderCatalog.getCopies end:"+id);
		// The original resourceType, not the normalized object type, goes to the assembler, so the
		// response keeps the client's casing.
		final VersionCopysResource resource = versionCopysResourceAssembler.toResource(copies, hypervisorId, resourceType, id, queryOptions, null);
		return new ResponseEntity<VersionCopysResource>(resource, HttpStatus.OK);
	}
	
	@RequestMapping(value = "/{hypervisorId}/{resourceType}/{id}/copy/{copyId}", params="from", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<VersionCopyResource> getCopy(
			@PathVariable String hypervisorId,
			@PathVariable String resourceType,
			@PathVariable String id, 
			@PathVariable String copyId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required=false) Map<String, Object> requestParams) {
		checkHypervisorId(hypervisorId);
		final BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		String fromParam = HypervisorHelper.getFromParam(requestParams);
		final VersionCopy versionCopy = hypervisorProviderCatalog.getVersionCopy(copyId);		
		// The version id is rebuilt as lowercase resource type, id and session id joined by dots.
		// For example, resourceType "VM", id "42" and a version session id of 1001 give
		// "vm.42.1001".
		String versionId = resourceType.toLowerCase()+"."+id+"."+getSessionId(versionCopy);
		final VersionCopyResource resource = versionCopyResourceAssembler.toResource(versionCopy, hypervisorId, versionId, fromParam, queryOptions);
		return new ResponseEntity<VersionCopyResource>(resource, HttpStatus.OK);
	}

	/**
	 * Prefers the copy's version session id and falls back to its plain session id only when the
	 * version session id is null, so both sources yield the same text form in the version id.
	 */
	private static String getSessionId(VersionCopy versionCopy) {
		final Long versionSessionId = versionCopy.getVersionSessionId();
		if(versionSessionId!= null){
			return versionSessionId.toString();
		}		
		return versionCopy.getSessionId();
	}
	

	
}
