/*
 * Turns application servers into HAL-style collection resources with links, either as a catalog
 * object or as a JSON string. The string path picks servers from the registrar by explicit pk list
 * or by listing and filtering them. It then prefixes sort properties and wraps each server through
 * the injected single-server assembler. The mapper and both injected beans are set up by the
 * container, so instances must come from it before any method is called.
 */
package com.seldevel.ecx.api.applicationserver.resource;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.seldevel.ecx.api.applicationserver.util.ApplicationServerUtil;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServer;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServerRbac;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServerRegistar;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.StringUtils;

public class ApplicationServersResourceAssembler {

	@Autowired
	private ApplicationServerResourceAssembler applicationServerResourceAssembler;

	/**
	 * Built once in init with the collection name mixin, so the collection resource serialized by
	 * toResource carries the names from that mixin.
	 */
	private ObjectMapper mapper;

	@Autowired
	private ApplicationServerRbac rbac;

	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, ApplicationServersResourceNameMixin.class);
	}

	/**
	 * Catalog variant: the caller supplies the servers, requestParams is passed to every
	 * per-server catalog conversion and to the self link, and no create link is built.
	 */
	public ApplicationServersResource toCatalogResource(ApplicationServer servers[],
			BaseQueryOptions queryOptions, String requestParams) {

		// A null options object is replaced by one built from an empty map, so the collection
		// builder always receives options.
		if (queryOptions == null)
			queryOptions = new BaseQueryOptions(new HashMap<>());
		if (queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				// Rewrites each sort property in place on the caller's options, e.g. "name"
				// becomes "server.name".
				sortItem.setProperty("server." + sortItem.getProperty());
			}
		}
		List<ApplicationServerResource> resources = new ArrayList<>();
		for (ApplicationServer server : servers) {
			resources.add(applicationServerResourceAssembler.toCatalogResource(server, requestParams));
		}
		ApplicationServersResourceLinks links = new ApplicationServersResourceLinks();
		links.buildCatalogLinks(requestParams);
		ApplicationServersResource resource = new ApplicationServersResource(ResourceUtility
				.buildCollectionResource(resources, links, queryOptions, ApplicationServerController.class));

		return resource;
	}

	public String toResource(ApplicationServerRegistar appServerRegistar, boolean includeDeleted,
			BaseQueryOptions queryOptions) {

		Filters filters = null;
		if (queryOptions != null) {
			filters = queryOptions.getFilters();
		}

		List<ApplicationServer> appServers = new ArrayList<>();
		// With a pk filter only the listed ids are read, so includeDeleted and every other filter
		// are ignored. Any operator other than IN leaves the list empty.
		if (filters != null && filters.getFilter("pk") != null) {
			String op = filters.getFilter("pk").getOp();
			if (op.equals(FilterOperator.IN.toString())) {
				// The comma list becomes a set, so "a,a,b" reads two servers, not three.
				Set<String> ids = StringUtils
						.commaDelimitedListToSet(filters.getFilter("pk").getValue());
				for (String id : ids) {
					appServers.add(appServerRegistar.read(id));
				}
			}
		} else {
			// Without a pk filter all servers are listed, deleted ones too when includeDeleted is
			// set, and then narrowed by the remaining filters.
			appServers = filterAppServer(appServerRegistar.listAll(includeDeleted), filters);
		}
		if (queryOptions != null && queryOptions.getSorters() != null) {
			for (Sorter sortItem : queryOptions.getSorters().getSorters()) {
				sortItem.setProperty("server." + sortItem.getProperty());
			}
		}
		CollectionResource<ApplicationServerResource> resource = buildApplicationServersResource(appServers,
				queryOptions);

		return ApplicationServerUtil.jsonToString(mapper, resource);
	}

	/**
	 * Keeps a server only if no usable filter rejects it. Null servers are dropped, and filters
	 * missing an operator or property are skipped. With no filters the input list itself is
	 * returned unfiltered, null entries included.
	 */
	private List<ApplicationServer> filterAppServer(List<ApplicationServer> appServers, Filters filters) {

		List<ApplicationServer> filteredAppServers = new ArrayList<>();

		if (filters == null || filters.getFilters() == null || filters.getFilters().length == 0) {
			return appServers;
		}

		for (ApplicationServer appServer : appServers) {

			if (appServer == null)
				continue;

			boolean filtered = false;
			for (FilterWithOp filter : filters.getFilters()) {
				if (filter == null || filter.getOp() == null || filter.getProperty() == null) {
					continue;
				}

				String property = filter.getProperty();
				String op = filter.getOp();
				String value = filter.getValue();
				String filterTarget = null;
				Set<String> filterArray = null;

				if (property.equals("applicationType")) {
					// A non-empty type set wins over the single type. If the server has neither,
					// EQUAL gets the filter value itself as target and so always matches, while
					// NOT_EQUAL gets "" and matches nothing. For example, "applicationType eq
					// Oracle" keeps a typeless server.
					if (appServer.getApplicationTypes() != null && ! appServer.getApplicationTypes().isEmpty())
						filterArray = appServer.getApplicationTypes();
					else if (appServer.getApplicationType() != null)
						filterTarget = appServer.getApplicationType();
					else
						filterTarget = op.equals(FilterOperator.EQUAL.toString()) ? value.toLowerCase() : "";
					// Only the filter value is lowercased; the server's own types are compared
					// exactly as stored.
					value = value.toLowerCase();
				}

				if (op.equals(FilterOperator.EQUAL.toString())) {
					if (filterArray != null && !filterArray.contains(value))
						filtered = true;
					else if (filterArray == null && (filterTarget == null || !filterTarget.equals(value))) {
						filtered = true;
					}
				} else if (op.equals(FilterOperator.NOT_EQUAL.toString())) {
					if (filterArray != null && filterArray.contains(value))
						filtered = true;
					else if (filterTarget != null && filterTarget.equals(value)) {
						filtered = true;
					}
				}

				// One rejecting filter is enough, so the remaining filters are not checked.
				if (filtered)
					break;
			}
			if (filtered == false)
				filteredAppServers.add(appServer);
		}

		return filteredAppServers;
	}

	private CollectionResource<ApplicationServerResource> buildApplicationServersResource(List<ApplicationServer> appServers,
			BaseQueryOptions queryOptions) {

		List<ApplicationServerResource> resources = new ArrayList<>();
		for (ApplicationServer server : appServers) {
			resources.add(applicationServerResourceAssembler.toResource(server));
		}
		ApplicationServersResourceLinks links = new ApplicationServersResourceLinks();
		links.buildLinks();
		// Any exception from the permission check, not just a denial, drops the create link, so
		// callers without register permission get no create link.
		try {
			rbac.assertRegisterPermission();
		}
		catch(Exception e) {
			links.setCreate(null);
		}
		return ResourceUtility.buildCollectionResource(resources, links, null, queryOptions,
				ApplicationServerController.class);
	}
}
