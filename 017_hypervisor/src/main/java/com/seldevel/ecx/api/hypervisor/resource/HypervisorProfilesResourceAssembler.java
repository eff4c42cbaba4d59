/*
 * Turns storage profiles into a paged HypervisorProfilesResource. It wraps each profile in a
 * HypervisorProfileResource, renames the sort keys, attaches a self link and lets
 * ResourceUtility.buildCollectionResource build the page.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.serviceprovider.common.hypervisor.VmStorageProfile;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Sorter;
import com.syncsort.dp.xsb.api.commons.base.Sorters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.stereotype.Component;

@Component
public class HypervisorProfilesResourceAssembler {

	/**
	 * profiles must be non-null, because it is iterated without a check.
	 */
	public HypervisorProfilesResource toResource(String hypervisorId, Collection<VmStorageProfile> profiles, BaseQueryOptions queryOptions) {
		List<HypervisorProfileResource> resources = new ArrayList<HypervisorProfileResource>();

		for (VmStorageProfile profile : profiles) {
			HypervisorProfileResource resource = new HypervisorProfileResource();
			resource.setProfile(profile);
			resources.add(resource);
		}
		Sorters sorters = queryOptions.getSorters();
		if (sorters != null) {
			for (Sorter sorter : sorters.getSorters()) {
				// The "profile." prefix makes a key such as "name" address the wrapped profile,
				// giving "profile.name". The rename is written into the caller's queryOptions.
				sorter.setProperty("profile." + sorter.getProperty());
			}
		}
		BaseResourceLinks links = new BaseResourceLinks();
		// The self link is always hypervisorId/encprofile under the controller and carries no
		// query parameters.
		Link link = WebMvcLinkBuilder.linkTo(HypervisorController.class).slash(hypervisorId).slash("encprofile").withSelfRel();
		links.setSelf(link);
		CollectionResource<HypervisorProfileResource> cRes = ResourceUtility.buildCollectionResource(resources, links, null, queryOptions, HypervisorController.class);
		HypervisorProfilesResource hypervisorContentsResources = new HypervisorProfilesResource(cRes);
		return hypervisorContentsResources;
	}
}
