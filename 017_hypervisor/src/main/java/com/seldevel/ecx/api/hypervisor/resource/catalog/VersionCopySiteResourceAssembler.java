/*
 * Converts one VersionCopySite into a VersionCopySiteResource by copying its fields, setting the
 * score from the site's percentObjs, and attaching a self link built from the copied site id. The
 * id and name are read from the resource after the copy, so they reflect whatever ResourceUtility
 * mapped.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopySite;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import org.springframework.stereotype.Component;

@Component
public class VersionCopySiteResourceAssembler {

	public VersionCopySiteResource toResource(VersionCopySite versionCopySite, String hypervisorId, String versionId, String fromParam) {
		VersionCopySiteResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopySite, VersionCopySiteResource.class);
		resource.setScore(versionCopySite.getPercentObjs());
		String siteId = resource.getId();
		String siteName = resource.getName();
		VersionCopySiteResourceLinks links = new VersionCopySiteResourceLinks(hypervisorId, fromParam);
		links.buildLinks(siteId, siteName, fromParam);
		resource.setLinks(links);
		return resource;
	}

}
