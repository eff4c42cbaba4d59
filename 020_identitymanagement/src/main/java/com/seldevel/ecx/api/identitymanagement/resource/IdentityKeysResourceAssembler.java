/*
 * Builds the paged collection resource for identity keys. Keys are first narrowed by the request's
 * JSON filters, and each remaining key is converted by IdentityKeyResourceAssembler. The
 * collection links keep the create link only when the caller may create under the key path. Page
 * links are computed from the filtered count, not the input length.
 */
package com.seldevel.ecx.api.identitymanagement.resource;

import com.seldevel.ecx.api.identitymanagement.controller.IdentityController;
import com.seldevel.ecx.api.identitymanagement.rbac.Authorize;
import com.seldevel.ecx.api.identitymanagement.rbac.Path;
import com.seldevel.ecx.api.identitymanagement.rbac.Permission;
import com.seldevel.ecx.identitymanagementprovider.type.IdentityKey;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.JsonFilters;
import com.syncsort.dp.xsb.api.commons.filter.JsonFilterWithOp;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;

public class IdentityKeysResourceAssembler {

	@Autowired
	private IdentityKeyResourceAssembler identityKeyResourceAssembler;

	@Autowired
	private Authorize authorize;

	public IdentityKeysResource toResource(HttpServletRequest request, IdentityKey[] keys, BaseQueryOptions queryOptions,
			JsonFilters filters) {
		IdentityKeysResource resource = new IdentityKeysResource();

		List<IdentityKeyResource> resources = new ArrayList<>();
		IdentityKey[] filteredKeys = filterKeys(keys, filters);
		for (IdentityKey key : filteredKeys) {
			resources.add(identityKeyResourceAssembler.toResource(request, key));
		}

		// Build all the rels
		IdentityKeysResourceLinks links = new IdentityKeysResourceLinks();
		links.buildLinks();
		if (!authorize.hasPermission(Path.getIdentityPath("key"), Permission.CREATE)) {
			links.setCreate(null);
		}
		// The total passed is the number of keys left after filtering.
		ResourceUtility.addPageLinksWithTotal(links, IdentityController.class, resources.size(), queryOptions);

		resource.setKeys(ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, IdentityController.class));

		return resource;
	}

	/**
	 * Keeps a key only if it passes every applicable filter, a logical AND. With no filters the
	 * input array is returned as it is, nulls included; otherwise null keys are dropped. Only the
	 * properties id and keytype are tested, and filters on other properties or with a null op are
	 * ignored. For example, the filter keytype EQUAL ssh_private_key keeps a key of that type and
	 * drops one of type aws_key.
	 */
	private IdentityKey[] filterKeys(IdentityKey[] keys, JsonFilters filters) {
		List<IdentityKey> filteredKeys = new ArrayList<>();
		if (filters == null || filters.getFilters() == null || filters.getFilters().length <= 0) {
			return keys;
		}

		for (IdentityKey key : keys) {
			if (key == null) {
				continue;
			}

			boolean filtered = false;
			for (JsonFilterWithOp filter : filters.getFilters()) {
				if (filter != null && filter.getOp() != null) {

					String filterTarget = null;
					if (filter.getProperty().equals("id")) {
						filterTarget = key.getId();
					} else if (filter.getProperty().equals("keytype")) {
						filterTarget = key.getKeytype();
					} else {
						continue;
					}

					// EQUAL drops keys whose value is missing or different; NOT_EQUAL drops only
					// keys whose value matches.
					if (filter.getOp().equals(FilterOperator.EQUAL.toString())) {
						if (filterTarget == null || !filterTarget.equals(filter.getValue())) {
							filtered = true;
						}
					} else if (filter.getOp().equals(FilterOperator.NOT_EQUAL.toString())) {
						if (filterTarget != null && filterTarget.equals(filter.getValue())) {
							filtered = true;
						}
					} else {
						// Any other op reads a value list, and the filter is skipped if reading
						// fails or yields null. IN drops keys that lack a value or are missing
						// from the list, and NOT_IN drops keys found in it. Any other op leaves
						// the key kept.
						List<String> filterIds = null;
						try {
							filterIds = filter.getValueList();
						} catch (Exception e) {
							// an unreadable value list skips this filter
						}
						if (filterIds == null) {
							continue;
						}

						if (filter.getOp().equals(FilterOperator.IN.toString())) {
							if (filterTarget == null || !filterIds.contains(filterTarget)) {
								filtered = true;
							}
						} else if (filter.getOp().equals(FilterOperator.NOT_IN.toString())) {
							if (filterTarget != null && filterIds.contains(filterTarget)) {
								filtered = true;
							}
						}
					}

					// Stops at the first failing filter, since one failure already excludes the
					// key.
					if (filtered) {
						break;
					}
				}
			}

			if (!filtered) {
				filteredKeys.add(key);
			}
		}
		return filteredKeys.toArray(new IdentityKey[0]);
	}
}
