/*
 * Spring MVC controller for the application root. GET "/" lists every registered
 * ApplicationControllerInfo through the resources assembler, POST "query" hands the request body
 * to the query service, and POST "search" resolves the application type to a registered info
 * before delegating to the search service. OPTIONS on any path returns Allow and CORS headers. The
 * search handler depends on the lookup map that initialize builds after injection, and each data
 * handler wraps the raw request parameters in a BaseQueryOptions before delegating.
 */
package com.seldevel.ecx.api.application.controller;

import com.seldevel.ecx.api.application.httpprovider.ProviderFactory;
import com.seldevel.ecx.api.application.query.ApplicationQueryParams;
import com.seldevel.ecx.api.application.query.ApplicationQueryResource;
import com.seldevel.ecx.api.application.query.ApplicationResourceQuery;
import com.seldevel.ecx.api.application.resource.ApplicationsResourceAssembler;
import com.seldevel.ecx.api.application.search.ApplicationResourceSearch;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourcesSupport;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.PostConstruct;
import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
public class RootController {

	private static final Logger logger = LoggerFactory.getLogger(RootController.class);

	@Autowired
	private ApplicationsResourceAssembler applicationsResourceAssembler;
	@Autowired
	private ApplicationResourceQuery applicationResourceQuery;
	@Autowired
	private ApplicationResourceSearch applicationResourceSearch;

	@Autowired
	@Qualifier("httpResponseCatalogProviderFactory")
	private ProviderFactory httpResponseCatalogProviderFactory;

	/**
	 * Receives the ApplicationControllerInfo beans that Spring injects by resource lookup; GET "/"
	 * uses this list directly and initialize indexes it.
	 */
	@Resource
	private List<ApplicationControllerInfo> applicationControllerInfos;

	/**
	 * Keyed by lower-cased application type and null until initialize runs. If two infos share a
	 * type differing only in case, the later one in the list replaces the earlier.
	 */
	private Map<String, ApplicationControllerInfo> controllerInfoTypeMap;

	/* Indexes the controller infos by lower-cased application type */
	@PostConstruct
	public void initialize(){
		controllerInfoTypeMap = new TreeMap<String, ApplicationControllerInfo>();
		for(ApplicationControllerInfo applicationControllerInfo : applicationControllerInfos){
			// Lower-casing here and again in search makes lookup case-insensitive: a registered
			// "Oracle" is stored as "oracle", so a request for "ORACLE" finds it.
			final String applicationType = applicationControllerInfo.getApplicationType().toLowerCase();
			controllerInfoTypeMap.put(applicationType , applicationControllerInfo);
		}
	}

	@RequestMapping(method = RequestMethod.GET, value = "/", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<String> getApplications(@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {

		// A Map parameter without a name binds every request parameter, so requestParams also
		// contains filter, sort and embed alongside any paging or other options.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, filters, sorters, embed);

		// Passes the whole injected list rather than the map, so the listing covers every
		// registered info, with null as the third argument.
		String resource = applicationsResourceAssembler.toResource(queryOptions, applicationControllerInfos, null);

		return new ResponseEntity<String>(resource, HttpStatus.OK);
	}

	/**
	 * @return request entity
	 */
	@RequestMapping(value = { "/**" }, method = { RequestMethod.OPTIONS }, produces = "application/json;charset=UTF-8")
	public HttpEntity handleOptionsRequest() {
		HttpHeaders headers = new HttpHeaders();
		headers.add("Allow", "GET, OPTIONS");
		headers.add("Access-Control-Allow-Origin", "*");
		headers.add("Access-Control-Expose-Headers", "Location");
		return new ResponseEntity(headers, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.POST, value = "query", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<ApplicationQueryResource> query(@RequestParam(required = false) Map<String, Object> requestParams,
			@RequestBody ApplicationQueryParams queryBody) {

		// Filters, sorters and embed are null here because the query criteria arrive in the
		// request body.
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);

		ApplicationQueryResource resource = applicationResourceQuery.query(queryBody, queryOptions);

		return new ResponseEntity<ApplicationQueryResource>(resource, HttpStatus.OK);
	}

	@RequestMapping(method = RequestMethod.POST, value = "search", produces = { "application/json;charset=UTF-8" })
	public HttpEntity<BaseResourcesSupport> search(@RequestParam String resourceType, @RequestParam String applicationType,
			@RequestParam(required = false) boolean maskedonly, @RequestParam(required = false) boolean caseSensitive,
			@RequestParam(required = false) Map<String, Object> requestParams, @RequestBody Map<String, String> queryBody) {

		final ApplicationControllerInfo applicationControllerInfo = controllerInfoTypeMap.get(applicationType.toLowerCase());
		// An unregistered type returns 400 with an empty body before any search is attempted.
		if (applicationControllerInfo == null) {
			return new ResponseEntity<BaseResourcesSupport>(HttpStatus.BAD_REQUEST);
		}

		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams, null, null, null);

		// Passes the registered type's own spelling rather than the caller's: a request for
		// "ORACLE" searches with "Oracle".
		BaseResourcesSupport resource = applicationResourceSearch.search(applicationControllerInfo.getApplicationType(), resourceType,
				queryBody, maskedonly, caseSensitive, queryOptions);

		return new ResponseEntity<BaseResourcesSupport>(resource, HttpStatus.OK);
	}

}
