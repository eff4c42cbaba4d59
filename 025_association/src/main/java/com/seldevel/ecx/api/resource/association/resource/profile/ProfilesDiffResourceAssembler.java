/*
 * Converts ProfilesDiff domain objects into API resources with HATEOAS links. The single-diff
 * toResource copies fields, formats the timestamp through the injected DateFormatter, and maps
 * both change sides through the private to overloads. It then attaches a self link. The list
 * overload runs each diff through that path and wraps the results with collection and paging
 * links.
 */
package com.seldevel.ecx.api.resource.association.resource.profile;

import com.seldevel.ecx.api.resource.association.controller.ProfilesDiffController;
import com.seldevel.ecx.api.resource.association.resource.AuditInformationResource;
import com.seldevel.ecx.api.resource.association.resource.DateFormatter;
import com.seldevel.ecx.api.resource.association.resource.profile.ProfilesDiffResource.ChangedProfileResource;
import com.seldevel.ecx.api.resource.association.resource.profile.ProfilesDiffResource.ProfileChangeResource;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiff;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiff.ChangedProfile;
import com.seldevel.ecx.resource.association.profile.diff.ProfilesDiff.ProfileChange;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProfilesDiffResourceAssembler {

	@Autowired
	private DateFormatter dateFormatter;
	
	public ProfilesDiffResource toResource(ProfilesDiff diff){
		ProfilesDiffResource resource = new ProfilesDiffResource();
		
		// A null diff still yields a resource with empty change lists and default audit; its id
		// stays null, so ProfilesDiffResourceLinks adds no self link.
		if (diff != null) {
			resource.setId(diff.getId());
			resource.setMetadataPath(diff.getMetadataPath());
			resource.setTimestamp(dateFormatter.format(diff.getTimestamp()));
			resource.setIncluded(to(diff.getIncluded()));
			resource.setExcluded(to(diff.getExcluded()));
			resource.setAudit(AuditInformationResource.from(diff.getAudit()));
		}

		ProfilesDiffResourceLinks links = new ProfilesDiffResourceLinks();
		links.buildLinks(resource);

		resource.setLinks(links);

		return resource;
	}

	/**
	 * Expects a non-null change whose added and removed lists are non-null, since both are
	 * streamed without checks.
	 */
	private ProfileChangeResource to(ProfileChange change) {
		ProfileChangeResource resource = new ProfileChangeResource();
		resource.setAdded(to(change.getAdded()));
		resource.setRemoved(to(change.getRemoved()));
		return resource;
	}
	
	/**
	 * Each domain profile becomes a new resource in the same order; an empty list maps to an empty
	 * list.
	 */
	private List<ChangedProfileResource> to(List<ChangedProfile> profiles) {
		return profiles.stream().map(this::to).collect(Collectors.toList());
	}
	
	private ChangedProfileResource to(ChangedProfile profile) {
		ChangedProfileResource resource = new ChangedProfileResource();
		resource.setId(profile.getId());
		resource.setName(profile.getName());
		return resource;
	}
	
	public ProfilesDiffCollectionResource toResource(List<ProfilesDiff> diffs, BaseQueryOptions queryProfiles) {
		ProfilesDiffCollectionResource resource = new ProfilesDiffCollectionResource();

		List<ProfilesDiffResource> resources = new ArrayList<>();

		// A null list is treated like an empty one, producing an empty collection that still
		// carries its links.
		if (diffs != null) {
			for (ProfilesDiff diff : diffs) {
				resources.add(toResource(diff));
			}
		}

		ProfilesDiffCollectionResourceLinks links = new ProfilesDiffCollectionResourceLinks();
		links.buildLinks();

		// The total passed is the count of diffs in this list, so page links reflect only the
		// items supplied; for example, 3 diffs give a total of 3.
		ResourceUtility.addPageLinksWithTotal(links, ProfilesDiffController.class, resources.size(), queryProfiles);

		resource.setDiffs(ResourceUtility.buildCollectionResource(resources, links, queryProfiles,
				ProfilesDiffController.class));

		return resource;
	}

}
