/*
 * Builds REST resource views of application databases from DatabaseInfo records loaded through
 * ApplicationDataProvider: a current database view, a catalog "time zero" view, single backup
 * versions and paged version lists. Public entry points take ids, fetch the DatabaseInfo and hand
 * it to the toResource, toTimeZeroResource or toVersionResource builders. These copy fields onto a
 * resource, set an RBAC path and attach links. The version-list methods first force maskedonly on
 * for non-admin users who hold MASKEDONLY. They then build each version, optionally embed its
 * copies, and drop versions that fail to build. All collaborators are injected fields, and no
 * request data is kept between calls.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.domain.ApplicationServerNotExistException;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Path;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.util.ApplicationLocationParams;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.api.application.versioncopy.ApplicationVersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResourceAssembler;
import com.seldevel.ecx.serviceprovider.common.application.ApplicationResourceAssociation;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceLinks;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.resource.AssociatedOptionsResource;
import com.syncsort.dp.xsb.api.commons.util.LinkUtility;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.service.commons.security.SecurityHelper;
import com.syncsort.dp.xsb.serviceprovider.commons.ProtectionServiceProviderUtils;
import com.syncsort.dp.xsb.serviceprovider.commons.type.BackupMetaData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.LinkBuilder;
import org.springframework.web.util.UriComponentsBuilder;

public class DatabaseResourceAssembler {

	@Autowired
	private ApplicationDataProvider applicationDataProvider;
	@Autowired
	private Authorize authorize;
	@Autowired
	private SecurityHelper securityHelper;
	@Autowired
	private AppControllerInfos appControllerInfos;
	@Autowired
	ApplicationResourceAssociation applicationAssociationUtil;
	@Autowired
	private ApplicationCALCommonResourceAssembler appCommonResourceAssembler;
	@Autowired
	private ApplicationVersionCopy applicationVersionCopy;
	@Autowired
	private VersionCopyResourceAssembler versionCopyResourceAssembler;
	@Autowired
	private Translator translator;

	private static final Logger logger = LoggerFactory.getLogger(DatabaseResourceAssembler.class);
	
	/**
	 * Loads the database by id with the third getDatabase argument true and builds the
	 * instance-scoped view (fromGroup false); the RBAC path and links use the loaded record's own
	 * parent key.
	 */
	public ApplicationDatabaseResource toResource(String instanceId, String databaseId, String fromParam) {
		DatabaseInfo databaseInfo = applicationDataProvider.getDatabase(databaseId, null, true);
		return toResource(databaseInfo, false, fromParam);
	}

	/**
	 * Same lookup as the instance variant, but fromGroup true makes the RBAC path go through the
	 * database group.
	 */
	public ApplicationDatabaseResource toResourceByGroup(String groupId, String databaseId, String fromParam) {
		DatabaseInfo databaseInfo = applicationDataProvider.getDatabase(databaseId, null, true);
		return toResource(databaseInfo, true, fromParam);
	}

	/**
	 * Fills the resource in this order: plain fields, translated eligibilities, storage profiles,
	 * the SQL log-backup policy, the RBAC path, then links. databaseInfo, its application type and
	 * its alternate-path collection must be non-null, or this throws NullPointerException.
	 */
	public ApplicationDatabaseResource toResource(DatabaseInfo databaseInfo, boolean fromGroup, String fromParam) {
		DatabaseResource resource = new DatabaseResource();
		String serverId = databaseInfo.getProviderNodeId();
		String applicationType = databaseInfo.getApplicationType();
		String id = databaseInfo.getPrimaryKey();

		resource.setId(id);
		resource.setName(databaseInfo.getName());
		resource.setHost(databaseInfo.getHost());
		resource.setType(applicationType);
		resource.setUsedSize(databaseInfo.getUsedSize());
		resource.setTotalSize(databaseInfo.getTotalSize());
		resource.setJobGroupName(databaseInfo.getJobGroupName());
		resource.setSubType(databaseInfo.getSubType());
		resource.setFsType(databaseInfo.getFsType());
		resource.setJobId(databaseInfo.getJobId());
		resource.setSessionId(databaseInfo.getSessionId());
		resource.setPaths(databaseInfo.getPaths());

		ApplicationDatabaseResourceLinks links = new ApplicationDatabaseResourceLinks();

		resource.setDataVolumeIds(databaseInfo.getDataVolumeIds());
		resource.setLogVolumeIds(databaseInfo.getLogVolumeIds());

		String nodeId = databaseInfo.getProviderNodeId();
		resource.setProviderNodeId(nodeId);
		// The eligibility object is changed in place, so the DatabaseInfo passed in also ends up
		// holding the translated reasons.
		resource.setDatabaseEligibilities(processDatabaseElgibilities(databaseInfo.getEligibility()));

		resource.setMetadataPath(databaseInfo.getMetadataPath());
		resource.setLocation(databaseInfo.getLocation());
		
		// Copying into a HashSet removes duplicate alternate paths before the association lookup;
		// a null collection makes the HashSet constructor throw.
		Set<String> altPaths = new HashSet<String>( databaseInfo.getAlternatePaths());
		List<Long> storageProfileIds = applicationAssociationUtil.getIncludedStorageProfileIds(
				resource.getMetadataPath(), altPaths);
		// The same id list feeds buildStorageProfileLink below, so the names shown here and the
		// link target the same profiles.
		List<String> storageProfiles = applicationAssociationUtil.getStorageProfileNames(storageProfileIds);
		resource.setStorageProfiles(storageProfiles);

		// equalsIgnoreCase makes "SQL" and "sql" both take this branch; other types never get a
		// log-backup policy.
		if (applicationType.equalsIgnoreCase("sql")) {
			// The single SLA id is wrapped in a one-element list so the list-based name lookup can
			// be reused; a null id still goes in as a null element.
			Long logBackupSLAIds = applicationAssociationUtil.getLogBackupSLA(resource.getMetadataPath());

			List<Long> logBackupSLAIdList = new ArrayList<Long>();
			logBackupSLAIdList.add(logBackupSLAIds);

			List<String> logBackupSLA = applicationAssociationUtil.getStorageProfileNames(logBackupSLAIdList);
			// Only the first resolved name is used, and an empty or null result leaves the
			// log-backup policy unset.
			if (logBackupSLA != null && logBackupSLA.isEmpty() == false) {
				resource.setLogBackupPolicy(logBackupSLA.get(0));
			}
		}
		
		String groupId = databaseInfo.getDatabaseGroupPk();
		resource.setDatabaseGroupPk(groupId);
		String instanceId = databaseInfo.getParentPrimaryKey();
		String storageClassId = databaseInfo.getStorageClassPk();

		// fromGroup picks a group-based or an instance-based RBAC path, and the same flag goes to
		// buildLinks so links and authorization stay consistent.
		if (fromGroup == true) {
			resource.setRbacPath(Path.getApplicationDBGroupDBPath(appControllerInfos.getRbacName(applicationType),
					groupId, id));
		} else {
			resource.setRbacPath(Path.getApplicationDBPath(appControllerInfos.getRbacName(applicationType), instanceId,
					id));
		}

		// The two nulls fill link-builder slots that this view does not use; the session id is
		// passed so links can point at this record's session.
		links.buildLinks(applicationType, instanceId, id, resource.getDataVolumeIds(), resource.getLogVolumeIds(),
				null, null, serverId, groupId,
				storageClassId, fromGroup, fromParam, databaseInfo.getSessionId());
		links.buildStorageProfileLink(storageProfileIds);
		resource.setLinks(links);

		return resource;
	}

	/**
	 * Splits versionId with ApplicationUtil.parseObjVersionSession into object id and session id,
	 * builds the version view, and only then checks permission against that view's RBAC path; a
	 * null permission skips the check.
	 */
	public BaseResourceSupport toResource(String versionId, Permission permission, BaseQueryOptions queryOptions) {
		ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
		ApplicationDatabaseResource resource = toVersionResource(objInfo.objId, objInfo.sessionId, queryOptions);
		if (permission != null) {
			authorize.assertApplication(permission, resource.getRbacPath());
		}
		return resource;
	}

	/**
	 * Builds the catalog view. Unlike toResource it reads protection info, adds destination-volume
	 * catalog links and passes eligibilities untranslated; storage profiles and the log-backup
	 * policy are not resolved here.
	 */
	public DatabaseCatalogResource toTimeZeroResource(DatabaseInfo databaseInfo, boolean fromGroup, List<BackupMetaData> backupMetaDatas) {
		
		DatabaseCatalogResource resource = new DatabaseCatalogResource();
		String serverId = databaseInfo.getProviderNodeId();
		String applicationType = databaseInfo.getApplicationType();
		String id = databaseInfo.getPrimaryKey();

		resource.setId(id);
		resource.setName(databaseInfo.getName());
		resource.setHost(databaseInfo.getHost());
		resource.setType(applicationType);
		resource.setJobId(databaseInfo.getJobId());
		resource.setMetadataPath(databaseInfo.getMetadataPath());
		resource.setLocation(databaseInfo.getLocation());
		resource.setUsedSize(databaseInfo.getUsedSize());
		resource.setTotalSize(databaseInfo.getTotalSize());
		resource.setJobGroupName(databaseInfo.getJobGroupName());
		resource.setSubType(databaseInfo.getSubType());
		resource.setFsType(databaseInfo.getFsType());
		long sessionId = databaseInfo.getSessionId();
		resource.setSessionId(sessionId);
		resource.setPaths(databaseInfo.getPaths());

		ApplicationDatabaseResourceLinks links = new ApplicationDatabaseResourceLinks();

		List<String> dataVolumeIds = databaseInfo.getDataVolumeIds();
		resource.setDataVolumeIds(dataVolumeIds);
		
		List<String> logVolumeIds = databaseInfo.getLogVolumeIds();
		resource.setLogVolumeIds(logVolumeIds);

		// Always an empty list in this builder; buildTimeZeroLinks receives it in the OS-volume
		// slot.
		List<String> osVolumeIds = new ArrayList<String>();
		String nodeId = databaseInfo.getProviderNodeId();
		resource.setProviderNodeId(nodeId);
		resource.setDatabaseEligibilities(databaseInfo.getEligibility());

		String groupId = databaseInfo.getDatabaseGroupPk();
		resource.setDatabaseGroupPk(groupId);
		String instanceId = databaseInfo.getParentPrimaryKey();
		

		ProtectionInfo protectionInfo = databaseInfo.getProtectionInfo();
		resource.setProtectionInfo(protectionInfo);

		String destinationDataVolumeLinkPath = null;
		String destinationLogVolumeLinkPath = null;

		String storageClassId = databaseInfo.getStorageClassPk();

		// Destination links are built only when both protection info and its BLI destination info
		// exist, and the data and log volumes are each handled only if their pk is non-null.
		if (protectionInfo != null) {
			
			if (protectionInfo.getApplicationBliDestinationInfo() != null) {
				String destinationDataVolumePk = protectionInfo.getApplicationBliDestinationInfo().getDataVolumePk();
				resource.setDestinationDataVolumePk(destinationDataVolumePk);
				String destinationLogVolumePk = protectionInfo.getApplicationBliDestinationInfo().getLogVolumePk();
				resource.setDestinationLogVolumePk(destinationLogVolumePk);
				
				if (destinationDataVolumePk != null) {
					// Pairing pk with sessionId restricts the catalog query to this session's copy
					// of the volume. With pk "v1" and session 42, the two filters pk=v1 and
					// sessionId=42 are serialized and URL-encoded before being appended after
					// filter=.
					FilterWithOp[] filters = new FilterWithOp[] { new FilterWithOp("pk", "=", destinationDataVolumePk), new FilterWithOp("sessionId", "=", String.valueOf(sessionId)) };
					String filterStr = FilterWithOp.toString(filters);

					destinationDataVolumeLinkPath =
						"/api/endeavour/catalog/recovery/storagevolume?filter="
								+ StringUtils.encodeURL(filterStr) + "&embed=(children(properties))";
				}

				if (destinationLogVolumePk != null) {
					FilterWithOp[] filters = new FilterWithOp[] { new FilterWithOp("pk", "=", destinationLogVolumePk), new FilterWithOp("sessionId", "=", String.valueOf(sessionId)) };
					String filterStr = FilterWithOp.toString(filters);

					destinationLogVolumeLinkPath =
							"/api/endeavour/catalog/recovery/storagevolume?filter="
									+ StringUtils.encodeURL(filterStr) + "&embed=(children(properties))";
				}

			}
		}
		// The RBAC path is always instance-based here, even when fromGroup is true; fromGroup
		// affects only link building.
		resource.setRbacPath(
				Path.getApplicationDBPath(appControllerInfos.getRbacName(applicationType), instanceId, id));

		String backupMetadataId = null;
		// Without protection info the backup-metadata link id stays null.
		if(protectionInfo!=null){
			backupMetadataId = protectionInfo.getBackupMetadata();			
		}
		
		links.buildTimeZeroLinks(applicationType, instanceId, id, dataVolumeIds, logVolumeIds, osVolumeIds,
				null, null, serverId, groupId, destinationDataVolumeLinkPath, destinationLogVolumeLinkPath,
				backupMetadataId, storageClassId, fromGroup);
		resource.setLinks(links);

		return resource;
	}


	/**
	 * Produces the same catalog view as the overload taking a backup-metadata list, field for
	 * field, including the destination-volume links.
	 */
	public DatabaseCatalogResource toTimeZeroResource(DatabaseInfo databaseInfo, boolean fromGroup) {
		
		DatabaseCatalogResource resource = new DatabaseCatalogResource();
		String serverId = databaseInfo.getProviderNodeId();
		String applicationType = databaseInfo.getApplicationType();
		String id = databaseInfo.getPrimaryKey();

		resource.setId(id);
		resource.setName(databaseInfo.getName());
		resource.setHost(databaseInfo.getHost());
		resource.setType(applicationType);
		resource.setJobId(databaseInfo.getJobId());
		resource.setMetadataPath(databaseInfo.getMetadataPath());
		resource.setLocation(databaseInfo.getLocation());
		resource.setUsedSize(databaseInfo.getUsedSize());
		resource.setTotalSize(databaseInfo.getTotalSize());
		resource.setJobGroupName(databaseInfo.getJobGroupName());
		resource.setSubType(databaseInfo.getSubType());
		resource.setFsType(databaseInfo.getFsType());
		long sessionId = databaseInfo.getSessionId();
		resource.setSessionId(sessionId);
		resource.setPaths(databaseInfo.getPaths());

		ApplicationDatabaseResourceLinks links = new ApplicationDatabaseResourceLinks();

		List<String> dataVolumeIds = databaseInfo.getDataVolumeIds();
		resource.setDataVolumeIds(dataVolumeIds);
		
		List<String> logVolumeIds = databaseInfo.getLogVolumeIds();
		resource.setLogVolumeIds(logVolumeIds);

		List<String> osVolumeIds = new ArrayList<String>();
		String nodeId = databaseInfo.getProviderNodeId();
		resource.setProviderNodeId(nodeId);
		resource.setDatabaseEligibilities(databaseInfo.getEligibility());

		String groupId = databaseInfo.getDatabaseGroupPk();
		resource.setDatabaseGroupPk(groupId);
		String instanceId = databaseInfo.getParentPrimaryKey();
		

		ProtectionInfo protectionInfo = databaseInfo.getProtectionInfo();
		resource.setProtectionInfo(protectionInfo);

		String destinationDataVolumeLinkPath = null;
		String destinationLogVolumeLinkPath = null;

		// A null log or data pk skips only that volume's link, so one destination link can exist
		// without the other.
		if (protectionInfo != null) {
			
			if (protectionInfo.getApplicationBliDestinationInfo() != null) {
				String destinationDataVolumePk = protectionInfo.getApplicationBliDestinationInfo().getDataVolumePk();
				resource.setDestinationDataVolumePk(destinationDataVolumePk);
				String destinationLogVolumePk = protectionInfo.getApplicationBliDestinationInfo().getLogVolumePk();
				resource.setDestinationLogVolumePk(destinationLogVolumePk);
				
				if (destinationDataVolumePk != null) {
					FilterWithOp[] filters = new FilterWithOp[] { new FilterWithOp("pk", "=", destinationDataVolumePk), new FilterWithOp("sessionId", "=", String.valueOf(sessionId)) };
					String filterStr = FilterWithOp.toString(filters);

					destinationDataVolumeLinkPath =
						"/api/endeavour/catalog/recovery/storagevolume?filter="
								+ StringUtils.encodeURL(filterStr) + "&embed=(children(properties))";
				}

				// Each branch builds a fresh filter array, so the log link cannot pick up the data
				// volume's pk.
				if (destinationLogVolumePk != null) {
					FilterWithOp[] filters = new FilterWithOp[] { new FilterWithOp("pk", "=", destinationLogVolumePk), new FilterWithOp("sessionId", "=", String.valueOf(sessionId)) };
					String filterStr = FilterWithOp.toString(filters);

					destinationLogVolumeLinkPath =
							"/api/endeavour/catalog/recovery/storagevolume?filter="
									+ StringUtils.encodeURL(filterStr) + "&embed=(children(properties))";
				}

			}
		}
		// As in the other time-zero builder, the instance-based path is used whatever fromGroup
		// is.
		resource.setRbacPath(
				Path.getApplicationDBPath(appControllerInfos.getRbacName(applicationType), instanceId, id));

		String backupMetadataId = null;
		if(protectionInfo!=null){
			backupMetadataId = protectionInfo.getBackupMetadata();			
		}
		
		// The storage class pk is read here and passed straight into the time-zero links.
		String storageClassPk = databaseInfo.getStorageClassPk();
		links.buildTimeZeroLinks(applicationType, instanceId, id, dataVolumeIds, logVolumeIds, osVolumeIds,
				null, null, serverId, groupId, destinationDataVolumeLinkPath, destinationLogVolumeLinkPath,
				backupMetadataId, storageClassPk, fromGroup);
		resource.setLinks(links);

		return resource;
	}
	
	/**
	 * Loads with the third getDatabase argument false, unlike toResource, and returns the
	 * DatabaseCatalogResource as its ApplicationDatabaseResource supertype.
	 */
	public ApplicationDatabaseResource toTimeZeroResource(String instanceId, String databaseId) {

		DatabaseInfo databaseInfo = applicationDataProvider.getDatabase(databaseId, null, false);
		return toTimeZeroResource(databaseInfo, false);
	}

	/**
	 * Group variant: the same lookup, with fromGroup true passed on to link building.
	 */
	public ApplicationDatabaseResource toTimeZeroResourceByGroup(String groupId, String databaseId) {

		DatabaseInfo databaseInfo = applicationDataProvider.getDatabase(databaseId, null, false);
		return toTimeZeroResource(databaseInfo, true);
	}

	public ApplicationVersionsResource toVersionsResource(String clientSessionId, LinkBuilder controllerLink,
			String applicationType, String instanceId, String databaseId,
			boolean maskedonly, boolean embedCopies, boolean omitIfNoCopies, BaseQueryOptions queryOptions) {

		//Non-admin users with the masked-only permission only see masked versions
    	if (maskedonly==false && securityHelper.isNativeAdminUser()==false){
    		// The permission lookup runs only when maskedonly is false and the caller is not a
    		// native admin, so admins always keep the flag they asked for.
    		if (authorize.byApplicationResourceType(Permission.MASKEDONLY, "applicationinstance")){
    			maskedonly = true;
    		}
    	}
		// Location parameters taken from the query options narrow which versions the provider
		// returns.
		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		List<DatabaseInfo> versions = applicationDataProvider.getDatabaseVersions(databaseId, locationParams, maskedonly, queryOptions);
		List<BaseResourceSupport> resources = new ArrayList<>();
		for (DatabaseInfo version : versions) {
			// A version whose build throws ApplicationServerNotExistException or
			// IllegalArgumentException is dropped silently, so the list can hold fewer entries
			// than the provider returned.
			try {
				DatabaseCatalogResource resource = toVersionResource(version, queryOptions);

				if (embedCopies == true) {
					// The copies are set on the resource before the omit check, but a skipped
					// resource is discarded anyway.
					List<VersionCopy> copies = findCopies(clientSessionId, queryOptions, version);
					resource.setCopies(
							versionCopyResourceAssembler.toResources(copies, "database", version.getPrimaryKey(), queryOptions));
					
					// omitIfNoCopies matters only when embedCopies is true. For example, with both
					// flags true a version with zero copies is left out; with embedCopies false
					// every built version is kept.
					if(omitIfNoCopies==true && copies.isEmpty()==true){
			    		continue;
			    	}
				}
				resources.add(resource);
			} catch (ApplicationServerNotExistException | IllegalArgumentException ex){
				
			}
		}

		BaseResourceLinks links = new BaseResourceLinks();
		// The self link is built from path segments; for type "sql", instance "i1" and database
		// "d1" it ends in /sql/instance/i1/database/d1/version, with non-pagination query
		// parameters added afterwards.
		LinkBuilder selfLink = controllerLink.slash(applicationType).slash("instance").slash(instanceId)
				.slash("database").slash(databaseId).slash("version");
		Map<String, Object> nonPaginationParams = queryOptions.getNonPaginationParams();
		Link self = LinkUtility.createParamsLink(UriComponentsBuilder.fromUri(selfLink.toUri()), "self",
				nonPaginationParams);
		links.setSelf(self);

		// Wraps the built resources and the self link into a collection that also carries the
		// query options.
		CollectionResource<BaseResourceSupport> cRes = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);
		return new ApplicationVersionsResource(cRes);
	}
	
	/**
	 * Works the same as toVersionsResource; only the self link differs, going through
	 * databasegroup/<groupId> instead of instance/<instanceId>.
	 */
	public ApplicationVersionsResource toVersionsResourceFromGroup(String clientSessionId, LinkBuilder controllerLink, String applicationType,
			String groupId, String databaseId, boolean maskedonly, boolean embedCopies, 
			boolean omitIfNoCopies, BaseQueryOptions queryOptions) {
		
		//Non-admin users with the masked-only permission only see masked versions
    	if (maskedonly==false && securityHelper.isNativeAdminUser()==false){
    		// The same masked-only widening as the instance listing, checked against the
    		// applicationinstance resource type.
    		if (authorize.byApplicationResourceType(Permission.MASKEDONLY, "applicationinstance")){
    			maskedonly = true;
    		}
    	}
		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		List<DatabaseInfo> versions = applicationDataProvider.getDatabaseVersions(databaseId, locationParams, maskedonly, queryOptions);
		List<BaseResourceSupport> resources = new ArrayList<>();
		for (DatabaseInfo version : versions) {
			try {
				DatabaseCatalogResource resource = toVersionResource(version, queryOptions);

				if (embedCopies == true) {
					List<VersionCopy> copies = findCopies(clientSessionId, queryOptions, version);
					resource.setCopies(
							versionCopyResourceAssembler.toResources(copies, "database", version.getPrimaryKey(), queryOptions));
					
					if(omitIfNoCopies==true && copies.isEmpty()==true){
			    		continue;
			    	}
				}
				resources.add(resource);
			} catch (ApplicationServerNotExistException | IllegalArgumentException ex){
				
			}
				
		}
		BaseResourceLinks links = new BaseResourceLinks();
		// For group "g1" and database "d1" the path ends in /databasegroup/g1/database/d1/version.
		LinkBuilder selfLink = controllerLink.slash(applicationType).slash("databasegroup")
				.slash(groupId).slash("database").slash(databaseId).slash("version");
		Map<String, Object> nonPaginationParams = queryOptions.getNonPaginationParams();
		Link self = LinkUtility.createParamsLink(UriComponentsBuilder.fromUri(selfLink.toUri()), "self",
				nonPaginationParams);
		links.setSelf(self);

		CollectionResource<BaseResourceSupport> cRes = ResourceUtility.buildCollectionResource(resources, links,
				queryOptions, ApplicationController.class);
		return new ApplicationVersionsResource(cRes);
	}

	/**
	 * True only when protection info exists and its method is APPLICATION_AGENT_SNAPSHOT or
	 * OBJECT_STORAGE_BACKUP; any other method or a missing protection info gives false.
	 */
	private boolean isSnapshotOrObjectStorageBackup(DatabaseInfo dbVersion) {
		ProtectionInfo protectionInfo = dbVersion.getProtectionInfo();
		if (protectionInfo == null) {
			return false;
		}
		if (protectionInfo.getProtectionMethod() == ProtectionInfo.ProtectionMethod.APPLICATION_AGENT_SNAPSHOT) {
			return true;
		}
		if (protectionInfo.getProtectionMethod() == ProtectionInfo.ProtectionMethod.OBJECT_STORAGE_BACKUP) {
			return true;
		}

		return false;
	}
	
	/**
	 * Snapshot and object-storage versions get one synthetic copy built from their own protection
	 * info, without a lookup. Other versions query applicationVersionCopy by version id, passing
	 * queryOptions.copy() rather than the caller's object.
	 */
	private List<VersionCopy> findCopies(String sessionId, BaseQueryOptions queryOptions, DatabaseInfo version) {
		if (isSnapshotOrObjectStorageBackup(version) == true) {
			VersionCopy versionCopy = new VersionCopy();
			ProtectionInfo protectionInfo = version.getProtectionInfo();
			VersionCopy.ProtectionInfo versionCopyProtectionInfo = new VersionCopy.ProtectionInfo();
			versionCopyProtectionInfo.setPolicyName(protectionInfo.getPolicyName());
			versionCopyProtectionInfo.setSubPolicyName(protectionInfo.getSubPolicyName());
			versionCopyProtectionInfo.setSubPolicyType(protectionInfo.getSubPolicyType());
			// The protection method is non-null here because isSnapshotOrObjectStorageBackup
			// returned true only for one of two constants, so toString cannot hit null.
			versionCopyProtectionInfo.setProtectionMethod(protectionInfo.getProtectionMethod().toString());
			versionCopy.setVersionSessionId(version.getSessionId());
			versionCopy.setProtectionInfo(versionCopyProtectionInfo);
			List<VersionCopy> versionCopies = new ArrayList<>();
			versionCopies.add(versionCopy);
			return versionCopies;
		}
		return applicationVersionCopy.getVersionCopies(sessionId, null, version.getVersionId(), queryOptions.copy());
	}
	
	/**
	 * Uses a link builder rooted at /api/application, so the recovery-point link is built under
	 * that root.
	 */
	public DatabaseCatalogResource toVersionResource(DatabaseInfo version, BaseQueryOptions queryOptions) {
		return toVersionResource(ApplicationUtil.createLinkBuilder("/api/application"), version, queryOptions);
	}

	/**
	 * Builds the per-version catalog view. Compared with the time-zero builders it adds OS
	 * destination volume ids, the copies-in-VM flag, a composite version id, a delete-from-catalog
	 * link and an optional recovery-point link.
	 */
	public DatabaseCatalogResource toVersionResource(LinkBuilder linkBuilder, DatabaseInfo version, BaseQueryOptions queryOptions) {
		DatabaseCatalogResource resource = new DatabaseCatalogResource();

		String id = version.getPrimaryKey();
		String serverId = version.getProviderNodeId();
		String applicationType = version.getApplicationType();

		resource.setId(id);
		resource.setName(version.getName());
		resource.setHost(version.getHost());
		resource.setType(applicationType);
		resource.setJobId(version.getJobId());
		long sessionId = version.getSessionId();
		resource.setSessionId(sessionId);
		resource.setUsedSize(version.getUsedSize());
		resource.setTotalSize(version.getTotalSize());
		resource.setJobGroupName(version.getJobGroupName());
		resource.setSubType(version.getSubType());
		resource.setFsType(version.getFsType());
		resource.setPaths(version.getPaths());
		resource.setMetadataPath(version.getMetadataPath());
		resource.setLocation(version.getLocation());

		ApplicationDatabaseResourceLinks links = new ApplicationDatabaseResourceLinks();

		List<String> dataVolumeIds = version.getDataVolumeIds();
		List<String> logVolumeIds = version.getLogVolumeIds();
		resource.setLogVolumeIds(logVolumeIds);
		resource.setDataVolumeIds(dataVolumeIds);

		// Always an empty list; the OS destination volumes are passed separately as the two ids
		// read below.
		List<String> osVolumeIds = new ArrayList<String>();

		resource.setDatabaseEligibilities(version.getEligibility());
		String groupId = version.getDatabaseGroupPk();
		resource.setDatabaseGroupPk(groupId);
		String instanceId = version.getParentPrimaryKey();

		ProtectionInfo protectionInfo = version.getProtectionInfo();
		resource.setProtectionInfo(protectionInfo);

		String destinationDataVolumeLinkPath = null;
		String destinationLogVolumeLinkPath = null;
		String destinationDataOsVolumeId = null;
		String destinationLogOsVolumeId = null;

		if (protectionInfo != null) {
			if (protectionInfo.getApplicationBliDestinationInfo() != null) {
				String destinationDataVolumePk = protectionInfo.getApplicationBliDestinationInfo().getDataVolumePk();
				resource.setDestinationDataVolumePk(destinationDataVolumePk);
				String destinationLogVolumePk = protectionInfo.getApplicationBliDestinationInfo().getLogVolumePk();
				resource.setDestinationLogVolumePk(destinationLogVolumePk);

				if (destinationDataVolumePk != null) {
					FilterWithOp[] filters = new FilterWithOp[] {
						new FilterWithOp("pk", "=", destinationDataVolumePk),
						new FilterWithOp("sessionId", "=", String.valueOf(sessionId)) };
					String filterStr = FilterWithOp.toString(filters);

					destinationDataVolumeLinkPath = "/api/endeavour/catalog/recovery/storagevolume?filter="
							+ StringUtils.encodeURL(filterStr) + "&embed=(children(properties))";
				}

				if (destinationLogVolumePk != null) {
					FilterWithOp[] filters = new FilterWithOp[] {
						new FilterWithOp("pk", "=", destinationLogVolumePk),
						new FilterWithOp("sessionId", "=", String.valueOf(sessionId)) };
					String filterStr = FilterWithOp.toString(filters);

					destinationLogVolumeLinkPath = "/api/endeavour/catalog/recovery/storagevolume?filter="
							+ StringUtils.encodeURL(filterStr) + "&embed=(children(properties))";
				}
				
				//These are the OsVolumes
				destinationDataOsVolumeId = protectionInfo.getApplicationBliDestinationInfo().getDataOsVolumePk();
				// Both OS volume ids stay null unless BLI destination info is present.
				destinationLogOsVolumeId = protectionInfo.getApplicationBliDestinationInfo().getLogOsVolumePk();
			}
		}

		resource.setRbacPath(Path.getApplicationDBPath(appControllerInfos.getRbacName(applicationType),
				instanceId, id));

		// Because the left operand is already a String, the char '.' is appended as a character,
		// not a number; id "abc" with session 42 gives "database.abc.42".
		String versionId = "database." + id + '.' + sessionId;

		String backupMetadataId = null;
		// copiesInVm stays false without protection info; otherwise isCopiesInVm decides it from
		// the snapshot arrays.
		boolean copiesInVm = false;
		if (protectionInfo != null) {
			backupMetadataId = protectionInfo.getBackupMetadata();
			copiesInVm = isCopiesInVm(protectionInfo);
		}

		links.buildVersionLinks(instanceId, sessionId, id, versionId, dataVolumeIds, logVolumeIds, osVolumeIds,
				copiesInVm, null, null, serverId, groupId, destinationDataVolumeLinkPath,
				destinationLogVolumeLinkPath, destinationDataOsVolumeId,
				destinationLogOsVolumeId, backupMetadataId, appControllerInfos.getEndpoint(applicationType));

		// The delete link is keyed by application type, database id and the session id as text.
		links.buildDeleteVersionFromCatalogLink(applicationType, id, String.valueOf(sessionId));

		// The recovery-point link is added only when one is recorded, as
		// linkBuilder/recoverypoint/<value> with rel "related".
		if (protectionInfo != null && protectionInfo.getRecoveryPoint() != null) {
			Link rp = linkBuilder.slash("recoverypoint").slash(protectionInfo.getRecoveryPoint()).withRel("related");
			links.setRecoverypoint(rp);
		}

		resource.setLinks(links);

		return resource;
	}
	
	
	/**
	 * Returns true only when the VM snapshot, cloud snapshot and storage snapshot arrays are all
	 * null or empty. For example, snapshotIds ["s1"] gives false, and all three null gives true.
	 */
	private boolean isCopiesInVm(ProtectionInfo info) {
		String[] snapshotIds = info.getSnapshotIds();
		String[] cloudSnapshotIds = info.getCloudSnapshotIds();
		ProtectionInfo.StorageSnapshotInfo[] storageSnapshotIds = info.getStorageSnapshots();
		if ((snapshotIds == null || snapshotIds.length == 0) && (cloudSnapshotIds == null || cloudSnapshotIds.length == 0)
				&& (storageSnapshotIds == null || storageSnapshotIds.length == 0)) {
			return true;
		}
		return false;
	}

	/**
	 * Applies the same masked-only widening as the listings, then asks the provider for the newest
	 * version and builds it through toVersionResource.
	 */
	public ApplicationDatabaseResource toLatestVersionResource(String clientSessionId, String instanceId, 
    		String databaseId, boolean maskedonly, BaseQueryOptions queryOptions) {
		//Non-admin users with the masked-only permission only see masked versions
    	if (maskedonly==false && securityHelper.isNativeAdminUser()==false){
    		if (authorize.byApplicationResourceType(Permission.MASKEDONLY, "applicationinstance")){
		    	maskedonly = true;
		    }
    	}
		ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
		// The fourth argument is the possibly widened maskedonly; the third is always false here.
		DatabaseInfo version = applicationDataProvider.getLatestDatabaseVersion(databaseId, locationParams, false, maskedonly, queryOptions);
		DatabaseCatalogResource resource = toVersionResource(version, queryOptions);

		return resource;
	}

	/**
	 * Fetches one version directly by database id and session id, without masked-only widening or
	 * a permission check.
	 */
	public ApplicationDatabaseResource toVersionResource(String databaseId, String sessionId, BaseQueryOptions queryOptions) {

		DatabaseInfo version = applicationDataProvider.getDatabaseVersion(databaseId, sessionId);
		return toVersionResource(version, queryOptions);
	}

	/**
	 * Reads the options associated with the database's metadata path and builds an options
	 * resource under a path chosen by instanceId. For example, null gives [type, "database", id],
	 * otherwise [type, "instance", instanceId, "database", id].
	 */
	public AssociatedOptionsResource getDatabseOptionsResource(String instanceId, String databaseId,
			String applicationType, String fromParam) {
		DatabaseInfo databaseInfo = applicationDataProvider.getDatabase(databaseId, null, true);
		Map<String, Object> options = applicationAssociationUtil.findOptions(databaseInfo.getMetadataPath(), applicationType).toMap();
		List<String> pathObjects = null;
		if (instanceId == null) {
			pathObjects = Arrays.asList(applicationType, "database", databaseId);
		}else {
			pathObjects = Arrays.asList(applicationType, "instance", instanceId, "database", databaseId);
		}
		AssociatedOptionsResource resource = appCommonResourceAssembler.toResource(pathObjects, options, fromParam);
		return resource;
	}

	/**
	 * Exposes the injected provider to callers that hold this assembler.
	 */
	public ApplicationDataProvider getApplicationDataProvider(){
		return applicationDataProvider;
	}

	/**
	 * Translates the reason of each ineligible backup, log-backup or snapshot entry in place.
	 * Eligible entries keep their reason unchanged, null entries are skipped, and a null argument
	 * returns null.
	 */
	private DatabaseInfo.DatabaseEligilities processDatabaseElgibilities(DatabaseInfo.DatabaseEligilities databaseEligilities) {
		if (databaseEligilities != null) {
			DatabaseInfo.DatabaseEligility bliBackupEligibility = databaseEligilities.getBackup();
			DatabaseInfo.DatabaseEligility logBackupEligibility = databaseEligilities.getLogbackup();
			DatabaseInfo.DatabaseEligility snapshotEligibility = databaseEligilities.getSnapshot();

			String reason = null;

			if (bliBackupEligibility != null && bliBackupEligibility.isEligible() == false) {
				reason = bliBackupEligibility.getReason();
				// The translator is passed with a null second argument, and the translated text
				// replaces the original reason on the shared object.
				bliBackupEligibility.setReason(ProtectionServiceProviderUtils.getTranslatedMessage(translator, null, reason));
			}

			if (logBackupEligibility != null && logBackupEligibility.isEligible() == false) {
				reason = logBackupEligibility.getReason();
				logBackupEligibility.setReason(ProtectionServiceProviderUtils.getTranslatedMessage(translator, null, reason));
			}

			if (snapshotEligibility != null && snapshotEligibility.isEligible() == false) {
				reason = snapshotEligibility.getReason();
				snapshotEligibility.setReason(ProtectionServiceProviderUtils.getTranslatedMessage(translator, null, reason));
			}
		}
		return databaseEligilities;
	}
}
