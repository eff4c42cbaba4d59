/*
 * Builds the collection resources that list application databases for REST responses. Each method
 * fetches DatabaseInfo records from ApplicationDataProvider by instance or application type,
 * group, folder or label. It converts each record through DatabaseResourceAssembler, keeps or
 * drops it, and wraps the survivors with links through ResourceUtility. The plain listing methods
 * apply an optional permission check plus two filters taken out of the query options:
 * "unprotected" and "storageProfileName". The catalog methods instead pass a masked-only flag down
 * and build time-zero catalog resources. In every method, a database whose conversion throws
 * ApplicationServerNotExistException is left out rather than failing the request.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.domain.ApplicationServerNotExistException;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.seldevel.ecx.serviceprovider.helper.application.type.InstanceInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterOperator;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Holds no per-request state beyond the injected collaborators, so one instance can serve many
 * calls.
 */
public class DatabasesResourceAssembler {

	@Autowired
	private DatabaseResourceAssembler databaseResourceAssembler;

	@Autowired
	private ApplicationDataProvider applicationDataProvider;

	@Autowired
	private Authorize authorize;

	@Autowired
	private SecurityHelper securityHelper;

	/**
	 * Lists databases for one instance, or for every instance of applicationType when instanceId
	 * is null. A null permission skips the RBAC check entirely.
	 */
	public ApplicationDatabasesResource toResource(final String applicationType, final BaseQueryOptions queryOptions, final String instanceId,
			final Permission permission) {

		final List<ApplicationDatabaseResource> resources = new ArrayList<ApplicationDatabaseResource>();
		// Only the exact string "true" turns this filter on; an absent value, "false" or "TRUE"
		// all give false. Both special filters are taken before getFilters is read below, so the
		// provider query sees only the filters that remain.
		final boolean noStorageProfile = "true".equals(queryOptions.getAndRemoveFilterValue("unprotected"));
		// Null when the caller gave no such EQUAL filter, which means no profile filtering.
		// Combined with unprotected=true, any name yields an empty result, because an empty
		// profile list cannot contain it.
		final String storageProfileName = queryOptions.getAndRemoveFilterValue("storageProfileName", FilterOperator.EQUAL);

		final Filters filters = queryOptions.getFilters();
		List<DatabaseInfo> databases = new ArrayList<DatabaseInfo>();

		// Computed once and handed to every per-database conversion, so all items share the same
		// catalog-related request parameters.
		final String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);

		// With an instance id only that instance is queried. Otherwise one provider call is made
		// per instance and the results are concatenated in instance order.
		if (instanceId != null) {
			databases = applicationDataProvider.getDatabases(instanceId, filters, null, true);
		} else {
			final List<InstanceInfo> instances = applicationDataProvider.getInstances(applicationType, null, null, true);
			for (final InstanceInfo instance : instances) {
				final String id = instance.getPrimaryKey();
				databases.addAll(applicationDataProvider.getDatabases(id, filters, null, true));
			}
		}

		for (final DatabaseInfo item : databases) {
			// The try covers one item only, so a database whose server no longer exists is skipped
			// while the rest of the list is still built.
			try {
				final ApplicationDatabaseResource dResource = databaseResourceAssembler.toResource(item, false, fromParam);
				// Null conversions are discarded before any filter reads getStorageProfiles or
				// getRbacPath.
				if ((dResource != null) && ((permission == null) || authorize.hasPermission(dResource.getRbacPath(), permission))) {
					// When "unprotected" was requested, only databases with no storage profiles
					// pass. For example, a database with profiles ["Gold"] is dropped, and one
					// with [] is kept.
					if (!noStorageProfile || (dResource.getStorageProfiles().size() <= 0)) {
						// Membership is an exact string match on the profile list. A database with
						// ["Gold","Silver"] passes a storageProfileName of "Silver" but not
						// "silver".
						if ((storageProfileName == null) || dResource.getStorageProfiles().contains(storageProfileName)) {
							resources.add(dResource);
						}
					}
				}
			} catch (final ApplicationServerNotExistException ase) {
			}
		}

		final ApplicationDatabasesResourceLinks links = new ApplicationDatabasesResourceLinks(applicationType);
		// instanceId may be null here when all instances of the type were listed.
		links.buildLinks("instance", instanceId);
		final CollectionResource<ApplicationDatabaseResource> collectionResource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);
		return new ApplicationDatabasesResource(collectionResource);
	}

	/**
	 * Same filtering as toResource, but the databases come from one group. It passes true rather
	 * than false as the second conversion argument.
	 */
	public ApplicationDatabasesResource toResourceByGroup(final BaseQueryOptions queryOptions, final String groupId, final String applicationType, final Permission permission) {

		final List<ApplicationDatabaseResource> resources = new ArrayList<ApplicationDatabaseResource>();
		final boolean noStorageProfile = "true".equals(queryOptions.getAndRemoveFilterValue("unprotected"));
		final String storageProfileName = queryOptions.getAndRemoveFilterValue("storageProfileName", FilterOperator.EQUAL);
		final List<DatabaseInfo> databases = applicationDataProvider.getDatabasesByGroup(groupId, queryOptions.getFilters(), null, true);
		final String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
		for (final DatabaseInfo item : databases) {
			try {
				final ApplicationDatabaseResource dResource = databaseResourceAssembler.toResource(item, true, fromParam);
				if ((dResource != null) && ((permission == null) || authorize.hasPermission(dResource.getRbacPath(), permission))) {
					if (!noStorageProfile || (dResource.getStorageProfiles().size() <= 0)) {
						if ((storageProfileName == null) || dResource.getStorageProfiles().contains(storageProfileName)) {
							resources.add(dResource);
						}
					}
				}
			} catch (final ApplicationServerNotExistException ase) {
			}
		}
		final ApplicationDatabasesResourceLinks links = new ApplicationDatabasesResourceLinks(applicationType);
		links.buildGroupLinks(groupId);
		final CollectionResource<ApplicationDatabaseResource> collectionResource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);
		return new ApplicationDatabasesResource(collectionResource);

	}

	/**
	 * Group-style listing for a folder. instanceId is used only to build the links, not to select
	 * databases.
	 */
	public ApplicationDatabasesResource toResourceByFolder(final BaseQueryOptions queryOptions, final String instanceId, final String folderId,
			final String applicationType, final Permission permission) {

		final boolean noStorageProfile = "true".equals(queryOptions.getAndRemoveFilterValue("unprotected"));
		final List<ApplicationDatabaseResource> resources = new ArrayList<ApplicationDatabaseResource>();
		final String storageProfileName = queryOptions.getAndRemoveFilterValue("storageProfileName", FilterOperator.EQUAL);
		final List<DatabaseInfo> databases = applicationDataProvider.getDatabasesByFolder(folderId, queryOptions.getFilters(), null, true);
		final String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
		for (final DatabaseInfo item : databases) {
			try {
				final ApplicationDatabaseResource dResource = databaseResourceAssembler.toResource(item, true, fromParam);
				if ((dResource != null) && ((permission == null) || authorize.hasPermission(dResource.getRbacPath(), permission))) {
					if (!noStorageProfile || (dResource.getStorageProfiles().size() <= 0)) {
						if ((storageProfileName == null) || dResource.getStorageProfiles().contains(storageProfileName)) {
							resources.add(dResource);
						}
					}
				}
			} catch (final ApplicationServerNotExistException ase) {
			}
		}
		final ApplicationDatabasesResourceLinks links = new ApplicationDatabasesResourceLinks(applicationType);
		links.buildFolderLinks(instanceId, folderId);
		final CollectionResource<ApplicationDatabaseResource> collectionResource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);
		return new ApplicationDatabasesResource(collectionResource);

	}

	/**
	 * Listing for a label, with the same permission and profile filters. As with folders,
	 * instanceId only shapes the links.
	 */
	public ApplicationDatabasesResource toResourceByLabel(final BaseQueryOptions queryOptions, final String instanceId, final String labelId,
			final String applicationType, final Permission permission) {

		final boolean noStorageProfile = "true".equals(queryOptions.getAndRemoveFilterValue("unprotected"));
		final List<ApplicationDatabaseResource> resources = new ArrayList<ApplicationDatabaseResource>();
		final String storageProfileName = queryOptions.getAndRemoveFilterValue("storageProfileName", FilterOperator.EQUAL);
		final List<DatabaseInfo> databases = applicationDataProvider.getDatabasesByLabel(labelId, queryOptions.getFilters(), null, true);
		final String fromParam = ApplicationUtil.getCatalogRelatedRequestParams(queryOptions);
		for (final DatabaseInfo item : databases) {
			try {
				final ApplicationDatabaseResource dResource = databaseResourceAssembler.toResource(item, true, fromParam);
				if ((dResource != null) && ((permission == null) || authorize.hasPermission(dResource.getRbacPath(), permission))) {
					if (!noStorageProfile || (dResource.getStorageProfiles().size() <= 0)) {
						if ((storageProfileName == null) || dResource.getStorageProfiles().contains(storageProfileName)) {
							resources.add(dResource);
						}
					}
				}
			} catch (final ApplicationServerNotExistException ase) {
			}
		}
		final ApplicationDatabasesResourceLinks links = new ApplicationDatabasesResourceLinks(applicationType);
		links.buildLabelLinks(instanceId, labelId);
		final CollectionResource<ApplicationDatabaseResource> collectionResource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);
		return new ApplicationDatabasesResource(collectionResource);

	}

	/**
	 * Catalog listing by instance or application type. A permission check is always applied, using
	 * READ unless the user is switched to masked-only mode.
	 */
	public ApplicationDatabasesResource toCatalogResource(final String applicationType, final BaseQueryOptions queryOptions, final String instanceId,
			boolean maskedonly) {
		final List<ApplicationDatabaseResource> resources = new ArrayList<ApplicationDatabaseResource>();
		Permission perm = Permission.READ;
		final Filters filters = queryOptions.getFilters();
		// This switch happens only when the caller did not already ask for masked-only, the user
		// is not a native admin, and MASKEDONLY applies to the "applicationdatabase" type. A
		// non-admin with that grant gets maskedonly=true and MASKEDONLY checks. A caller passing
		// maskedonly=true keeps READ as the per-item permission.
		if (!maskedonly && !securityHelper.isNativeAdminUser() && authorize.byApplicationResourceType(Permission.MASKEDONLY, "applicationdatabase")) {
			maskedonly = true;
			perm = Permission.MASKEDONLY;
		}
		List<DatabaseInfo> databases = new ArrayList<DatabaseInfo>();
		if (instanceId != null) {
			// Unlike the plain listing, the last provider argument here is false and the
			// masked-only flag is forwarded.
			databases = applicationDataProvider.getDatabases(instanceId, queryOptions.getFilters(), maskedonly, false);
		} else {
			final List<InstanceInfo> instances = applicationDataProvider.getInstances(applicationType, null, null, false);
			for (final InstanceInfo instance : instances) {
				final String id = instance.getPrimaryKey();
				databases.addAll(applicationDataProvider.getDatabases(id, filters, maskedonly, false));
			}
		}

		// Backup metadata ids are collected across all databases so they can be fetched in one
		// provider call. Databases without protection info or a metadata id add nothing here but
		// are still converted below.
		final List<String> backupMetadataIds = new ArrayList<>();
		for (final DatabaseInfo databaseInfo : databases) {
			final ProtectionInfo protectionInfo = databaseInfo.getProtectionInfo();
			if (protectionInfo == null) {
				continue;
			}
			final String backupMetadataId = protectionInfo.getBackupMetadata();
			if (backupMetadataId != null) {
				backupMetadataIds.add(backupMetadataId);
			}
		}
		final List<BackupMetaData> backupMetadatas = applicationDataProvider.getBackupMetaDatas(backupMetadataIds, false);

		for (final DatabaseInfo databaseInfo : databases) {
			try {
				// The whole metadata list is handed to every conversion. IllegalArgumentException
				// from a conversion is also swallowed, which drops that database.
				final DatabaseCatalogResource resource = databaseResourceAssembler.toTimeZeroResource(databaseInfo, false, backupMetadatas);
				if (authorize.hasPermission(resource.getRbacPath(), perm)) {
					resources.add(resource);
				}
			} catch (final ApplicationServerNotExistException ase) {
			} catch (final IllegalArgumentException e) {
			}
		}

		final ApplicationDatabasesResourceLinks links = new ApplicationDatabasesResourceLinks(applicationType);
		links.buildCatalogLinks("instance", instanceId, false);
		final CollectionResource<ApplicationDatabaseResource> collectionResource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);
		return new ApplicationDatabasesResource(collectionResource);
	}

	/**
	 * Catalog listing for a group. The masked-only decision checks the "applicationinstance" type.
	 * Converted resources are added without a per-item hasPermission filter.
	 */
	public ApplicationDatabasesResource toCatalogResourceByGroup(final BaseQueryOptions queryOptions, final String groupId, final String applicationType,
			boolean maskedonly) {

		final List<ApplicationDatabaseResource> resources = new ArrayList<ApplicationDatabaseResource>();

		if (!maskedonly && !securityHelper.isNativeAdminUser() && authorize.byApplicationResourceType(Permission.MASKEDONLY, "applicationinstance")) {
			maskedonly = true;
		}
		final List<DatabaseInfo> databases = applicationDataProvider.getDatabasesByGroup(groupId, queryOptions.getFilters(), maskedonly, false);
		for (final DatabaseInfo databaseInfo : databases) {
			try {
				// The two-argument conversion is used here, so no batch of backup metadata is
				// supplied.
				final DatabaseCatalogResource resource = databaseResourceAssembler.toTimeZeroResource(databaseInfo, true);
				resources.add(resource);
			} catch (final ApplicationServerNotExistException ase) {
			} catch (final IllegalArgumentException e) {
			}
		}
		final ApplicationDatabasesResourceLinks links = new ApplicationDatabasesResourceLinks(applicationType);
		links.buildGroupCatalogLinks(groupId);
		final CollectionResource<ApplicationDatabaseResource> collectionResource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);
		return new ApplicationDatabasesResource(collectionResource);
	}

	/**
	 * Catalog listing for a folder, with the same masked-only rule as the group variant.
	 * instanceId only feeds the folder catalog links.
	 */
	public ApplicationDatabasesResource toCatalogResourceByFolder(final BaseQueryOptions queryOptions, final String instanceId, final String folderId,
			final String applicationType, boolean maskedonly) {

		final List<ApplicationDatabaseResource> resources = new ArrayList<ApplicationDatabaseResource>();

		if (!maskedonly && !securityHelper.isNativeAdminUser() && authorize.byApplicationResourceType(Permission.MASKEDONLY, "applicationinstance")) {
			maskedonly = true;
		}
		final List<DatabaseInfo> databases = applicationDataProvider.getDatabasesByFolder(folderId, queryOptions.getFilters(), maskedonly, false);
		for (final DatabaseInfo databaseInfo : databases) {
			try {
				// Every successfully converted database is kept; only the two caught exceptions
				// remove an item.
				final DatabaseCatalogResource resource = databaseResourceAssembler.toTimeZeroResource(databaseInfo, true);
				resources.add(resource);
			} catch (final ApplicationServerNotExistException ase) {
			} catch (final IllegalArgumentException e) {
			}
		}
		final ApplicationDatabasesResourceLinks links = new ApplicationDatabasesResourceLinks(applicationType);
		links.buildFolderCatalogLinks(instanceId, folderId);
		final CollectionResource<ApplicationDatabaseResource> collectionResource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);
		return new ApplicationDatabasesResource(collectionResource);
	}

	/**
	 * Catalog listing for a label, mirroring the folder variant. It selects databases by labelId
	 * and uses instanceId only for links.
	 */
	public ApplicationDatabasesResource toCatalogResourceByLabel(final BaseQueryOptions queryOptions, final String instanceId, final String labelId,
			final String applicationType, boolean maskedonly) {

		final List<ApplicationDatabaseResource> resources = new ArrayList<ApplicationDatabaseResource>();

		if (!maskedonly && !securityHelper.isNativeAdminUser() && authorize.byApplicationResourceType(Permission.MASKEDONLY, "applicationinstance")) {
			maskedonly = true;
		}
		final List<DatabaseInfo> databases = applicationDataProvider.getDatabasesByLabel(labelId, queryOptions.getFilters(), maskedonly, false);
		for (final DatabaseInfo databaseInfo : databases) {
			try {
				final DatabaseCatalogResource resource = databaseResourceAssembler.toTimeZeroResource(databaseInfo, true);
				resources.add(resource);
			} catch (final ApplicationServerNotExistException ase) {
			} catch (final IllegalArgumentException e) {
			}
		}
		final ApplicationDatabasesResourceLinks links = new ApplicationDatabasesResourceLinks(applicationType);
		links.buildLabelCatalogLinks(instanceId, labelId);
		final CollectionResource<ApplicationDatabaseResource> collectionResource = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);
		return new ApplicationDatabasesResource(collectionResource);
	}

}
