/*
 * Builds the API view of one version copy, either from a copy already fetched or by first fetching
 * it by id through the client's catalog provider. Both paths end in the VersionCopy overload. It
 * copies id, primary flag and mappings, derives time and name from the protection info, and
 * attaches self and up links under the catalog controller's version path.
 */
package com.seldevel.ecx.api.ibmsvc.resource;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCCatalogController;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCProviderHelper;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.VersionCopy;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VersionCopyResourceAssembler {

	@Autowired
	private IBMSVCProviderHelper ibmsvcProviderHelper;

	/**
	 * The copy with the given id, read from the catalog through the client's catalog provider.
	 */
	public VersionCopyResource toResource(IBMSVCClient client, String ibmSvcId, String versionId, String copyId,
			BaseQueryOptions queryOptions) {
		// The fetched copy is passed on without a null check, so a missing copy fails in the
		// overload at getId.
		return toResource(client.getIbmsvcProviderCatalog().getVersionCopy(client, copyId), ibmSvcId, versionId, queryOptions);
	}

	/**
	 * With protection info, the name is the policy name, a dot, and the copy time, e.g. Gold.123.
	 * Every link carries the catalog request parameters.
	 */
	public VersionCopyResource toResource(VersionCopy versionCopy, String ibmSvcId, String versionId, BaseQueryOptions queryOptions) {
		VersionCopyResource resource = new VersionCopyResource();
		resource.setId(versionCopy.getId());
		resource.setIbmSvcId(ibmSvcId);
		resource.setPrimary(versionCopy.isPrimary());
		resource.setMappings(versionCopy.getMappings());
		// Without protection info, copyTime and name stay null and are left out of the JSON
		// because of NON_NULL.
		if (versionCopy.getProtectionInfo() != null) {
			resource.setCopyTime(versionCopy.getProtectionInfo().getCopyTime());
			// A null policy name still yields a name: Java concatenation prints "null", e.g.
			// null.123.
			resource.setName(versionCopy.getProtectionInfo().getPolicyName() + "." + versionCopy.getProtectionInfo().getCopyTime());
		}
		String requestParams = ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		// For example, ibmSvcId 5 and versionId 7 give base path 5/version/7. Self adds
		// copy/{id}/params and up adds copy/params.
		ControllerLinkBuilder version = ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class).slash(ibmSvcId)
				.slash("version").slash(versionId);
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(version.slash("copy").slash(resource.getId()).slash(requestParams).withSelfRel());
		links.setUp(version.slash("copy").slash(requestParams).withRel("up"));
		resource.setLinks(links);
		return resource;
	}
}
