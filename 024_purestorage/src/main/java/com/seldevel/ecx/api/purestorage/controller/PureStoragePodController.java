/*
 * Serves read-only JSON views of the pods on one storage array, which the pureId path segment
 * identifies. The list endpoint bundles filter, sort, embed and all raw query parameters into a
 * BaseQueryOptions, and the single-pod endpoint is keyed by podId. Both hand the work to autowired
 * assemblers and wrap the result with status 200. The Filters, Sorters and Embed arguments are
 * converted from request strings by the editors PureStorageValidator registers.
 */
package com.seldevel.ecx.api.purestorage.controller;

import com.seldevel.ecx.api.purestorage.resource.pod.PodResource;
import com.seldevel.ecx.api.purestorage.resource.pod.PodResourceAssembler;
import com.seldevel.ecx.api.purestorage.resource.pod.PodsResource;
import com.seldevel.ecx.api.purestorage.resource.pod.PodsResourceAssembler;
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
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class PureStoragePodController {

	@Autowired
	private PodsResourceAssembler podsResourceAssembler;
	
	@Autowired
	private PodResourceAssembler podResourceAssembler;

	/**
	 * The unnamed Map parameter receives every query parameter, so filter, sort and embed appear
	 * both there and as typed arguments; a missing target binds to false.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/pod", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<PodsResource> getPods(
			@PathVariable String pureId, 
			@RequestParam(required=false) boolean target,
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required=false) Map<String,Object> requestParams)
	{
	    // Create the BaseQueryOptions object
	    BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
	    PodsResource resource = this.podsResourceAssembler.toResource(pureId, queryOptions);
	    return new ResponseEntity<PodsResource>(resource, HttpStatus.OK);		
	}


	@RequestMapping(method = RequestMethod.GET, value = "/{pureId}/pod/{podId}", produces = {"application/json;charset=UTF-8"})
	public HttpEntity<PodResource> getPod(
			@PathVariable String pureId, 
			@PathVariable String podId)
	{
	    // No not-found handling happens here; whatever the assembler returns or throws goes
	    // straight to the caller.
	    PodResource resource = this.podResourceAssembler.toResource(pureId, podId);
	    return new ResponseEntity<PodResource>(resource, HttpStatus.OK);		
	}
}
