/*
 * Builds the version list of one volume from catalog entries. Each entry goes through
 * VolumeResourceAssembler.toCatalogResource with the same catalog request parameters, and the
 * collection gets its own self and up links under the catalog controller; the result is returned
 * as an object for the caller to serialise, not as a JSON string.
 */
package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCCatalogController;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCProviderHelper;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VolumeVersionsResourceAssembler {

	@Autowired
	private VolumeResourceAssembler volumeResourceAssembler;

	@Autowired
	private IBMSVCProviderHelper ibmsvcProviderHelper;

	/**
	 * Each version is a volume written by one job session; self is
	 * {ibmSvcId}/volume/{volumeId}/version, up the volume. The query's sorters order the list.
	 */
	public VolumeVersionsResource toResource(String ibmSvcId, String volumeId, IBMSVCVolume[] volumes, BaseQueryOptions queryOptions) {
		String requestParams = ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		List<VolumeResource> resources = new ArrayList<VolumeResource>();
		for (IBMSVCVolume volume : volumes) {
			// ibmSvcId is passed through, so when it is null each version's links use the volume's
			// own node id.
			resources.add(volumeResourceAssembler.toCatalogResource(new VolumeResource(), volume, ibmSvcId, requestParams));
		}
		ControllerLinkBuilder volume = ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class).slash(ibmSvcId)
				.slash("volume").slash(volumeId);
		BaseResourceLinks links = new BaseResourceLinks();
		// requestParams is added as the last path segment of both links, as in each version's
		// links, so they keep the same catalog query.
		links.setSelf(volume.slash("version").slash(requestParams).withSelfRel());
		links.setUp(volume.slash(requestParams).withRel("up"));
		VolumeVersionsResource resource = new VolumeVersionsResource();
		resource.setVersions(ResourceUtility.buildCollectionResource(resources, links, queryOptions, IBMSVCCatalogController.class));
		return resource;
	}
}
