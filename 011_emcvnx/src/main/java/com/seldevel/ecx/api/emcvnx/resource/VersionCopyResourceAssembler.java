/*
 * Turns an EMC VNX version copy into an API resource, either from a given VersionCopy or from one
 * read by copy id from the client's catalog provider. Both toResource overloads end in
 * buildResource. It copies the domain object's fields, sets the array id and the copy id, and
 * derives the copy time and name from protection info. It then attaches self, up and version links
 * that carry the catalog time parameter.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.seldevel.ecx.api.emcvnx.util.EMCVNXProviderHelper;
import com.seldevel.ecx.emcvnxprovider.type.EMCVNXClient;
import com.seldevel.ecx.emcvnxprovider.type.VersionCopy;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

public class VersionCopyResourceAssembler {

	public VersionCopyResource toResource(VersionCopy versionCopy,
			String emcvnxId, String versionId, BaseQueryOptions queryOptions) {
		return buildResource(versionCopy, emcvnxId, versionId, queryOptions);
	}

	/**
	 * The copy with the given id, read from the catalog through the client's catalog provider.
	 */
	public VersionCopyResource toResource(EMCVNXClient client, String emcvnxId, String versionId,
			String copyId, BaseQueryOptions queryOptions) {
		VersionCopy versionCopy = client.getEmcvnxProviderCatalog().getVersionCopy(client, copyId);
		return buildResource(versionCopy, emcvnxId, versionId, queryOptions);
	}

	public VersionCopyResource buildResource(VersionCopy versionCopy,
			String emcvnxId, String versionId, BaseQueryOptions queryOptions) {
		VersionCopyResource genericResource = ResourceUtility.buildResourceFromDomainObject(versionCopy, VersionCopyResource.class);
		genericResource.setEmcvnxId(emcvnxId);
		genericResource.setId(versionCopy.getId());
		// Without protection info, copyTime and name are not set here.
		if(versionCopy.getProtectionInfo()!=null){
			genericResource.setCopyTime(versionCopy.getProtectionInfo().getCopyTime());
			// The name is the policy name, a dot, then the copy time: policy "Gold" with copy time
			// 1500 gives "Gold.1500".
			genericResource.setName(versionCopy.getProtectionInfo().getPolicyName()+"."+versionCopy.getProtectionInfo().getCopyTime());
		}
		String id = genericResource.getId();
		
	
		VersionCopyResourceLinks links = new VersionCopyResourceLinks();
		// The id is the copy id set above, so the self link ends in that copy's id. The links keep
		// only the query's time parameter.
		links.buildLinks(emcvnxId, versionId, id,
				EMCVNXProviderHelper.getCatalogRelatedRequestParams(queryOptions));
		genericResource.setLinks(links);
		return genericResource;
	}
}
