/*
 * Builds the API resource for one database version. toResource parses a composite version id,
 * loads the DatabaseInfo through the data provider, and maps it to a DatabaseCatalogResource. When
 * a permission is given, it then checks that permission against the resource's RBAC path. The
 * mapping copies fields and derives storage-volume query paths from protection info. It can embed
 * copies fetched under a temporary native-admin session that is deleted afterwards, and it
 * attaches HATEOAS links.
 */
package com.seldevel.ecx.api.application.resource;

import com.seldevel.ecx.api.application.controller.AppControllerInfos;
import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Authorize;
import com.seldevel.ecx.api.application.rbac.Path;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.api.application.versioncopy.ApplicationVersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopyResourceAssembler;
import com.seldevel.ecx.serviceprovider.helper.application.type.DatabaseInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.commons.SessionIdentifier;
import com.syncsort.dp.xsb.commons.utility.StringUtils;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;
import com.syncsort.dp.xsb.restclient.filter.FilterWithOp;
import com.syncsort.dp.xsb.service.authentication.AuthService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.Link;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationDatabaseResourceAssembler {

    @Autowired
    private ApplicationDataProvider dataProvider;

    @Autowired
    private Authorize authorize;

    @Autowired
    private AppControllerInfos appControllerInfos;

    @Autowired
    private AuthService authService;

    @Autowired
    private ApplicationVersionCopy applicationVersionCopy;

    @Autowired
    private VersionCopyResourceAssembler versionCopyResourceAssembler;

    private static final Logger logger = LoggerFactory.getLogger(ApplicationDatabaseResourceAssembler.class);

    /**
     * The version is fully loaded and mapped, including any embedded copies, before the permission
     * check runs. A null permission skips the check entirely.
     */
    public BaseResourceSupport toResource(String versionId, Permission permission, boolean embedCopies, BaseQueryOptions queryOptions) {

        // The parsed result supplies objId and sessionId, which are used as the database key and
        // session for the lookup.
        ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
        ApplicationDatabaseResource resource = toVersionResource(objInfo.objId, objInfo.sessionId, embedCopies, queryOptions);

        if (permission != null) {
            authorize.assertApplication(permission, resource.getRbacPath());
        }

        return resource;
    }

    public DatabaseCatalogResource toVersionResource(DatabaseInfo version, boolean embedCopies, BaseQueryOptions queryOptions) {
        DatabaseCatalogResource resource = new DatabaseCatalogResource();

        String serverId = version.getProviderNodeId();
        String applicationType = version.getApplicationType();
        String id = version.getPrimaryKey();

        resource.setId(id);
        resource.setName(version.getName());
        resource.setHost(version.getHost());
        resource.setType(applicationType);
        resource.setUsedSize(version.getUsedSize());
        resource.setTotalSize(version.getTotalSize());
        resource.setJobGroupName(version.getJobGroupName());
        resource.setSubType(version.getSubType());
        resource.setFsType(version.getFsType());
        resource.setJobId(version.getJobId());
        resource.setMetadataPath(version.getMetadataPath());
        resource.setAlternatePaths(version.getAlternatePaths());
        // Kept as a primitive so the same number can be formatted into the volume filters and the
        // version id string.
        long sessionId = version.getSessionId();
        resource.setSessionId(sessionId);
        resource.setPaths(version.getPaths());
        resource.setLocation(version.getLocation());
        resource.setProtectionInfo(version.getProtectionInfo());

        ApplicationDatabaseResourceLinks links = new ApplicationDatabaseResourceLinks();

        List<String> dataVolumeIds = version.getDataVolumeIds();
        resource.setDataVolumeIds(dataVolumeIds);
        List<String> logVolumeIds = version.getLogVolumeIds();
        resource.setLogVolumeIds(logVolumeIds);

        List<String> osVolumeIds = null;

        resource.setServerType(version.getApplicationType());
        String nodeId = version.getProviderNodeId();
        resource.setProviderNodeId(nodeId);
        resource.setDatabaseEligibilities(version.getEligibility());
        String groupId = version.getDatabaseGroupPk();
        resource.setDatabaseGroupPk(groupId);
        // The parent primary key serves as the instance id both in the RBAC path and in the link
        // builder.
        String instanceId = version.getParentPrimaryKey();



        ProtectionInfo protectionInfo =version.getProtectionInfo();

        String destinationDataVolumeLinkPath = null;
        String destinationLogVolumeLinkPath = null;
        String destinationDataOsVolumeId = null;
        String destinationLogOsVolumeId = null;
        
        // Both the protection info and its destination info must exist. Otherwise all four
        // destination values stay null and reach buildVersionLinks as null.
        if(protectionInfo != null && protectionInfo.getApplicationBliDestinationInfo() != null)
        {
			String destinationDataVolumePk = protectionInfo.getApplicationBliDestinationInfo().getDataVolumePk();
			resource.setDestinationDataVolumePk(destinationDataVolumePk);
			String destinationLogVolumePk = protectionInfo.getApplicationBliDestinationInfo().getLogVolumePk();
			resource.setDestinationLogVolumePk(destinationLogVolumePk);
			
			// The storage-volume query matches both the destination pk and this version's session.
			// For session 42, String.valueOf gives "42". The joined filter is URL-encoded before
			// being placed into the query string.
			if(destinationDataVolumePk != null) {
				FilterWithOp[] filters = new FilterWithOp[2];
				filters[0] = new FilterWithOp("pk", "=", destinationDataVolumePk);
				filters[1] = new FilterWithOp("sessionId", "=", String.valueOf(sessionId));
				String filterStr = FilterWithOp.toString(filters);
				
				destinationDataVolumeLinkPath = "/api/endeavour/catalog/recovery/storagevolume?filter=" 
						+StringUtils.encodeURL(filterStr)
						+ "&embed=(children(properties))";
			}
			
			// Same query as for the data volume, using the log volume pk. Each path is built only
			// when its own pk is present.
			if(destinationLogVolumePk != null) {
				FilterWithOp[] filters = new FilterWithOp[2];
				filters[0] = new FilterWithOp("pk", "=", destinationLogVolumePk);
				filters[1] = new FilterWithOp("sessionId", "=", String.valueOf(sessionId));
				String filterStr = FilterWithOp.toString(filters);
				
				destinationLogVolumeLinkPath = "/api/endeavour/catalog/recovery/storagevolume?filter=" 
						+StringUtils.encodeURL(filterStr)
						+ "&embed=(children(properties))";
			}
			
			// The OS volume pks are read whether or not the matching volume pks were null.
			destinationDataOsVolumeId = protectionInfo.getApplicationBliDestinationInfo().getDataOsVolumePk();
			destinationLogOsVolumeId = protectionInfo.getApplicationBliDestinationInfo().getLogOsVolumePk();
        }

        // Copies are fetched under a freshly created native-admin session. The finally block
        // deletes that session even when the lookup or the copy assembly throws.
        if (embedCopies) {
        	SessionIdentifier clientSessionId = authService.loginAsNativeAdminUser();
    		try {
	            List<VersionCopy> copies = findCopies(clientSessionId.getID(), queryOptions,version);
	            resource.setCopies(versionCopyResourceAssembler.toResources(copies, "database", version.getPrimaryKey(), queryOptions));
    		} finally {
        		authService.deleteSession(clientSessionId);
        	}
        }

        // The RBAC path is set after copies are embedded, and toResource checks the permission
        // against it.
        resource.setRbacPath(Path.getApplicationDBPath(appControllerInfos.getRbacName(applicationType), instanceId, id));

        // For example, id "7" and session 42 give "database.7.42".
        String versionId = "database." + id + '.' + sessionId;
        
        String backupMetadataId=null;
        boolean copiesInVm = false;
        
        // Without protection info, backupMetadataId stays null and copiesInVm stays false.
        if (protectionInfo != null) {
	        backupMetadataId=protectionInfo.getBackupMetadata();
	        copiesInVm = isCopiesInVm(protectionInfo);
        }
        
        // Arguments are positional, so their order has to match buildVersionLinks exactly. The
        // endpoint is looked up per application type.
        links.buildVersionLinks(instanceId, sessionId, id, versionId, dataVolumeIds, logVolumeIds, osVolumeIds,
        		copiesInVm,
                null,
                null,
                serverId, groupId,
                destinationDataVolumeLinkPath,destinationLogVolumeLinkPath, destinationDataOsVolumeId, destinationLogOsVolumeId, 
                backupMetadataId,
                appControllerInfos.getEndpoint(applicationType));
        
        // The recovery-point link is added only when a recovery point is recorded. For recovery
        // point "rp1", it resolves to the controller base followed by /recoverypoint/rp1.
        if(protectionInfo != null && protectionInfo.getRecoveryPoint() != null) {
        	WebMvcLinkBuilder clb = WebMvcLinkBuilder.linkTo(ApplicationController.class);
    		// The result is <ApplicationController base>/recoverypoint/<recovery point> with rel
    		// "related".
    		Link rp = (clb.slash("recoverypoint")).slash(protectionInfo.getRecoveryPoint()).withRel("related");
    		links.setRecoverypoint(rp);
        }

        resource.setLinks(links);
        return resource;
    }

    /**
     * Looks copies up by the version's versionId rather than its primary key, passing null for the
     * second argument.
     */
    private List<VersionCopy> findCopies(String sessionId, BaseQueryOptions queryOptions, DatabaseInfo version) {
        return applicationVersionCopy.getVersionCopies(sessionId, null, version.getVersionId(), queryOptions.copy());
    }
    
    /**
     * Returns true only when all three snapshot arrays are null or empty. For example, an empty
     * snapshotIds, a null cloud list and one storage snapshot give false.
     */
    private boolean isCopiesInVm (ProtectionInfo info) {
    	
    	String[] snapshotIds = info.getSnapshotIds();
    	String[] cloudSnapshotIds = info.getCloudSnapshotIds();
    	ProtectionInfo.StorageSnapshotInfo[] storageSnapshotIds = info.getStorageSnapshots();
    	
    	return (snapshotIds == null || snapshotIds.length == 0) && (cloudSnapshotIds == null || cloudSnapshotIds.length == 0) && (storageSnapshotIds == null || storageSnapshotIds.length == 0);
    }

    /**
     * Loads the version for this database and session, then delegates the mapping. The
     * DatabaseCatalogResource it builds is returned as an ApplicationDatabaseResource.
     */
    public ApplicationDatabaseResource toVersionResource(String databaseId, String sessionId, boolean embedCopies, BaseQueryOptions queryOptions) {

        DatabaseInfo version = dataProvider.getDatabaseVersion(databaseId, sessionId);
        return toVersionResource(version, embedCopies, queryOptions);
    }

}
