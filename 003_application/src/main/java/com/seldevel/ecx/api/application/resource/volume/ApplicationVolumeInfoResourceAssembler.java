/*
 * Turns VolumeInfo records fetched from ApplicationDataProvider into API resources for the volume
 * endpoints. Each builder copies the shared fields through buildResource and then attaches an
 * ApplicationVolumeInfoResourceLinks object whose build method matches the view: plain volume,
 * catalog, single version or version list. Version views replace the id with
 * "volume.<pk>.<sessionId>", and the string-based overloads split such an id back into object id
 * and session before fetching. The mapper is only created in init, so buildResource depends on
 * that post-construct step having run whenever a volume carries metadata.
 */
package com.seldevel.ecx.api.application.resource.volume;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.resource.ApplicationVersionsResource;
import com.seldevel.ecx.api.application.util.ApplicationLocationParams;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.util.StringUtils;

/**
 * This class aims to convert the application back-end data structure into API
 * resources.
 *
 */
public class ApplicationVolumeInfoResourceAssembler {
	
	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	/**
	 * Created in init rather than injected; it stays null until then and is used only to convert
	 * non-null volume metadata.
	 */
	private ObjectMapper mapper;
	
	@PostConstruct
	public void init() {
		mapper = new ObjectMapper();
	}

	/**
	 * Fetches the volume with a null second argument and a true flag, unlike toCatalogResource
	 * which passes false, then builds the plain view with links suffixed by fromParam.
	 */
	public ApplicationVolumeInfoResource toResource(String volumeId, String fromParam) {
		VolumeInfo volume = applicationDataProvider.getVolume(volumeId, null, true);
		return toResource(volume, fromParam);
	}
	
	/**
	 * The permission argument is not used; the version id is parsed into object id and session id,
	 * and the volume version at that session is returned.
	 */
	public BaseResourceSupport toResource(String versionId, Permission permission) {
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId); 
		ApplicationVolumeInfoResource resource = toVersionResource(objInfo.objId, objInfo.sessionId);
		return resource;
	}

	/**
	 * Shared by every view. The id is set to the primary key here, and toVersionResource later
	 * overwrites it with the composite version id.
	 */
	private void buildResource(VolumeInfo volume, ApplicationVolumeInfoResource resource) {
		String id = volume.getPrimaryKey();
		resource.setId(id);
		resource.setAppServerVmInfos(volume.getAppServerVmInfos());
		List<String> diskIds = volume.getDiskIds();
		resource.setDiskIds(diskIds);
		List<String> mountPoints = volume.getMountPoints();
		resource.setMountPoints(mountPoints);
		resource.setDisks(volume.getDisks());
		resource.setFsType(volume.getFsType());
		resource.setHost(volume.getHost());
		resource.setClustered(volume.isIsclustered());
		resource.setJobId(volume.getJobId());
		resource.setName(volume.getName());
		resource.setOwnerNode(volume.getOwnerNode());
		String nodeId = volume.getProviderNodeId();
		resource.setProviderNodeId(nodeId);
		resource.setSessionId(volume.getSessionId());
		resource.setTotalSize(volume.getTotalSize());
		resource.setUsedSize(volume.getUsedSize());
		resource.setVolumeSerialNo(volume.getVolumeSerialNo());
		resource.setMetadataPath(volume.getMetadataPath());
		resource.setLocation(volume.getLocation());
		if (volume.getVolumeMetadata() != null) {
			// Jackson's convertValue rewrites the metadata object as a generic Map so it
			// serializes as a plain JSON object; when metadata is null the resource field is left
			// unset.
			resource.setVolumeMetadata(mapper.convertValue(volume.getVolumeMetadata(), Map.class));
		}
	}
	/**
	 * Links are built from the primary key and the disk ids just copied onto the resource, so the
	 * disks link filters on exactly the ids this resource reports.
	 */
	public ApplicationVolumeInfoResource toResource(VolumeInfo volume, String fromParam) {
		ApplicationVolumeInfoResource resource = new ApplicationVolumeInfoResource();
		buildResource(volume, resource);
		String id = volume.getPrimaryKey();
		ApplicationVolumeInfoResourceLinks links = new ApplicationVolumeInfoResourceLinks();
		links.buildLinks(id, resource.getDiskIds(), fromParam);
		resource.setLinks(links);
		return resource;
	}

	public ApplicationVolumeInfoResource toCatalogResource(String volumeId) {
		VolumeInfo volume = applicationDataProvider.getVolume(volumeId, null, false);
		return toCatalogResource(volume);
	}

	/**
	 * The catalog view adds protection info. Node id and virtual disk pk are passed as null, so
	 * buildCatalogLinks never creates a virtualdisk link here.
	 */
	public ApplicationVolumeInfoVersionResource toCatalogResource(VolumeInfo volume) {
		ApplicationVolumeInfoVersionResource resource = new ApplicationVolumeInfoVersionResource();
		buildResource(volume, resource);
		String id = volume.getPrimaryKey();
		ProtectionInfo protectionInfo = volume.getProtectionInfo();
		resource.setProtectionInfo(protectionInfo);
		String[] volPks = null;
		if (protectionInfo != null) {
			volPks = protectionInfo.getProtectedVolumePks();
		}
		ApplicationVolumeInfoResourceLinks links = new ApplicationVolumeInfoResourceLinks();
		links.buildCatalogLinks(id, null, volPks, null);
		resource.setLinks(links);
		return resource;
	}
	
	/**
	 * diskId and nodeId stay null, so buildVersionLinks skips the hypervisor branch and keeps the
	 * version copy link. A storage volume link appears only when protection info lists protected
	 * volume pks.
	 */
	public ApplicationVolumeInfoVersionResource toVersionResource(VolumeInfo volume) {
		ApplicationVolumeInfoVersionResource resource = new ApplicationVolumeInfoVersionResource();
		buildResource(volume, resource);
		String id = volume.getPrimaryKey();
		String diskId = null, nodeId = null;
		long sessionId = volume.getSessionId();
		ProtectionInfo protectionInfo = volume.getProtectionInfo();
		resource.setProtectionInfo(protectionInfo);
		// For example, primary key "42" and session 1700 give "volume.42.1700", which also becomes
		// the self link path segment.
		String versionId = "volume." + id + '.' + sessionId;
		resource.setId(versionId);
		ApplicationVolumeInfoResourceLinks links = new ApplicationVolumeInfoResourceLinks();
		String[] volPks = null;
		String recoveryPoint = null;
		if (protectionInfo != null) {
			recoveryPoint = protectionInfo.getRecoveryPoint();
			volPks = protectionInfo.getProtectedVolumePks();
		}
		links.buildVersionLinks(versionId, sessionId, nodeId, volPks, diskId, recoveryPoint);
		resource.setLinks(links);
		return resource;
	}

	/**
	 * Behaves like the two-argument overload; appType and permission are not used.
	 */
	public BaseResourceSupport toResource(String appType, String versionId, Permission permission) {
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId); 
		ApplicationVolumeInfoResource resource = toVersionResource(objInfo.objId, objInfo.sessionId);
		return resource;
	}

	/**
	 * Location params are derived from the same query options that are passed on to the provider.
	 * Each version goes through toVersionResource, and the collection self link carries only the
	 * non-pagination parameters.
	 */
	public ApplicationVersionsResource toVersionsResource(String volumeId, BaseQueryOptions queryOptions) {
		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		List<VolumeInfo> versions = applicationDataProvider.getVolumeVersions(volumeId, locationParams, queryOptions);
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for (VolumeInfo version: versions) {
			resources.add(toVersionResource(version));
		}
		ApplicationVolumeInfoResourceLinks links = new ApplicationVolumeInfoResourceLinks();
		links.buildVersionsLinks(volumeId, queryOptions.getNonPaginationParams());
		CollectionResource<BaseResourceSupport> cRes =
				ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
		return new ApplicationVersionsResource(cRes);
	}

	public ApplicationVolumeInfoResource toLatestVersionResource(String volumeId, Filters filters) {
		// Only the filters are supplied; the remaining query option slots are null.
		BaseQueryOptions queryOptions = new BaseQueryOptions(null, filters, null, null);
		VolumeInfo version = applicationDataProvider.getLatestVolumeVersion(volumeId, queryOptions);
		return toVersionResource(version);
	}
	
	public ApplicationVolumeInfoResource toVersionResource(String volumeId, String sessionId) {
		VolumeInfo version = applicationDataProvider.getVolumeVersion(volumeId, sessionId);
		return toVersionResource(version);
	}

	/**
	 * Handles only a "pk" filter with operator "IN"; any other request, including one without a pk
	 * filter, returns null.
	 */
	public BaseResourceSupport toVersionRelatedResource(String versionId, BaseQueryOptions queryOptions) {
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		// Takes the text after the last dot, so "volume.42.1700" yields "1700"; an id with no dot
		// gives the whole string, because lastIndexOf returns -1.
		String sessionId = versionId.substring(versionId.lastIndexOf('.')+1);
		Filters filters = queryOptions.getFilters();
		FilterWithOp fwOp = filters.getFilter("pk");
		if ((fwOp != null) && fwOp.getOp().equals("IN")) {
			List<ApplicationVolumeInfoResource> resources =
					new ArrayList<ApplicationVolumeInfoResource>();
			String fVal = fwOp.getValue();
			// Splits the filter value on commas into a set, so a pk repeated in the filter is
			// fetched only once.
			Set<String> volumePks = StringUtils.commaDelimitedListToSet(fVal);
			for (String pk: volumePks) {
				VolumeInfo version = applicationDataProvider.getVolumeVersion(pk, sessionId);
				resources.add(toVersionResource(version));
			}
			BaseResourceLinks links = new BaseResourceLinks();
			// The non-pagination parameter string is appended as a final path segment, producing
			// version/<versionId>/volume/<params> under the controller mapping.
			Link self = controllerLink.
					slash("version").
					slash(versionId).
					slash("volume").
					slash(queryOptions.getNonPaginationParamsStr()).
					withSelfRel();
			links.setSelf(self);
			CollectionResource<ApplicationVolumeInfoResource> cRes =
					ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
			return new ApplicationVolumeInfosResource(cRes);
		}else {
			return null;
		}
	}

}
