/*
 * Converts one VersionCopy into a VersionCopyResource. Domain fields are copied generically, then
 * the storage id and copy id are set, the name and copy time are derived from protection info when
 * present, and version-copy links are attached. toResource only delegates to buildResource.
 */
package com.seldevel.ecx.api.storage.resource;

import com.seldevel.ecx.api.storage.util.StorageHelper;
import com.seldevel.ecx.serviceprovider.common.storage.catalog.VersionCopy;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

public class VersionCopyResourceAssembler {

	public VersionCopyResource toResource(VersionCopy versionCopy,
			String storageId, String versionId, BaseQueryOptions queryOptions) {
		return buildResource(versionCopy, storageId, versionId, queryOptions);
	}

	public VersionCopyResource buildResource(VersionCopy versionCopy,
			String storageId, String versionId, BaseQueryOptions queryOptions) {
		// The generic copy runs first, so the explicit setters below override any same-named
		// fields it filled.
		VersionCopyResource genericResource = ResourceUtility.buildResourceFromDomainObject(versionCopy, VersionCopyResource.class);
		genericResource.setStorageId(storageId);
		genericResource.setId(versionCopy.getId());
		if(versionCopy.getProtectionInfo()!=null){
			genericResource.setCopyTime(versionCopy.getProtectionInfo().getCopyTime());
			// For policy name daily and copy time 1700, the name becomes daily.1700.
			genericResource.setName(versionCopy.getProtectionInfo().getPolicyName()+"."+versionCopy.getProtectionInfo().getCopyTime());
		}else{
			// Without protection info the copy time is left as the generic copy set it, and the
			// copy's own name is used.
			genericResource.setName(versionCopy.getName());
		}
		// Read back from the resource, so it equals versionCopy.getId() and becomes the last path
		// segment of the self link.
		String id = genericResource.getId();
		
	
		VersionCopyResourceLinks links = new VersionCopyResourceLinks();
		links.buildLinks(storageId, versionId, id,
				StorageHelper.getCatalogRelatedRequestParams(queryOptions));
		genericResource.setLinks(links);
		return genericResource;
	}
}
