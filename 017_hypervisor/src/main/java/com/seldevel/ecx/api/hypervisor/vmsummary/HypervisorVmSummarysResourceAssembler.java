/*
 * Answers a paged query for resource summaries from the performance catalog. getVmSummarysList
 * turns request parameters, filters and sorters into JSON filter and sort strings and counts the
 * records. combineListOfVmSummary then pages through the catalog from the requested start index up
 * to that bound, advancing the start index in the shared BaseQueryOptions and restoring it
 * afterwards. Each record becomes a linked resource through HypervisorVmSummaryResourceAssembler,
 * and the list is wrapped with collection links into a HypervisorResourceSummarysResource.
 */
package com.seldevel.ecx.api.hypervisor.vmsummary;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.catalog.catalogmanager.FilterCriteria;
import com.syncsort.dp.xsb.catalog.catalogprovider.CatalogFactory;
import com.syncsort.dp.xsb.catalog.catalogprovider.DTOCatalogProvider;
import com.syncsort.dp.xsb.persistence.dto.ResourceSummaryDTO;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class HypervisorVmSummarysResourceAssembler {
	@Autowired
	private CatalogFactory catalogFactory;

	@Autowired
	private HypervisorVmSummaryResourceAssembler hypervisorVmSummaryResourceAssembler;

	/**
	 * Path segment of the collection self link; it equals the resourceType string of
	 * HypervisorResourceSummaryResource.
	 */
	public static String HYPERVISOR_VMSUMMARY = "resourcesummary";

	public DTOCatalogProvider getCatalogProvider() {
		// Fetches a new connection on every call; getVmSummarysList fetches one per request and
		// shares it between the count and the page queries.
		DTOCatalogProvider catalogProvider = catalogFactory.getCatalog("performance", null).connect(null);
		return catalogProvider;
	}

	public HypervisorResourceSummarysResource getVmSummarysList(final Map<String, Object> requestParams, final Filters filters,
			BaseQueryOptions queryOptions) {
		DTOCatalogProvider catalogProvider = getCatalogProvider();

		int skipCount = queryOptions.getPageStartIndex();
		Sorters sorters = queryOptions.getSorters();

		// total is kept as an absolute end index, the start index plus the record count, so the
		// paging loop can compare it with pageStartIndex; for example, start 10 with 60 records
		// gives 70. A negative start is not added.
		Long total = 0L;
		if (skipCount > 0) {
			total = (long) skipCount;
		}

		Map<String, String> queryParams = getFilertedParamMap(requestParams, filters, sorters);
		String jsonFilterData = getJsonFilterData(queryParams);

		// The count uses the BASEONLY collection criteria, the same ones the page queries use.
		Long size = getTotalRecords(catalogProvider, jsonFilterData, FilterCriteria.CollectionCriteria.BASEONLY.name());

		total += size;
		
		// Returns every record from the start index up to total, possibly across several catalog
		// queries, not just one page.
		List<ResourceSummaryDTO> vmSummmaryList = combineListOfVmSummary(catalogProvider, requestParams, filters, queryOptions, total, size);

		// Assembler creates list of resource summary resources
		List<HypervisorResourceSummaryResource> resources = new ArrayList<>();
		vmSummmaryList.forEach(vmSummary -> resources.add(hypervisorVmSummaryResourceAssembler.toResource(vmSummary)));

		// Let's add links to collection
		HypervisorVmSummarysResourceLinks links = buildLinks(queryOptions, vmSummmaryList, total);
		// Build a collection of resource summary resources
		CollectionResource<HypervisorResourceSummaryResource> cRes = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, HypervisorController.class);
		// Add collection resource to resourcesummarys resource
		HypervisorResourceSummarysResource hypervisorVmSummarysResource = new HypervisorResourceSummarysResource(cRes);
		return hypervisorVmSummarysResource;
	}
	
	/*
	 * This function puts total result together if size > pageSize. This may loop
	 * more than once to get all the result.
	 */
	private List<ResourceSummaryDTO> combineListOfVmSummary(DTOCatalogProvider catalogProvider, 
			final Map<String, Object> requestParams, final Filters filters,
			BaseQueryOptions queryOptions, Long total, Long size) {
		// Saved because the loop advances the start index inside the caller's queryOptions, which
		// is later passed on to buildCollectionResource.
		int originalStartIndex = queryOptions.getPageStartIndex();
		List<ResourceSummaryDTO> vmSummmarys = new ArrayList<>();
		// Example: with start 10, page size 25 and total 70, the loop queries at 10, 35 and 60,
		// then stops at 85; each query asks for one page size of records.
		while (queryOptions.getPageStartIndex() < total) {

			int skipCount = queryOptions.getPageStartIndex();
			int dataCount = queryOptions.getPageSize();
			Sorters sorters = queryOptions.getSorters();

			Map<String, String> params = getFilertedParamMap(requestParams, filters, sorters);
			String jsonFilterData = getJsonFilterData(params);
			String jsonFieldData = getJsonFieldData(params);
			String jsonSortData = getJsonSortData(params);

			List<ResourceSummaryDTO> tempVmSummmarys = catalogProvider.query(new ResourceSummaryDTO(), jsonFilterData, jsonFieldData,
					jsonSortData, skipCount, dataCount, FilterCriteria.CollectionCriteria.BASEONLY.name());
			
			vmSummmarys.addAll(tempVmSummmarys);
			// With a page size of 0 the start index would never advance, so the loop stops after
			// one query.
			if (queryOptions.getPageSize() == 0)
				break;

			queryOptions.setPageStartIndex(queryOptions.getPageStartIndex() + queryOptions.getPageSize());
		}
		// put original startIndex in queryOptions
		queryOptions.setPageStartIndex(originalStartIndex);

		return vmSummmarys;
	}	
	
	/**
	 * Builds the filter JSON from the recognised request parameters plus the caller's filters, and
	 * the sort JSON from the sorters, under the keys filter and sort.
	 */
	private Map<String, String> getFilertedParamMap(final Map<String, Object> requestParams, final Filters filters, Sorters sorters) {

		List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
		Map<String, String> params = new HashMap<>();

		// Keys match case-insensitively: jobSessionId filters on sessionId, jobId on jobId, and
		// both jobKey and jobPK on jobPK; other keys are ignored. Values are cast to String, so a
		// non-String value throws ClassCastException.
		requestParams.forEach((k, v) -> {
			if (k.equalsIgnoreCase("jobSessionId")) {
				filterWithOps.add(new JsonFilterWithOp("sessionId", "=", (String) v));
			}

			if (k.equalsIgnoreCase("jobId")) {
				filterWithOps.add(new JsonFilterWithOp("jobId", "=", (String) v));
			}

			if (k.equalsIgnoreCase("jobKey") || k.equalsIgnoreCase("jobPK")) {
				filterWithOps.add(new JsonFilterWithOp("jobPK", "=", (String) v));
			}
			
		});

		// Add any other supplied filter
		if (filters != null && filters.getFilters() != null) {
			// Caller filters come after the request-parameter filters and keep their own operator.
			for (FilterWithOp filter : filters.getFilters()) {
				filterWithOps.add(new JsonFilterWithOp(filter.getProperty(), filter.getOp(), filter.getValue()));
			}
		}

		// The filter entry is always present, even when no filter was collected.
		params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));

		// Sort is only added when sorters exist, so getJsonSortData may return null.
		if (sorters != null && sorters.getSorters() != null) {
			params.put("sort", Sorter.toString(sorters.getSorters()));
		}

		return params;
	}
	
	private static String getJsonFilterData(Map<String, String> queryParams) {
		return queryParams.get("filter");
	}

	/**
	 * Maps from getFilertedParamMap hold only filter and sort, so this yields null for them.
	 */
	private static String getJsonFieldData(Map<String, String> queryParams) {
		return queryParams.get("fields");
	}

	protected String getJsonSortData(Map<String, String> queryParams) {
		return queryParams.get("sort");
	}
	
	private Long getTotalRecords(DTOCatalogProvider provider, String jsonFilterData, String copyType) {
		Long totalRecords = provider.getTotalRecords(new ResourceSummaryDTO(), null, copyType);
		return totalRecords;
	}

	/**
	 * Returns a one-element equality filter when property is non-empty and value is non-null, and
	 * an empty list otherwise.
	 */
	private List<JsonFilterWithOp> createContentViewFilters(String property, String value) {
		List<JsonFilterWithOp> filterWithOps = new ArrayList<>();
		if (property != null && !property.isEmpty() && value != null) {
			filterWithOps.add(new JsonFilterWithOp(property, "=", value));
		}
		return filterWithOps;
	}	
	
	/**
	 * The collection self link is the controller base path plus /resourcesummary; up is the
	 * controller base path with rel "up".
	 */
	private HypervisorVmSummarysResourceLinks buildLinks(BaseQueryOptions queryOptions,
			List<ResourceSummaryDTO> vmSummaries, Long total) {
		HypervisorVmSummarysResourceLinks links = new HypervisorVmSummarysResourceLinks();
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(HypervisorController.class);
		Link vmsummary = controllerLink.slash(HYPERVISOR_VMSUMMARY).withSelfRel();
		Link up = controllerLink.withRel("up");
		links.setSelf(vmsummary);
		links.setUp(up);
		return links;
	}
}
