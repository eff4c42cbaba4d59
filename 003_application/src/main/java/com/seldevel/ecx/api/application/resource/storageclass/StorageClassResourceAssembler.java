package com.seldevel.ecx.api.application.resource.storageclass;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.resource.ApplicationVersionsResource;
import com.seldevel.ecx.api.application.util.ApplicationLocationParams;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.api.application.versioncopy.ApplicationVersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationResourceAssociation;
import com.seldevel.ecx.serviceprovider.helper.application.type.StorageClass;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class StorageClassResourceAssembler {
	/**
	 * {@link ApplicationDataProvider} to fetch application data
	 */
	@Autowired
	private ApplicationDataProvider applicationDataProvider;

	/**
	 * {@link AppControllerInfos} to get Information about Application
	 * Controllers
	 */
	@Autowired
	private AppControllerInfos appControllerInfos;

	/**
	 * {@link ApplicationVersionCopy} Util class to access Copy info from version
	 */
	@Autowired
	ApplicationVersionCopy applicationVersionCopy;

	/**
	 * {@link VersionCopyResourceAssembler}
	 */
	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;

	@Autowired
	private ApplicationResourceAssociation applicationAssociationUtil;

	/**
	 * Method to convert internal XSB StorageClass object to Rest StorageClass
	 * resource for a given application
	 * 
	 * @param applicationType
	 * @param instanceId
	 * @param storageClassId
	 * @param fromParam
	 * @return
	 */
	public StorageClassResource toResource(String applicationType, String instanceId, String storageClassId,
			String fromParam) {
		// The third argument is true here and false in the catalog path; the two paths must keep
		// their own value.
		StorageClass storageClass = applicationDataProvider.getStorageClass(storageClassId, null, true);

		return toResource(storageClass, instanceId, applicationType, fromParam);
	}

	public StorageClassResource toResource(String applicationType, String storageClassId, String fromParam) {
		StorageClass storageClass = applicationDataProvider.getStorageClass(storageClassId, null, true);
		// With a null instance id, the links carry no instance link and the self link is built
		// straight under the endpoint.
		return toResource(storageClass, null, applicationType, fromParam);
	}

	public StorageClassResource toResource(StorageClass storageClass, String instanceId, String applicationType,
			String fromParam) {

		// Resolve the names of the storage profiles covered by the metadata and alternate paths
		Set<String> altPaths = new HashSet<>(storageClass.getAlternatePaths());
		List<String> storageProfiles = null;
		// Profile names are resolved only when a metadata path exists; otherwise storageProfiles
		// stays null rather than an empty list.
		if (storageClass.getMetadataPath() != null) {
			List<Long> storageProfileIds = applicationAssociationUtil
					.getIncludedStorageProfileIds(storageClass.getMetadataPath(), altPaths);
			storageProfiles = applicationAssociationUtil.getStorageProfileNames(storageProfileIds);
		}

		StorageClassResource resource = new StorageClassResource();
		resource.setStorageClass(storageClass);

		resource.setStorageProfiles(storageProfiles);

		// Links are rooted at the endpoint registered for this application type.
		StorageClassResourceLinks links = new StorageClassResourceLinks(appControllerInfos.getEndpoint(applicationType));
		links.buildLinks(instanceId, storageClass.getPrimaryKey(), fromParam);

		resource.setLinks(links);
		return resource;
	}

	/**
	 * Method to convert internal XSB StorageClass object to Rest StorageClass
	 * resource for a given application
	 * 
	 * @param applicationType
	 * @param instanceId
	 * @param storageClassId
	 * @return
	 */
	public StorageClassResource toCatalogResource(String applicationType, String instanceId, String storageClassId) {
		StorageClass storageClass = applicationDataProvider.getStorageClass(storageClassId, null, false);

		return toCatalogResource(storageClass, instanceId, applicationType);

	}

	/**
	 * Method to convert internal XSB StorageClass object to Rest StorageClass
	 * resource for a given application
	 * 
	 * @param storageClass
	 * @param instanceId
	 * @param applicationType
	 * @return
	 */
	public StorageClassResource toCatalogResource(StorageClass storageClass, String instanceId,
			String applicationType) {
		StorageClassResource resource = new StorageClassResource();
		resource.setStorageClass(storageClass);
		StorageClassResourceLinks links = new StorageClassResourceLinks(appControllerInfos.getEndpoint(applicationType));
		String storageClassId = storageClass.getPrimaryKey();
		// No parent label, so the links hang off the instance when one is given, or off the
		// endpoint otherwise.
		links.buildCatalogLinks(instanceId, null, storageClassId);
		resource.setLinks(links);
		return resource;
	}

	/**
	 * Method to convert a StorageClass version to a Rest StorageClass resource
	 * including its copies
	 * 
	 * @param version
	 * @param queryOptions
	 */
	public StorageClassResource toVersionResource(StorageClass version, BaseQueryOptions queryOptions) {
		// Copies are fetched by session id, type and primary key, so a version with a null session
		// id throws here.
		List<VersionCopy> copies = findCopies(queryOptions, version);
		StorageClassResource resource = new StorageClassResource();
		resource.setStorageClass(version);
		resource.setCopies(versionCopyResourceAssembler.toResources(copies, "storageclass",
				version.getPrimaryKey(), queryOptions));
		// An empty endpoint roots the version link at the controller itself, e.g.
		// .../version/storageclass.12.34 for key 12 and session 34.
		StorageClassResourceLinks links = new StorageClassResourceLinks("");
		links.buildVersionLinks(null, version.getPrimaryKey(), Long.toString(version.getSessionId()), false);
		resource.setLinks(links);
		return resource;
	}

	/**
	 * Method to convert internal XSB StorageClass object to Rest StorageClass
	 * resource for a given application
	 * 
	 * @param storageClassId
	 * @param sessionId
	 */
	public StorageClassResource toVersionResource(String storageClassId, String sessionId,
			BaseQueryOptions queryOptions) {
		StorageClass version = applicationDataProvider.getStorageClassVersion(storageClassId, sessionId);
		return toVersionResource(version, queryOptions);
	}

	/**
	 * Method to convert internal XSB StorageClass object to Rest StorageClass
	 * resource for a given application
	 * 
	 * @param appType
	 * @param versionId
	 * @param permission
	 * @return
	 */
	public BaseResourceSupport toResource(String appType, String versionId, Permission permission,
			BaseQueryOptions queryOptions) {

		// versionId must be in the form parseObjVersionSession splits into an object id and a
		// session id.
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
		return toVersionResource(objInfo.objId, objInfo.sessionId, queryOptions);
	}

	/**
	 * @param applicationType
	 * @param queryOptions
	 * @return ApplicationVersionsResource containing versions of a StorageClass.
	 */
	public ApplicationVersionsResource toVersionsResource(String applicationType, String instanceId,
			String storageClassId, BaseQueryOptions queryOptions) {
		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		List<StorageClass> versions = new ArrayList<StorageClass>();

		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for (StorageClass version : versions) {
			resources.add(toVersionResource(version, queryOptions));
		}

		BaseResourceLinks links = new BaseResourceLinks();
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		// Self path is {type}/instance/{instanceId}/storageclass/{storageClassId}/version.
		WebMvcLinkBuilder selfLink = controllerLink.slash(applicationType).slash("instance")
				.slash(instanceId).slash("storageclass").slash(storageClassId).slash("version");

		Map<String, Object> nonPaginationParams = queryOptions.getNonPaginationParams();

		// Only non-pagination query parameters go into the self link.
		Link self = LinkUtility.createParamsLink(UriComponentsBuilder.fromUri(selfLink.toUri()), "self",
				nonPaginationParams);

		links.setSelf(self);
		CollectionResource<BaseResourceSupport> cRes = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);

		return new ApplicationVersionsResource(cRes);
	}

	/**
	 * @param queryOptions
	 * @param version
	 * @return new list containing all filtered Copies for a Version
	 */
	private List<VersionCopy> findCopies(BaseQueryOptions queryOptions, StorageClass version) {
		// Passes queryOptions.copy() instead of the caller's options object.
		return applicationVersionCopy.getCopies(version.getSessionId().toString(), version.getType(),
				version.getPrimaryKey(), queryOptions.copy());
	}

	/**
	 * @param storageClassId
	 * @param queryOptions
	 * @return latest version of a storage class.
	 */
	public StorageClassResource toLatestVersionResource(String storageClassId, BaseQueryOptions queryOptions) {

		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		StorageClass version = applicationDataProvider.getLatestStorageClassVersion(storageClassId, locationParams,
				queryOptions);
		// Built the same way as a version fetched by id and session, so it includes copies and the
		// same self link.
		StorageClassResource resource = toVersionResource(version, queryOptions);
		return resource;

	}

}
