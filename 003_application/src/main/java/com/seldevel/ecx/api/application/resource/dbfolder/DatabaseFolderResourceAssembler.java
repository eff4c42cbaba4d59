/*
 * Builds DatabaseFolderResource objects, and a paged collection of folder versions, from
 * DatabaseFolderInfo records that ApplicationDataProvider fetches by folder id, by version session
 * or as the latest version. Plain and catalog paths attach the folder and links rooted at the
 * endpoint for the application type; only the plain path also resolves storage profile names from
 * the folder's metadata and alternate paths. Version paths add the version's copies, taken from
 * the version's own protection info or fetched through ApplicationVersionCopy with derived query
 * options, and root their links at an empty endpoint. The injected collaborators are the only
 * shared state; every call builds a new resource.
 */
package com.seldevel.ecx.api.application.resource.dbfolder;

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
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseFolderInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class DatabaseFolderResourceAssembler {

	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	/**
	 * Maps an application type to the endpoint path segment that roots the plain and catalog
	 * links.
	 */
	@Autowired
	private AppControllerInfos appControllerInfos;
	/**
	 * Used only by findCopies, both to detect snapshot or object storage versions and to query
	 * copies for other versions.
	 */
	@Autowired
	ApplicationVersionCopy applicationVersionCopy; // to perform common copy
													// operations such as
													// getCopies..
	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;
	/**
	 * Supplies storage profile ids and then their names, used only when toResource is given a
	 * DatabaseFolderInfo.
	 */
	@Autowired
	private ApplicationResourceAssociation applicationAssociationUtil;

	public DatabaseFolderResource toResource(String applicationType, String instanceId, String folderId,
			String fromParam) {
		// The last flag is true here, while the catalog lookup passes false; the instance id is
		// not sent to the provider and only shapes the links.
		DatabaseFolderInfo dbFolderInfo = applicationDataProvider.getDatabaseFolder(folderId, null, true);
		// The parent folder id is null, so links hang under instance/{instanceId} when an instance
		// id is given, otherwise straight under the endpoint.
		return toResource(dbFolderInfo, instanceId, null, applicationType, fromParam);
	}

	public DatabaseFolderResource toResource(String folderId, String applicationType, String fromParam) {
		// With neither an instance nor a parent folder, links come out as
		// {endpoint}/folder/{folderId}/{fromParam}.
		DatabaseFolderInfo dbFolderInfo = applicationDataProvider.getDatabaseFolder(folderId, null, true);
		return toResource(dbFolderInfo, null, null, applicationType, fromParam);
	}

	/**
	 * Needs a non-null dbFolder whose alternate paths collection is non-null, since the HashSet
	 * constructor throws on null.
	 */
	public DatabaseFolderResource toResource(DatabaseFolderInfo dbFolder, String instanceId, String paretntFolderId,
			String applicationType, String fromParam) {
		// Get storage profiles associated with dbFolder
		Set<String> altPaths = new HashSet<>(dbFolder.getAlternatePaths());
		// The set drops duplicate alternate paths before the id lookup; the ids are then resolved
		// to names in a second call.
		List<Long> storageProfileIds = applicationAssociationUtil.getIncludedStorageProfileIds(dbFolder.getMetadataPath(), altPaths);		
		List<String> storageProfiles = applicationAssociationUtil.getStorageProfileNames(storageProfileIds);

		// Create Databasefolder resource
		DatabaseFolderResource resource = new DatabaseFolderResource();
		resource.setDbFolder(dbFolder);
		resource.setStorageProfiles(storageProfiles);
		
		// set links
		DatabaseFolderResourceLinks links = new DatabaseFolderResourceLinks(
				appControllerInfos.getEndpoint(applicationType));
		// fromParam becomes the last path segment of every link. If both ids are given, instanceId
		// wins and paretntFolderId is ignored.
		links.buildLinks(instanceId, paretntFolderId, dbFolder.getPrimaryKey(), fromParam);
		resource.setLinks(links);
		return resource;
	}

	public DatabaseFolderResource toCatalogResource(String applicationType, String instanceId, String folderId) {
		// The provider flag is false here, unlike the true passed on the plain toResource path.
		DatabaseFolderInfo dbFolderInfo = applicationDataProvider.getDatabaseFolder(folderId, null, false);
		return toCatalogResource(dbFolderInfo, instanceId, applicationType);
	}

	/**
	 * This catalog variant has no storage profiles. Its links end in the ?from=recovery segment
	 * and add versions and latestversion, rooted under the instance or directly under the
	 * endpoint.
	 */
	public DatabaseFolderResource toCatalogResource(DatabaseFolderInfo dbFolder, String instanceId,
			String applicationType) {
		DatabaseFolderResource resource = new DatabaseFolderResource();
		resource.setDbFolder(dbFolder);
		// generate links
		DatabaseFolderResourceLinks links = new DatabaseFolderResourceLinks(
				appControllerInfos.getEndpoint(applicationType));
		String folderId = dbFolder.getPrimaryKey();
		links.buildCatalogLinks(instanceId, null, folderId);
		resource.setLinks(links);
		return resource;
	}

	/**
	 * Same as the three-argument overload, except that paretntFolderId roots the links when
	 * instanceId is null.
	 */
	public DatabaseFolderResource toCatalogResource(DatabaseFolderInfo dbFolder, String instanceId,
			String paretntFolderId, String applicationType) {
		DatabaseFolderResource resource = new DatabaseFolderResource();
		resource.setDbFolder(dbFolder);
		// generate links
		DatabaseFolderResourceLinks links = new DatabaseFolderResourceLinks(
				appControllerInfos.getEndpoint(applicationType));
		String folderId = dbFolder.getPrimaryKey();
		links.buildCatalogLinks(instanceId, paretntFolderId, folderId);
		resource.setLinks(links);
		return resource;
	}

	/**
	 * Copies are found first and then converted by versionCopyResourceAssembler as type "folder",
	 * keyed by this version's primary key with the same query options.
	 */
	public DatabaseFolderResource toVersionResource(DatabaseFolderInfo version, BaseQueryOptions queryOptions) {
		// Find copies
		List<VersionCopy> copies = findCopies(queryOptions, version);
		// Set the DatabaseFolderInfo and the copies found above on the
		// DatabaseFolderResource object
		DatabaseFolderResource resource = new DatabaseFolderResource();
		resource.setDbFolder(version);
		resource.setCopies(
				versionCopyResourceAssembler.toResources(copies, "folder", version.getPrimaryKey(), queryOptions));
		// generate links
		DatabaseFolderResourceLinks links = new DatabaseFolderResourceLinks("");
		// The empty endpoint roots the links at the controller itself. The version id takes the
		// form folder.{pk}.{sessionId}, so pk 42 and session 1001 give version/folder.42.1001.
		links.buildVersionLinks(null, version.getPrimaryKey(), Long.toString(version.getSessionId()), false);
		resource.setLinks(links);
		return resource;
	}

	public DatabaseFolderResource toVersionResource(String folderId, String sessionId, BaseQueryOptions queryOptions) {
		// Looks up a single version by folder id and session id, then reuses the
		// DatabaseFolderInfo overload.
		DatabaseFolderInfo version = applicationDataProvider.getDatabaseFolderVersion(folderId, sessionId);
		return toVersionResource(version, queryOptions);
	}

	public BaseResourceSupport toResource(String appType, String versionId, Permission permission,
			BaseQueryOptions queryOptions) {
		// Only the object id and session id parsed from versionId select the version that is
		// built.
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
		return toVersionResource(objInfo.objId, objInfo.sessionId, queryOptions);
	}

	public ApplicationVersionsResource toVersionsResource(String applicationType, String instanceId, String folderId,
			BaseQueryOptions queryOptions) {
		// The location params derived from the query options are passed to the provider along with
		// the options themselves, to select the versions.
		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		List<DatabaseFolderInfo> versions = applicationDataProvider.getDatabaseFolderVersions(folderId, locationParams,
				queryOptions);
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		// Each version goes through toVersionResource, so a page may cause one copy query per
		// version.
		for (DatabaseFolderInfo version : versions) {
			resources.add(toVersionResource(version, queryOptions));
		}
		BaseResourceLinks links = new BaseResourceLinks();
		WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationController.class);
		// The self link rebuilds {applicationType}/instance/{instanceId}/folder/{folderId}/version
		// from the controller root, without using the appControllerInfos endpoint.
		WebMvcLinkBuilder selfLink = controllerLink.slash(applicationType).slash("instance").slash(instanceId)
				.slash("folder").slash(folderId).slash("version");
		Map<String, Object> nonPaginationParams = queryOptions.getNonPaginationParams();
		// Paging params are left out of the self link, while the full queryOptions still go to
		// buildCollectionResource.
		Link self = LinkUtility.createParamsLink(UriComponentsBuilder.fromUri(selfLink.toUri()), "self",
				nonPaginationParams);
		links.setSelf(self);
		CollectionResource<BaseResourceSupport> cRes = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);
		return new ApplicationVersionsResource(cRes);
	}

	/************ Internal functions ********************************/

	private List<VersionCopy> findCopies(BaseQueryOptions queryOptions, DatabaseFolderInfo version) {
		// For Snapshots and objects storage backup, copies will be set from
		// ProtectionInfo object
		if (applicationVersionCopy.isSnapshotOrObjectStorageBackup(version)) {
			// Snapshot and object storage versions yield exactly one copy built from the version's
			// own protection info, with no query; that protection info and its method must be
			// non-null.
			VersionCopy versionCopy = new VersionCopy();
			ProtectionInfo protectionInfo = version.getProtectionInfo();
			// setting 'protectionInfo' object of 'ProtectionInfo' class as
			// 'protectionInfo' object of 'VersionCopy.ProtectionInfo' class in
			// 'VersionCopy' class
			VersionCopy.ProtectionInfo versionCopyProtectionInfo = new VersionCopy.ProtectionInfo();
			versionCopyProtectionInfo.setPolicyName(protectionInfo.getPolicyName());
			versionCopyProtectionInfo.setSubPolicyName(protectionInfo.getSubPolicyName());
			versionCopyProtectionInfo.setSubPolicyType(protectionInfo.getSubPolicyType());
			versionCopyProtectionInfo.setProtectionMethod(protectionInfo.getProtectionMethod().toString());
			// The same protection time fills both protectionTime and copyTime of this single copy.
			versionCopyProtectionInfo.setProtectionTime(protectionInfo.getProtectionTime());
			// setting 'copyTime' as 'protectionTime'
			versionCopyProtectionInfo.setCopyTime(protectionInfo.getProtectionTime());
			versionCopy.setVersionSessionId(version.getSessionId());
			versionCopy.setProtectionInfo(versionCopyProtectionInfo);
			List<VersionCopy> versionCopies = new ArrayList<VersionCopy>();
			versionCopies.add(versionCopy);
			return versionCopies;
		}
		// set the non-pagination params
		BaseQueryOptions newQueryOptions = new BaseQueryOptions(queryOptions.getNonPaginationParams());
		// Set the filters : Check for non null values in the filter object
		if (queryOptions.getFilters() != null) {
			// create a copy of query options filters.
			Filters filters = queryOptions.getFilters().copy();
			// Set 'protectionMethod' to filter based on 'Version.protectionMethod' from original
			// version
			if (version.getProtectionInfo() != null) {
				// Limits copies to the version's own protection method, so only copies whose
				// protectionInfo.protectionMethod equals it are listed. This is added only when
				// the caller sent filters and the version has protection info.
				filters.addFilter(new FilterWithOp("protectionInfo.protectionMethod", "=",
						version.getProtectionInfo().getProtectionMethod().toString()));
			}
			// The new options start from the non-pagination params only, so copies are fetched
			// without the caller's paging.
			newQueryOptions.setFilters(filters);
		}
		// set the sorters
		if (queryOptions.getSorters() != null) {
			// Sorters are carried over only when the caller sent any.
			newQueryOptions.setSorters(queryOptions.getSorters().copy());
		}
		// Set the embed options
		newQueryOptions.setEmbed(queryOptions.getEmbed());
		// The session id is passed as a string, together with the object type and primary key, to
		// select the copies.
		return applicationVersionCopy.getCopies(version.getSessionId().toString(), version.getObjectType(),
				version.getPrimaryKey(), newQueryOptions);
	}

	/**
	 * Finds the latest version of a folder
	 * 
	 * @param instanceId
	 * @param folderId
	 * @param queryOptions
	 */
	public DatabaseFolderResource toLatestVersionResource(String instanceId, String folderId,
			BaseQueryOptions queryOptions) {
		// The provider chooses the latest version using the location params and query options.
		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		DatabaseFolderInfo version = applicationDataProvider.getLatestDatabaseFolderVersion(folderId, locationParams,
				queryOptions);
		// The result is built exactly like a specific version, with copies and version links.
		DatabaseFolderResource resource = toVersionResource(version, queryOptions);
		return resource;
	}

}
