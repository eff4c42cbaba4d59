/*
 * Builds hypervisor collection resources for the REST layer from two kinds of input: hypervisors
 * fetched through the registrar, and catalog management-server DTOs. On the registrar path, each
 * hypervisor goes through the single-item assembler. Only those the caller may read or view in
 * limited form are kept. The create link is dropped when a type filter names a type the caller may
 * not register. The catalog path instead filters by an optional storage profile name and builds
 * catalog links from the non-pagination query parameters. Both paths end in
 * ResourceUtility.buildCollectionResource, with HypervisorController as the link target.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.api.hypervisor.rbac.Authorize;
import com.seldevel.ecx.api.hypervisor.rbac.Permission;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryCriteria;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorsResourceAssembler {

	@Autowired
	private HypervisorRegistar hypervisorRegistaImpl;

	@Autowired
	private Authorize authorize;

	@Autowired
	private HypervisorResourceAssembler hypervisorResourceAssembler;

	/**
	 * The hypervisorType argument is not used; any type restriction comes from the "type" filter
	 * inside queryOptions.
	 */
	public HypervisorsResource toResource(String hypervisorType, BaseQueryCriteria queryOptions) {
		return toResource(queryOptions);
	}

	/**
	 * The filters apply only to the live hypervisors; the deleted ones are appended unfiltered
	 * after them. Because addAll changes the list returned by getHypervisors, that list has to be
	 * modifiable.
	 */
	public HypervisorsResource toResourceIncludingDeleted(BaseQueryCriteria queryOptions) {
		List<HypervisorCommon> hypervisors = hypervisorRegistaImpl.getHypervisors(queryOptions.getFilters());
		List<HypervisorCommon> deletedHypervisors = hypervisorRegistaImpl.getDeletedHypervisors();
		hypervisors.addAll(deletedHypervisors);
		return toResourceFromHypervisorList(queryOptions, hypervisors);
	}

	public HypervisorsResource toResourceFromHypervisorList(BaseQueryCriteria queryOptions, List<HypervisorCommon> hypervisors) {
		ArrayList<HypervisorResource> resources = new ArrayList<HypervisorResource>();

		// A resource is kept when the caller has READ or, failing that, LIMITEDVIEW on its RBAC
		// path; otherwise it is dropped without notice, so the collection can be shorter than the
		// input list.
		for (HypervisorCommon hypervisor : hypervisors) {
			HypervisorResource resource = hypervisorResourceAssembler.toResource(hypervisor);
			if (authorize.hasPermission(resource.getRbacPath(), Permission.READ)) {
				resources.add(resource);
			} else if (authorize.hasPermission(resource.getRbacPath(), Permission.LIMITEDVIEW_PERMISSION_ID)) {
				resources.add(resource);
			}
		}

		HypervisorsResourceLinks links = new HypervisorsResourceLinks();
		links.buildLinks();

		// With no "type" filter the create link from buildLinks always stays; with one, it is
		// removed unless the caller holds REGISTER for that type.
		String hypervisorType = (String) queryOptions.getFilterValue("type");
		if (hypervisorType != null) { // if hypervisor type is specified check for that permission
			if (!authorize.hasPermission(Permission.REGISTER, hypervisorType)) {
				links.setCreate(null);
			}
		}

		CollectionResource<HypervisorResource> cRes = ResourceUtility.buildCollectionResource(resources, links, null, queryOptions, HypervisorController.class);
		return new HypervisorsResource(cRes);
	}

	public HypervisorsResource toResource(BaseQueryCriteria queryOptions) {
		List<HypervisorCommon> hypervisors = hypervisorRegistaImpl.getHypervisors(queryOptions.getFilters());
		return toResourceFromHypervisorList(queryOptions, hypervisors);
	}

	public HypervisorsResource toResource(List<HypervisorManagementServerDTO> hypervisors, BaseQueryOptions queryOptions, boolean isFromHLO) {
		ArrayList<HypervisorResource> resources = new ArrayList<HypervisorResource>();
		// A null result means no storage profile filtering is applied below.
		String storageProfileName = HypervisorHelper.getFilterPropertyFromQueryOptions(queryOptions, "storageProfileName");

		for (HypervisorManagementServerDTO hypervisor : hypervisors) {
			HypervisorResource resource = hypervisorResourceAssembler.toResource(hypervisor, isFromHLO, HypervisorHelper.getFromParam(queryOptions));
			// filter by storage profilename
			if (storageProfileName != null) {
				// When a profile name is given, a resource with no storage profile list is
				// excluded just like one whose list lacks the name.
				if (resource.getStorageProfiles() == null || !resource.getStorageProfiles().contains(storageProfileName)) {
					continue;
				}
			}
			resources.add(resource);
		}

		HypervisorsResourceLinks links = new HypervisorsResourceLinks();
		// Catalog collections get only a self link, with no create link, built from the query's
		// non-pagination parameters.
		links.buildCatalogLinks(queryOptions.getNonPaginationParamsStr());

		CollectionResource<HypervisorResource> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, HypervisorController.class);

		return new HypervisorsResource(cRes);
	}

}
