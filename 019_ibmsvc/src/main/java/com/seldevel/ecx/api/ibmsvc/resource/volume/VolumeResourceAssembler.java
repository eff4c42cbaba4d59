package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCCatalogController;
import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceAssembler;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;

import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VolumeResourceAssembler extends IBMSVCBaseResourceAssembler {

	/**
	 * Site info is set before the links because buildLinks reads getSiteName(). The object must be
	 * non-null, since getPrimaryKey() is called without a check.
	 */
	public VolumeResource toResource(IBMSVCVolume volume, String ibmSvcId) {
		return build(new VolumeResource(), volume, ibmSvcId);
	}

	protected <R extends VolumeResource> R build(R resource, IBMSVCVolume volume, String ibmSvcId) {
		resource.setIbmSvcId(ibmSvcId);
		setSiteInfo(ibmSvcId, resource, volume);
		resource.setVolume(volume);
		VolumeResourceLinks links = new VolumeResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId, volume.getPrimaryKey(), volume.getSiteId(), resource.getSiteName());
		resource.setLinks(links);
		return resource;
	}

	/**
	 * A volume read from the catalog: no site lookup; its links point into the catalog API and
	 * carry the catalog request parameters. Without an ibmSvcId the volume's own node id is used.
	 */
	public <R extends VolumeResource> R toCatalogResource(R resource, IBMSVCVolume volume, String ibmSvcId, String requestParams) {
		String nodeId = ibmSvcId != null ? ibmSvcId : volume.getProviderNodeId();
		resource.setIbmSvcId(nodeId);
		resource.setVolume(volume);
		ControllerLinkBuilder volumes = ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class).slash(nodeId).slash("volume");
		VolumeResourceLinks links = new VolumeResourceLinks(nodeId);
		links.setSelf(volumes.slash(volume.getPrimaryKey()).slash(requestParams).withSelfRel());
		links.setUp(volumes.slash(requestParams).withRel("up"));
		resource.setLinks(links);
		return resource;
	}
}
