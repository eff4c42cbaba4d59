/*
 * Serves read-only GET endpoints for storage types: /storageType lists every type the session
 * reports, and /storageType/{type} returns one. Both pass the session's descriptions to a resource
 * assembler and wrap the result in a 200 response through small private helpers. A type the
 * session cannot find is rethrown as StorageProviderException, with the original exception kept as
 * cause.
 */
package com.seldevel.ecx.api.storage.controller;

import com.seldevel.ecx.api.storage.exception.StorageProviderException;
import com.seldevel.ecx.api.storage.resource.StorageTypeResource;
import com.seldevel.ecx.api.storage.resource.StorageTypeResourceAssembler;
import com.seldevel.ecx.api.storage.resource.StorageTypesResource;
import com.seldevel.ecx.api.storage.resource.StorageTypesResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.storage.exception.StorageTypeNotFoundException;
import com.seldevel.ecx.serviceprovider.common.storage.util.StorageProviderFactoryDescription;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.ExposesResourceFor;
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
@RequestMapping(value = "/storageType", produces = MediaType.APPLICATION_JSON_VALUE + ";charset=UTF-8")
@ExposesResourceFor(StorageProviderFactoryDescription.class)
public class StorageTypeController extends StorageControllerBase{

	@Autowired
	private StorageTypeResourceAssembler storageTypeResourceAssembler;
	
	@Autowired
	private StorageTypesResourceAssembler storageTypesResourceAssembler;

	/**
	 * Filter, sort and embed are bound twice, as typed parameters and inside requestParams, which
	 * collects all query parameters; BaseQueryOptions receives both.
	 */
	@RequestMapping(method = RequestMethod.GET)
	public HttpEntity<StorageTypesResource> getTypes(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams)
	{

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,filters,sorters,embed);
		List<StorageProviderFactoryDescription> types = getStorageSession().getStorageTypes();

		return generateStorageTypesResponse(types,queryOptions);
	}
	
	/**
	 * Passes the query options to the assembler along with the types and always answers 200.
	 */
	private ResponseEntity<StorageTypesResource> generateStorageTypesResponse(List<StorageProviderFactoryDescription> types,
			BaseQueryOptions queryOptions) {
		
		StorageTypesResource resource = storageTypesResourceAssembler.toResource(types,queryOptions);
		return new ResponseEntity<StorageTypesResource>(resource, HttpStatus.OK);
	}	
	
	/**
	 * Only StorageTypeNotFoundException is translated; any other failure from the session or the
	 * assembler propagates as thrown.
	 */
	@RequestMapping(method = RequestMethod.GET, value = "/{type}")
	public HttpEntity<StorageTypeResource> getType(
			@PathVariable String type,
			@RequestParam(required = false) Map<String, Object> requestParams)
	{
		try {
			StorageProviderFactoryDescription description = getStorageSession().getStorageType(type);
			return generateStorageTypeResponse(description);
		} catch (StorageTypeNotFoundException e) {
			throw new StorageProviderException(e.getMessage(), e);
		}
	}
	
	/**
	 * Builds the single-type resource with no query options and always answers 200.
	 */
	private ResponseEntity<StorageTypeResource> generateStorageTypeResponse(StorageProviderFactoryDescription type) {
		
		StorageTypeResource resource = storageTypeResourceAssembler.toResource(type);
		return new ResponseEntity<StorageTypeResource>(resource, HttpStatus.OK);
	}	

}
