/*
 * Builds the paged summary listing linked to ProgressController. getSummariesList turns request
 * parameters, client filters, sort order and an earliest timestamp into a JSON filter string. It
 * asks the "performance" catalog how many rows match, then pages through the catalog from index 0
 * and wraps each row with SummaryResourceAssembler. The list and a self link are packed into a
 * ProgressSummariesResource. Spring injects the catalog factory and the per-item assembler, and
 * both must be set before any call. The caller's BaseQueryOptions has its page start index moved
 * while fetching and set back afterwards.
 */
package com.seldevel.ecx.api.progress.summary;

import com.seldevel.ecx.api.progress.controller.ProgressController;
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

/**
 * Mapping between {@link ResourceSummaryDTO}s and {@link ProgressSummariesResource}.
 */
@Component
public class SummariesResourceAssembler {

	@Autowired
	private CatalogFactory catalogFactory;
	@Autowired
	private SummaryResourceAssembler summaryResourceAssembler;


	public static String HYPERVISOR_VMSUMMARY = "resourcesummary";

	/**
	 * Asks the factory for the catalog named "performance" and connects with a null argument.
	 * getSummariesList calls this once per request and uses the provider for both the count and
	 * the page queries.
	 */
	public DTOCatalogProvider getCatalogProvider() {
		DTOCatalogProvider catalogProvider = catalogFactory.getCatalog("performance", null)
				.connect(null);
		return catalogProvider;
	}

	public ProgressSummariesResource getSummariesList(Map<String, Object> requestParams, Filters filters,
			BaseQueryOptions queryOptions, long earliestTimestamp) {

		DTOCatalogProvider catalogProvider = getCatalogProvider();

		int skipCount = queryOptions.getPageStartIndex();
		Sorters sorters = queryOptions.getSorters();

		// total starts at the requested start index. A request starting at 20 whose filter matches
		// 35 rows gives total 55, and a start index of 0 or below adds nothing.
		Long total = 0L;
		if (skipCount > 0) {
			total = (long) skipCount;
		}

		// The map also holds the sort entry, but the count below uses only the filter string.
		Map<String, String> queryParams = getFilertedParamMap(requestParams, filters, sorters, earliestTimestamp);
		String jsonFilterData = getJsonFilterData(queryParams);
		
		// Counts matches in the BASEONLY collection, the same criteria the page queries use.
		Long size = getTotalRecords(catalogProvider, jsonFilterData, FilterCriteria.CollectionCriteria.BASEONLY.name());
		 total += size;

		// With the numbers above and page size 10, the queries run at 0, 10, 20 and 30. The one at
		// 30 returns 5 rows, fewer than 10, so fetching stops with all 35 rows.
		List<ResourceSummaryDTO> vmSummmaryList = combineListOfVmSummary(catalogProvider, requestParams, filters,
				queryOptions, total, size, earliestTimestamp);

		List<ResourceSummaryResource> resources = new ArrayList<ResourceSummaryResource>();
		vmSummmaryList.forEach(vmSummary -> resources.add(summaryResourceAssembler.toResource(vmSummary)));

		// Only a self link to ProgressController is set on the collection.
		SummariesResourceLinks links = buildLinks(queryOptions, vmSummmaryList, total);

		 // ResourceUtility combines the items, the links and the paging in queryOptions. This
		 // happens after the start index was restored, so the requested page is used.
		 CollectionResource<ResourceSummaryResource> cRes = ResourceUtility.buildCollectionResource(resources, links,
		 queryOptions,
		 ProgressController.class);
		ProgressSummariesResource hypervisorVmSummarysResource = new ProgressSummariesResource(cRes);
		return hypervisorVmSummarysResource;
	}

	/**
	 * Collects rows by repeated queries of pageSize rows, starting from 0 rather than the caller's
	 * start index. The loop ends when the start index reaches total or a page comes back short. It
	 * also ends after one query when the page size is 0, because the index would never advance.
	 */
	private List<ResourceSummaryDTO> combineListOfVmSummary(DTOCatalogProvider catalogProvider,
			Map<String, Object> requestParams, Filters filters, BaseQueryOptions queryOptions, Long total, Long size,
			long earliestTimestamp) {

		int originalStartIndex = queryOptions.getPageStartIndex();
		// The shared options object serves as the loop cursor, so its start index is reset here.
		queryOptions.setPageStartIndex(0);

		List<ResourceSummaryDTO> vmSummmarys = new ArrayList<ResourceSummaryDTO>();
		while (queryOptions.getPageStartIndex() < total) {
			int skipCount = queryOptions.getPageStartIndex();
			int dataCount = queryOptions.getPageSize();
			Sorters sorters = queryOptions.getSorters();
			Map<String, String> params = getFilertedParamMap(requestParams, filters, sorters, earliestTimestamp);
			String jsonFilterData = getJsonFilterData(params);
			String jsonFieldData = getJsonFieldData(params);
			String jsonSortData = getJsonSortData(params);

			List<ResourceSummaryDTO> tempVmSummmarys = catalogProvider.query(new ResourceSummaryDTO(), jsonFilterData,
					jsonFieldData, jsonSortData, skipCount, dataCount, FilterCriteria.CollectionCriteria.BASEONLY.name());
			vmSummmarys.addAll(tempVmSummmarys);
			if (queryOptions.getPageSize() == 0 || tempVmSummmarys.size() < dataCount) {
				break;
			}
			queryOptions.setPageStartIndex(queryOptions.getPageStartIndex() + queryOptions.getPageSize());
		}
		// Gives the caller its own start index back once the loop ends normally, because
		// getSummariesList passes the same options on to build the collection.
		queryOptions.setPageStartIndex(originalStartIndex);
		return vmSummmarys;
	}

	
	/**
	 * Returns a map whose "filter" key is always set and whose "sort" key is set only when sorters
	 * are given.
	 */
	private Map<String, String> getFilertedParamMap(Map<String, Object> requestParams, Filters filters, Sorters sorters,
			long earliestTimestamp) {

		List<JsonFilterWithOp> filterWithOps = new ArrayList<>();

		Map<String, String> params = new HashMap<String, String>();


		// Request parameter keys match case-insensitively, and their values must be Strings or the
		// cast throws ClassCastException. jobKey and jobPK both become a jobPK equality filter, so
		// passing both adds two conditions.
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

		if (filters != null && filters.getFilters() != null) {
			for (FilterWithOp f : filters.getFilters()) {
				String name = f.getProperty();
				String convertedName = name;
				// Names are mapped exactly and case-sensitively: "id" becomes "pk" and
				// "jobSessionId" becomes "sessionId". Any other name, including null, passes
				// through with its operator and value unchanged.
				if (name != null && name.equals("id")) {
					convertedName = "pk";
				} else if (name != null && name.equals("jobSessionId")) {
					convertedName = "sessionId";
				}
				filterWithOps.add(new JsonFilterWithOp(convertedName, f.getOp(), f.getValue()));
			}
		}
	
		// Values 0 and 1 add no bound. A value of 5000 adds a greater-than condition on sessionId
		// with the text "5000".
		if (earliestTimestamp > 1) {
			filterWithOps.add(new JsonFilterWithOp("sessionId", FilterCriteria.FilterOp.GREATER_THAN.getName(), Long.toString(earliestTimestamp)));
		}
		
		// All collected conditions, from request parameters, client filters and the timestamp, are
		// serialized together into the single "filter" entry.
		params.put("filter", JsonFilterWithOp.toString(filterWithOps.toArray(new JsonFilterWithOp[0])));

		if (sorters != null && sorters.getSorters() != null) {
			params.put("sort", Sorter.toString(sorters.getSorters()));
		}

		return params;
	}

	/**
	 * Each of these lookups returns null when its key is absent from the map.
	 */
	private static String getJsonFilterData(Map<String, String> queryParams) {
		return queryParams.get("filter");
	}

	/**
	 * getFilertedParamMap puts no "fields" key, so this returns null for the maps it builds.
	 */
	private static String getJsonFieldData(Map<String, String> queryParams) {

		return queryParams.get("fields");
	}
	protected String getJsonSortData(Map<String, String> queryParams) {

		return queryParams.get("sort");
	}

	/**
	 * Counts the summaries of copyType that match jsonFilterData.
	 */
	private Long getTotalRecords(DTOCatalogProvider provider, String jsonFilterData, String copyType) {

		Long totalRecords = provider.getTotalRecords(new ResourceSummaryDTO(), jsonFilterData, copyType);
		return totalRecords;
	}

	/**
	 * Returns an empty list when property is null or empty or value is null; otherwise it returns
	 * one equality condition.
	 */
	private List<JsonFilterWithOp> createContentViewFilters(String property, String value) {
		List<JsonFilterWithOp> filterWithOps = new ArrayList<>();

		if ((property == null) || (property.isEmpty()) || (value == null)) {
			return filterWithOps;
		}

		filterWithOps.add(new JsonFilterWithOp(property, "=", value));

		return filterWithOps;
	}
	/**
	 * Builds a self link to ProgressController's base mapping; no paging links are added here.
	 */
	private SummariesResourceLinks buildLinks(BaseQueryOptions queryOptions, List<ResourceSummaryDTO> vmSummaries,
			Long total) {

		SummariesResourceLinks links = new SummariesResourceLinks();

		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ProgressController.class);
		Link self = controllerLink.withSelfRel();
		links.setSelf(self);

		return links;
	}

	/**
	 * @return the catalogFactory
	 */
	public CatalogFactory getCatalogFactory() {
		return catalogFactory;
	}

	/**
	 * @param catalogFactory
	 *            the catalogFactory to set
	 */
	public void setCatalogFactory(CatalogFactory catalogFactory) {
		this.catalogFactory = catalogFactory;
	}

	/**
	 * @return the summaryResourceAssembler
	 */
	public SummaryResourceAssembler getSummaryResourceAssembler() {
		return summaryResourceAssembler;
	}

	/**
	 * @param summaryResourceAssembler
	 *            the summaryResourceAssembler to set
	 */
	public void setSummaryResourceAssembler(SummaryResourceAssembler summaryResourceAssembler) {
		this.summaryResourceAssembler = summaryResourceAssembler;
	}


}
