/*
 * Exposes read-only REST endpoints for the offload targets of one Pure storage system: a filtered
 * and sorted list, and a single target by id. Both handlers hand the read to an offload assembler.
 * They then look up the storage system only to put its name into an audit entry with the session
 * id, and answer 200 with the resource.
 */
package com.seldevel.ecx.api.purestorage.controller;

import com.seldevel.ecx.api.purestorage.resource.PureStorageResource;
import com.seldevel.ecx.api.purestorage.resource.PureStorageResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.offload.OffloadTargetResource;
import com.seldevel.ecx.api.purestorage.resource.offload.OffloadTargetResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.offload.OffloadTargetsResource;
import com.seldevel.ecx.api.purestorage.resource.offload.OffloadTargetsResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.audit.logger.http.HttpAuditLogger;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.servletfilter.OperationMessages;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class PureStorageOffloadTargetController {

	/**
	 * Both handlers use this only to get the storage system's name for the audit message.
	 */
	@Autowired
	private PureStorageResourceAssembler pureStorageResourceAssembler;

	@Autowired
	private OffloadTargetsResourceAssembler offloadTargetsResourceAssembler;
	
	@Autowired
	private OffloadTargetResourceAssembler offloadTargetResourceAssembler;
	
	@Autowired
	private HttpAuditLogger httpAuditLogger;

	@Autowired
	private SecurityHelper securityHelper;
	
	
	private OperationMessages om = new OperationMessages();
	
	/**
	 * Lists offload targets. The unnamed Map parameter receives every query parameter, including
	 * filter, sort and embed as raw strings, and all four are handed to BaseQueryOptions together.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/offload", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<OffloadTargetsResource> getPureOffloadTargets(@PathVariable String pureId,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) 
	{
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		
		// The list is built before the audit, so a read that throws leaves no audit entry.
		OffloadTargetsResource resource = offloadTargetsResourceAssembler.toResource(pureId, queryOptions);
		
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("GET",
				"Retrieved all offload targets for Pure storage " +pure.getPure().getName(),
				securityHelper.getSessionId());
		
		return new ResponseEntity<OffloadTargetsResource>(resource,HttpStatus.OK);
	}
	
	/**
	 * Returns one offload target; its own resource supplies the target name, so only the storage
	 * system needs a second lookup.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/offload/{offloadId}", produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
	public HttpEntity<OffloadTargetResource> getPureOffloadTarget(@PathVariable String pureId,@PathVariable String offloadId)
	{	
		OffloadTargetResource resource = offloadTargetResourceAssembler.toResource(pureId,offloadId);
		
		PureStorageResource pure = pureStorageResourceAssembler.toResource(pureId);

		httpAuditLogger.logAuditMessage("GET",
				"Retrieved Pure storage offload target "+resource.getOffloadTarget().getName()+" for Pure storage "+pure.getPure().getName(),
				securityHelper.getSessionId());
		
		return new ResponseEntity<OffloadTargetResource>(resource,HttpStatus.OK);	
	}
}
