/*
 * Serves the volume endpoints: a GET for the list, a GET for one volume by id, and an OPTIONS
 * reply for any path below the base. Each GET handler passes straight to a package-private helper.
 * The helper turns the request inputs into what one of the two injected assemblers needs and wraps
 * the assembled resource in a 200 response. The list path packs the raw parameter map, filters,
 * sorters and embed into a BaseQueryOptions. The single path reduces the parameter map to one
 * catalog-related value through ApplicationUtil and passes it on with the id.
 */
package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.domain.ApplicationAPIConstants;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumeInfoResource;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumeInfoResourceAssembler;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumeInfosResource;
import com.seldevel.ecx.api.application.resource.volume.ApplicationVolumeInfosResourceAssembler;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.mangofactory.swagger.annotations.ApiIgnore;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.util.Map;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * The base path comes from APPLICATION_VOLUME, which is "volume", so the method mappings below are
 * relative to it: "" is the list and "{volumeId}" is one volume.
 */
@Controller
@Api(value = VolumeController.Documentation.TITLE)
@RequestMapping(ApplicationAPIConstants.APPLICATION_VOLUME)
public class VolumeController {

	@Autowired
	private ApplicationVolumeInfosResourceAssembler applicationVolumeInfosResourceAssembler;

	@Autowired
	private ApplicationVolumeInfoResourceAssembler applicationVolumeInfoResourceAssembler;

	/**
	 * Annotation values must be compile-time constants, so the Swagger keys are kept here as
	 * static final String fields rather than built at run time.
	 */
	public static final class Documentation {

		public final static String TITLE = "API_DOCUMENTATION_OPERATIONS_APPLICATION_VOLUME_TITLE";

		private static final class Operations {
			public final static String FIND_ALL = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_VOLOUME_FIND_ALL$>";
			public final static String FIND_BY_ID = "<$key:API_DOCUMENTATION_OPERATIONS_APPLICATION_VOLUME_FIND_BY_ID$>";
		}
	}

	@PostConstruct
	public void initialize() {
	}

	/**
	 * Every parameter is optional, so an absent filter, sort or embed arrives as null. The unnamed
	 * Map parameter receives all request parameters, including the raw filter, sort and embed
	 * strings.
	 */
	@ApiOperation(value = Documentation.Operations.FIND_ALL)
	@RequestMapping(value = "", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationVolumeInfosResource> getVolumes(@RequestParam(value = "filter", required = false) Filters filters,
	                                                             @RequestParam(value = "sort", required = false) Sorters sorters,
	                                                             @RequestParam(value = "embed", required = false) Embed embed,
	                                                             @RequestParam(required = false) Map<String, Object> requestParams) {
		return getVolumesFromHlo(filters, sorters, embed, requestParams);
	}

	HttpEntity<ApplicationVolumeInfosResource> getVolumesFromHlo(final Filters filters,
	                                                             final Sorters sorters,
	                                                             final Embed embed,
	                                                             final Map<String, Object> requestParams) {
		// Nulls from absent parameters go into BaseQueryOptions unchanged; the raw map comes
		// first, then filters, sorters and embed.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);
		ApplicationVolumeInfosResource resource = applicationVolumeInfosResourceAssembler.toResource(queryOptions);
		// The status is always 200; anything the assembler throws leaves the method before a
		// response is built here.
		return new ResponseEntity<ApplicationVolumeInfosResource>(resource, HttpStatus.OK);
	}

	/**
	 * The volume id is the path segment after the base, so "volume/42" gives volumeId "42"; any
	 * query parameters land in requestParams.
	 */
	@ApiOperation(value = Documentation.Operations.FIND_BY_ID)
	@RequestMapping(value = "{volumeId}", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
	public HttpEntity<ApplicationVolumeInfoResource> getVolume(@PathVariable String volumeId, @RequestParam(required = false) Map<String, Object> requestParams) {
		return getVolumeFromHlo(volumeId, requestParams);
	}

	HttpEntity<ApplicationVolumeInfoResource> getVolumeFromHlo(final String volumeId, final Map<String, Object> requestParams) {
		// Only this one value derived from the parameter map reaches the assembler; the other
		// parameters go no further.
		final String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(requestParams);
		ApplicationVolumeInfoResource resource = applicationVolumeInfoResourceAssembler.toResource(volumeId, fromParam);
		return new ResponseEntity<ApplicationVolumeInfoResource>(resource, HttpStatus.OK);
	}

    @ApiIgnore
    @RequestMapping(value = "/**", method = RequestMethod.OPTIONS,  produces = "application/json;charset=UTF-8")
    public HttpEntity handleOptionsRequest() {
        HttpHeaders headers = new HttpHeaders();
        // Lists GET and OPTIONS, the only methods this controller maps.
        headers.add("Allow", "GET, OPTIONS");
        // Under CORS, browser scripts on another origin can read the Location header only if it is
        // exposed like this.
        headers.add("Access-Control-Expose-Headers", "Location");
        return new ResponseEntity(headers, HttpStatus.OK);
    }

}
