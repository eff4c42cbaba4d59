package com.seldevel.ecx.api.ibmsvc.resource.volume;

import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCCatalogController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCController;
import com.seldevel.ecx.api.ibmsvc.controller.IBMSVCUtil;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCProviderHelper;
import com.seldevel.ecx.api.ibmsvc.util.IBMSVCUtils;
import com.seldevel.ecx.api.storage.resource.DTOProviderBaseTypeIgnoreMixin;
import com.seldevel.ecx.ibmsvcprovider.IBMSVCProvider;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCClient;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCVolume;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.ControllerLinkBuilder;

public class VolumesResourceAssembler {

	@Autowired
	private IBMSVCUtils ibmsvcUtils;

	@Autowired
	private VolumeResourceAssembler volumeResourceAssembler;

	@Autowired
	private IBMSVCProviderHelper ibmsvcProviderHelper;

	private ObjectMapper mapper;

	/**
	 * One mapper is built once per assembler. Its mix-ins name the elements "volumes" and apply
	 * the base-type ignore mix-in to IBMSVCVolume.
	 */
	@PostConstruct
	private void init() {
		mapper = new ObjectMapper();
		mapper.addMixIn(CollectionResource.class, VolumesResourceNameMixin.class);
		mapper.addMixIn(IBMSVCVolume.class, DTOProviderBaseTypeIgnoreMixin.class);
	}

	/**
	 * The volumes of the server: those depending on one MDisk when mdiskId is given, else those of one MDisk group
	 * when mdiskGroupId is given, else all. Returned as a JSON string rendered with this mapper.
	 */
	public String toResource(IBMSVCClient client, String ibmSvcId, String mdiskGroupId, String mdiskId, BaseQueryOptions queryOptions) {
		IBMSVCVolume[] items = getVolumes(ibmsvcUtils.getCliIbmsvcProvider(), client, mdiskGroupId, mdiskId);
		List<VolumeResource> resources = new ArrayList<VolumeResource>();
		// Null entries from the provider are dropped, so the total can be lower than the array length.
		for (IBMSVCVolume item : items) {
			if (item != null) {
				resources.add(volumeResourceAssembler.toResource(item, ibmSvcId));
			}
		}
		VolumesResourceLinks links = new VolumesResourceLinks(ibmSvcId);
		links.buildLinks(ibmSvcId);
		ResourceUtility.addPageLinksWithTotal(links, IBMSVCController.class, resources.size(), queryOptions);
		CollectionResource<VolumeResource> resource = ResourceUtility.buildCollectionResource(resources, links, queryOptions,
				IBMSVCController.class);
		return IBMSVCUtil.jsonToString(mapper, resource);
	}

	/**
	 * The volumes of one server read from the catalog; self is {ibmSvcId}/volume.
	 */
	public VolumesResource toCatalogResource(String ibmSvcId, IBMSVCVolume[] volumes, BaseQueryOptions queryOptions) {
		String requestParams = ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		ControllerLinkBuilder controllerLink = ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class);
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(controllerLink.slash(ibmSvcId).slash("volume").slash(requestParams).withSelfRel());
		links.setUp(controllerLink.slash(ibmSvcId).slash(requestParams).withRel("up"));
		return toCatalogResource(ibmSvcId, volumes, links, queryOptions);
	}

	/**
	 * Volumes of any server read from the catalog; each links to its own server.
	 */
	public VolumesResource toCatalogResource(IBMSVCVolume[] volumes, BaseQueryOptions queryOptions) {
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class).slash("volume")
				.slash(ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions)).withSelfRel());
		return toCatalogResource(null, volumes, links, queryOptions);
	}

	/**
	 * The volumes found by a catalog search; each links to its own server.
	 */
	public VolumesResource toSearchResource(IBMSVCVolume[] volumes, BaseQueryOptions queryOptions) {
		BaseResourceLinks links = new BaseResourceLinks();
		links.setSelf(ControllerLinkBuilder.linkTo(IBMSVCCatalogController.class).slash("search").withSelfRel());
		return toCatalogResource(null, volumes, links, queryOptions);
	}

	private VolumesResource toCatalogResource(String ibmSvcId, IBMSVCVolume[] volumes, BaseResourceLinks links, BaseQueryOptions queryOptions) {
		String requestParams = ibmsvcProviderHelper.getCatalogRelatedRequestParams(queryOptions);
		List<VolumeResource> resources = new ArrayList<VolumeResource>();
		for (IBMSVCVolume volume : volumes) {
			if (volume != null) {
				resources.add(volumeResourceAssembler.toCatalogResource(new VolumeResource(), volume, ibmSvcId, requestParams));
			}
		}
		VolumesResource resource = new VolumesResource();
		resource.setVolumes(ResourceUtility.buildCollectionResource(resources, links, queryOptions, IBMSVCCatalogController.class));
		return resource;
	}

	static IBMSVCVolume[] getVolumes(IBMSVCProvider provider, IBMSVCClient client, String mdiskGroupId, String mdiskId) {
		if (mdiskId != null) {
			return provider.getDependentVolumes(client, mdiskId);
		}
		if (mdiskGroupId != null) {
			return provider.getVolumes(client, mdiskGroupId, 0);
		}
		return provider.getVolumes(client, 0);
	}
}
