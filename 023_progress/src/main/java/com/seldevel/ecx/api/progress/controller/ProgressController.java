/*
 * Serves the progress summary listing on "/" over GET and POST and returns it as JSON with status
 * 200. The GET handler wraps the query parameters in BaseQueryOptions and turns an optional "days"
 * parameter into an epoch-millisecond cutoff. It then hands both to the injected
 * SummariesResourceAssembler, which builds the result. The POST handler reads its filters from the
 * JSON body instead of the query string and then calls the GET handler directly, so both paths
 * share the same cutoff and assembly steps.
 */
package com.seldevel.ecx.api.progress.controller;

import com.seldevel.ecx.api.progress.resource.FilterRequest;
import com.seldevel.ecx.api.progress.summary.ProgressSummariesResource;
import com.seldevel.ecx.api.progress.summary.SummariesResourceAssembler;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Embed;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.wordnik.swagger.annotations.Api;
import com.wordnik.swagger.annotations.ApiOperation;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;

/**
 * Implementations for all Progress module related endpoints
 */
@Controller
@Api(value = ProgressController.Documentation.TITLE)
public class ProgressController {

	/**
	 * Name of the days query paramater
	 */
	private static final String DAYS_KEY = "days";
	/**
	 * Injected by Spring; the setter below also allows wiring it by hand, and both handlers need
	 * it set before a request arrives.
	 */
	@Autowired
	private SummariesResourceAssembler progressSummaryResourceAssembler;

	/**
	 * Constructor
	 */
	public ProgressController() {
		super();
	}

	/**
	 * Lists summary of progress processes
	 * 
	 * @param filters
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @return http entity of {@link ProgressSummariesResource}
	 */
	@ApiOperation(Documentation.Operations.GET_SUMMARY_JOBSESSION)
	@RequestMapping(value = "/", method = RequestMethod.GET, produces = {
			"application/json;charset=UTF-8" })
	public HttpEntity<ProgressSummariesResource> getSummariesForJobSession(
			@RequestParam(value = "filter", required = false) Filters filters,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// Stays 0 when no "days" parameter is given, and that 0 is what the assembler receives as
		// the cutoff.
		long earliestTimestamp = 0;
		BaseQueryOptions queryOptions = new BaseQueryOptions(requestParams,
				filters, sorters, embed);
		// The unnamed map receives every query parameter, so "days" is read from it; e.g. days=7
		// gives a cutoff of the current time minus 7 × 86,400,000 = 604,800,000 ms.
		if (requestParams != null && requestParams.containsKey(DAYS_KEY)) {
			// A non-numeric value makes Integer.valueOf throw NumberFormatException, so the
			// request ends before the assembler is called.
			int days = Integer.valueOf(requestParams.get(DAYS_KEY).toString());
			// Uses JDK8 instant
			earliestTimestamp = Instant.now().minus(days, ChronoUnit.DAYS)
					.toEpochMilli();
		} 
		ProgressSummariesResource summaries = progressSummaryResourceAssembler
					.getSummariesList(requestParams, filters, queryOptions,
							earliestTimestamp);
		return new ResponseEntity<ProgressSummariesResource>(summaries,
				HttpStatus.OK);
	}

	/**
	 * Alternate end point of getSummariesForJobSession
	 * 
	 * @param filterRequest
	 * @param sorters
	 * @param embed
	 * @param requestParams
	 * @return http entity of {@link ProgressSummariesResource}
	 */
	@RequestMapping(value = "/", method = RequestMethod.POST, produces = {
			"application/json;charset=UTF-8" })
	public HttpEntity<ProgressSummariesResource> postGetSummariesForJobSession(
			@RequestBody FilterRequest filterRequest,
			@RequestParam(value = "sort", required = false) Sorters sorters,
			@RequestParam(value = "embed", required = false) Embed embed,
			@RequestParam(required = false) Map<String, Object> requestParams) {
		// A missing body yields Filters built from null rather than a null Filters object; on this
		// path the filters passed on come only from the body.
		Filters filters = new Filters(
				filterRequest != null ? filterRequest.getFilters() : null);
		return getSummariesForJobSession(filters, sorters, embed, requestParams);
	}

	/**
	 * Messages & keys for Swagger documentation
	 */
	public static final class Documentation {
		public static final String TITLE = "API_DOCUMENTATION_OPERATIONS_PROGRESS_TITLE";

		private static final class Operations {

			/**
			 * Message key rather than display text; the ApiOperation annotation on
			 * getSummariesForJobSession refers to it.
			 */
			public static final String GET_SUMMARY_JOBSESSION = "<$key:API_DOCUMENTATION_OPERATIONS_GET_VM_SUMMARY_JOBSESSION$>";
		}
	}

	public SummariesResourceAssembler getProgressSummaryResourceAssembler() {
		return progressSummaryResourceAssembler;
	}

	public void setProgressSummaryResourceAssembler(
			SummariesResourceAssembler progressSummaryResourceAssembler) {
		this.progressSummaryResourceAssembler = progressSummaryResourceAssembler;
	}

}
