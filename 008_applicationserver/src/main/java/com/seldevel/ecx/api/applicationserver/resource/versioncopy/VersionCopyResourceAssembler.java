/*
 * Turns a VersionCopy into a VersionCopyResource with links. One overload takes a copy already in
 * hand; the other looks the copy up by copyId through the injected ApplicationServerVersionCopy.
 * Both go through buildResource. buildResource copies the domain fields, sets the id and a display
 * name, then attaches links built from the server id, version id, copy id and query options.
 */
package com.seldevel.ecx.api.applicationserver.resource.versioncopy;

import com.seldevel.ecx.api.application.versioncopy.VersionCopyResource;
import com.seldevel.ecx.api.applicationserver.domain.ApplicationServerVersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopy;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import org.springframework.beans.factory.annotation.Autowired;

public class VersionCopyResourceAssembler {
	
	/**
	 * Spring injects this field, so the copyId overload works only on an assembler obtained as a
	 * Spring bean.
	 */
	@Autowired
	ApplicationServerVersionCopy applicationVersionCopy;
	
	public VersionCopyResourceAssembler() {
	}

	public VersionCopyResource toResource(String appServerId, VersionCopy versionCopy, String versionId, BaseQueryOptions queryOptions) {

		return buildResource(appServerId, versionCopy, versionId, queryOptions);
	}

	public VersionCopyResource toResource(String appServerId, String versionId, String copyId,
			BaseQueryOptions queryOptions) {
		
		VersionCopy copy = applicationVersionCopy.getVersionCopy(copyId);

		return buildResource(appServerId, copy, versionId, queryOptions);
	}
	
	private VersionCopyResource buildResource(String appServerId, VersionCopy versionCopy, String versionId, BaseQueryOptions queryOptions) {
		
		// The generic copy does not carry the id, so it is set explicitly on the next line.
		VersionCopyResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopy, VersionCopyResource.class);
		resource.setId(versionCopy.getId());
		
		// With protection info, the name is policy name, a dot, then copy time: policy "Daily"
		// with copy time 1500 gives "Daily.1500". Without it, the copy's own name is used.
		if (versionCopy.getProtectionInfo() != null) {
			resource.setCopyTime(versionCopy.getProtectionInfo().getCopyTime());
			resource.setName(versionCopy.getProtectionInfo().getPolicyName() + "." + versionCopy.getProtectionInfo().getCopyTime()); 
		} else {
			resource.setName(versionCopy.getName());
		}
		
		// The resource id equals versionCopy.getId(), so the links point at the copy itself.
		String id = resource.getId();
		VersionCopyResourceLinks links = new VersionCopyResourceLinks();
		links.buildLinks(appServerId, versionId, id, queryOptions);

		resource.setLinks(links);
		
		return resource;
	}
}
