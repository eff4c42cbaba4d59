/*
 * Turns catalog VersionCopy domain objects into VersionCopyResource API objects with navigation
 * links. Each copy is copied field by field through ResourceUtility, and then its id, site,
 * storage profiles, name and copy time are set explicitly. Link building is handed to
 * VersionCopyResourceLinks. There are two paths. The version-id path places links under
 * hypervisor/version/{versionId}/copy. The resource path composes a version id from the resource
 * type, the resource id and the copy's session id, and can add a search link whose filter pins
 * catalogTime to that session.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class VersionCopyResourceAssembler {
	/**
	 * Filter property that is stripped from the caller's search filters and then re-added with
	 * this copy's session id.
	 */
	private static final String CATALOG_TIME = "catalogTime";
	
	/**
	 * Maps each copy through the version-id path, keeping input order; an empty list gives an
	 * empty list.
	 */
	public List<VersionCopyResource> toResources(List<VersionCopy> copies, String hypervisorId, String versionId, String fromParam, BaseQueryOptions queryOptions) {
		return copies
				.stream()
				.map(copy -> toResource(copy, hypervisorId, versionId, fromParam, queryOptions))
				.collect(Collectors.toList());
	}
	
	public VersionCopyResource toResource(VersionCopy versionCopy, String hypervisorId, String versionId, String fromParam, BaseQueryOptions queryOptions) {
		return buildResource(versionCopy, hypervisorId, versionId, fromParam, queryOptions);
	}
	
	public VersionCopyResource toResource(VersionCopy versionCopy, String hypervisorId, String resourceType, String resourceId, String fromParam, Filters searchFilter, BaseQueryOptions queryOptions) {
		return buildResource(versionCopy, hypervisorId, resourceType, resourceId, fromParam, searchFilter, queryOptions);
	}

	/**
	 * Storage profiles are set only when a profile name exists, and then as a one-element list.
	 * When protection info is present, the name becomes policyName + "." + copyTime, so policy
	 * "gold" with copyTime 1700 gives "gold.1700". Otherwise the domain name is kept.
	 */
	private VersionCopyResource buildResource(VersionCopy versionCopy, String hypervisorId, String versionId, String fromParam, BaseQueryOptions queryOptions) {
		VersionCopyResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopy,
				VersionCopyResource.class);
		resource.setHypervisorId(hypervisorId);
		resource.setId(versionCopy.getId());
		resource.setSiteId(versionCopy.getSiteId());
		if (versionCopy.getStorageProfileName() != null) {
			resource.setStorageProfiles(Arrays.asList(versionCopy.getStorageProfileName()));
		}
		
		if (versionCopy.getProtectionInfo() != null) {
			resource.setCopyTime(versionCopy.getProtectionInfo().getCopyTime());
			resource.setName(versionCopy.getProtectionInfo().getPolicyName() + "." + versionCopy.getProtectionInfo().getCopyTime());
		} else {
			resource.setName(versionCopy.getName());
		}

		// Read back after setId, so this equals versionCopy.getId() and is the last segment of the
		// self link.
		String id = resource.getId();
		VersionCopyResourceLinks links = new VersionCopyResourceLinks(hypervisorId, fromParam);
		links.buildLinks(hypervisorId, versionId, id, fromParam, queryOptions);
		resource.setLinks(links);

		return resource;
	}

	private VersionCopyResource buildResource(VersionCopy versionCopy, String hypervisorId, String resourceType, String resourceId, String fromParam, Filters searchFilter, BaseQueryOptions queryOptions) {
		VersionCopyResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopy,
				VersionCopyResource.class);
		// Composed version id for the related link; type "vm", id "42" and session 1700 give
		// "vm.42.1700".
		String versionId = resourceType + "." + resourceId + "." + versionCopy.getVersionSessionId();
		// A null hypervisorId falls back to the value copied from the domain object, so the links
		// still carry a hypervisor segment.
		if (hypervisorId != null) {
			resource.setHypervisorId(hypervisorId);
		} else {
			hypervisorId = resource.getHypervisorId();
		}
		resource.setId(versionCopy.getId());
		resource.setSiteId(versionCopy.getSiteId());
		if (versionCopy.getStorageProfileName() != null) {
			resource.setStorageProfiles(Arrays.asList(versionCopy.getStorageProfileName()));
		}
		
		if (versionCopy.getProtectionInfo() != null) {
			resource.setCopyTime(versionCopy.getProtectionInfo().getCopyTime());
			resource.setName(versionCopy.getProtectionInfo().getPolicyName() + "." + versionCopy.getProtectionInfo().getCopyTime());
		} else {
			resource.setName(versionCopy.getName());
		}

		String id = resource.getId();
		String searchfilter = null;
		if (searchFilter != null) {
			// Any earlier catalogTime filter is removed first. The same Filters object is reused
			// for every copy in a list, so each link ends up with only its own catalogTime value.
			searchFilter.getAndRemoveFilter(CATALOG_TIME);
			FilterWithOp[] filters = searchFilter.getFilters();
			// The array is one slot longer; the existing filters keep their positions and the last
			// slot receives the catalogTime EQUAL filter.
			FilterWithOp[] new_filters = new FilterWithOp[filters.length + 1];
			for(int ii = 0; ii < filters.length; ii++) {
				new_filters[ii] = filters[ii];
			}
			FilterWithOp op = new FilterWithOp();
			op.setProperty(CATALOG_TIME);
			op.setOp(FilterOperator.EQUAL.toString());
			op.setValue(String.valueOf(versionCopy.getVersionSessionId()));
			new_filters[filters.length] = op;
			
			// Serialized only when a filter was given; a null searchFilter leaves this null, and
			// then no source link is built.
			searchfilter = FilterWithOp.toString(new_filters);
		}
		
  		VersionCopyResourceLinks links = new VersionCopyResourceLinks(hypervisorId, fromParam);
		links.buildLinks(hypervisorId, resourceType, resourceId, versionId, id, fromParam, searchfilter, queryOptions);
		resource.setLinks(links);

		return resource;
	}

}
