/*
 * Converts disk records from ApplicationDataProvider into API resources and their links in three
 * shapes: a plain disk, a catalog disk, and a disk version identified by disk id plus session.
 * Fetching overloads take an id, optionally with a session or query options, load a DisksInfo and
 * delegate to the matching mapping overload. That overload copies fields onto the resource and
 * asks ApplicationDiskResourceLinks to build the link set for that shape. The version listing maps
 * each DisksInfo from getDiskVersions and wraps them in a paged collection, with a self link built
 * from the request parameters.
 */
package com.seldevel.ecx.api.application.resource.disk;

import com.seldevel.ecx.api.application.controller.ApplicationController;
import com.seldevel.ecx.api.application.provider.ApplicationDataProvider;
import com.seldevel.ecx.api.application.rbac.Permission;
import com.seldevel.ecx.api.application.resource.ApplicationVersionsResource;
import com.seldevel.ecx.api.application.util.ApplicationLocationParams;
import com.seldevel.ecx.api.application.util.ApplicationUtil;
import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.base.Filters;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;
import com.syncsort.dp.xsb.persistence.dto.ProtectionInfo;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationDiskResourceAssembler {
    @Autowired
    private ApplicationDataProvider applicationDataProvider;

    /**
     * Loads with true as the last argument, whereas toCatalogResource(String) loads with false;
     * the second argument is null in both.
     */
    public ApplicationDiskResource toResource(String diskId, String fromParam) {
        DisksInfo disksInfo = applicationDataProvider.getDisk(diskId, null, true);
        return toResource(disksInfo, fromParam);
    }
    
    public ApplicationDiskResource toResource(DisksInfo disksInfo, String fromParam) {
        ApplicationDiskResource resource = new ApplicationDiskResource();

        String id = disksInfo.getPrimaryKey();
        resource.setId(id);
        resource.setName(disksInfo.getName());
        resource.setVendor(disksInfo.getVendor());
        resource.setUuid(disksInfo.getUuid());
        resource.setHost(disksInfo.getHost());
        resource.setMountedVolumeName(disksInfo.getMountedvolumename());
        resource.setCoverDiskGuid(disksInfo.getCoverdiskguid());
        resource.setCoverDiskName(disksInfo.getCoverdiskname());
        resource.setCoverVolumeGuid(disksInfo.getCovervolumeguid());
        resource.setCoverVolumeSerialNo(disksInfo.getCovervolumeserialno());
        String busid = disksInfo.getScsibusid();
        // The SCSI numbers arrive as strings. Null stays null, a numeric string such as "3"
        // becomes 3, and non-numeric text makes Integer.parseInt throw NumberFormatException,
        // which aborts the whole mapping.
        resource.setScsiBusId(busid == null ? null : Integer.parseInt(busid));
        String scsiPortNo = disksInfo.getScsiportno();
        resource.setScsiPortNo(scsiPortNo == null ? null : Integer.parseInt(scsiPortNo));
        String unitNo = disksInfo.getScsilogicalunitno();
        resource.setScsiLogicalUnitNo(unitNo == null ? null :Integer.parseInt(unitNo));
        String targetId = disksInfo.getScsitargetid();
        resource.setScsiTargetId(targetId == null ? null : Integer.parseInt(targetId));
        resource.setScsiId(disksInfo.getScsibusid());
        String nodeId = disksInfo.getProviderNodeId();
        resource.setProviderNodeId(nodeId);
        resource.setProviderUniqueId(disksInfo.getProviderUniqueId());
        resource.setJobId(disksInfo.getJobId());
        resource.setSessionId(disksInfo.getSessionId());
        resource.setModel(disksInfo.getModel());
        resource.setDiskType(disksInfo.getDiskType());
        resource.setSize(disksInfo.getSize());
        resource.setStatus(disksInfo.getStatus());
        resource.setMetadataPath(disksInfo.getMetadataPath());
        resource.setFlags(disksInfo.getFlags());
        resource.setLocation(disksInfo.getLocation());
        
        // Self and up links are built only from the primary key and fromParam.
        ApplicationDiskResourceLinks links = new ApplicationDiskResourceLinks();
        links.buildLinks(id, fromParam);
        resource.setLinks(links);
        return resource;
    }

    public ApplicationDiskResource toCatalogResource(String diskId) {
        DisksInfo disksInfo = applicationDataProvider.getDisk(diskId, null, false);
        // Returns the ApplicationDiskVersionResource produced by the DisksInfo overload, typed
        // here as its supertype ApplicationDiskResource.
        return toCatalogResource(disksInfo);
    }

    /**
     * Copies identity, protection and location fields but none of the SCSI, cover or size fields
     * that the plain mapping sets. The hypervisor id is read only to build the virtual disk link.
     */
    public ApplicationDiskVersionResource toCatalogResource(DisksInfo disksInfo) {
        ApplicationDiskVersionResource resource = new ApplicationDiskVersionResource();
        
        String id = disksInfo.getPrimaryKey();
        resource.setId(id);
        resource.setName(disksInfo.getName());
        resource.setVendor(disksInfo.getVendor());
        resource.setUuid(disksInfo.getUuid());
        String virtualDiskPk = disksInfo.getVirtualDiskPk();
        resource.setVirtualDiskPk(virtualDiskPk);
        String nodeId = disksInfo.getProviderNodeId();
        resource.setProviderNodeId(nodeId);
        String hypervisorId = disksInfo.getHypervisorId();
        resource.setProviderUniqueId(disksInfo.getProviderUniqueId());
        resource.setJobId(disksInfo.getJobId());
        resource.setSessionId(disksInfo.getSessionId());
        ProtectionInfo protectionInfo = disksInfo.getProtectionInfo();
        resource.setProtectionInfo(protectionInfo);
        resource.setMetadataPath(disksInfo.getMetadataPath());
        resource.setLocation(disksInfo.getLocation());
        
        String[] volPks = null;
        if (protectionInfo != null) {
            volPks = protectionInfo.getProtectedVolumePks();
        }
        ApplicationDiskResourceLinks links = new ApplicationDiskResourceLinks();
        links.buildCatalogLinks(id, hypervisorId, volPks, virtualDiskPk);
        resource.setLinks(links);   
        return resource;
    }
    
    /**
     * Maps the same fields as toCatalogResource(DisksInfo), but replaces the id with a version id
     * and builds version links that also need the session and the recovery point.
     */
    public ApplicationDiskVersionResource toVersionResource(DisksInfo disksInfo) {
        ApplicationDiskVersionResource resource = new ApplicationDiskVersionResource();
        
        String id = disksInfo.getPrimaryKey();
        resource.setId(id);
        resource.setName(disksInfo.getName());
        resource.setVendor(disksInfo.getVendor());
        resource.setUuid(disksInfo.getUuid());
        String virtualDiskPk = disksInfo.getVirtualDiskPk();
        resource.setVirtualDiskPk(virtualDiskPk);
        String nodeId = disksInfo.getProviderNodeId();
        resource.setProviderNodeId(nodeId);
        String hypervisorId = disksInfo.getHypervisorId();
        resource.setProviderUniqueId(disksInfo.getProviderUniqueId());
        resource.setJobId(disksInfo.getJobId());
        // Held as a long because it feeds both the text of the version id and the numeric session
        // parameter of buildVersionLinks.
        long sessionId = disksInfo.getSessionId();
        resource.setSessionId(sessionId);
        ProtectionInfo protectionInfo = disksInfo.getProtectionInfo();
        resource.setProtectionInfo(protectionInfo);
        resource.setMetadataPath(disksInfo.getMetadataPath());
        resource.setLocation(disksInfo.getLocation());

        // For example, primary key 12 and session 1001 give disk.12.1001. This overwrites the
        // plain primary key set as the id earlier.
        String versionId = "disk." + id + '.' + sessionId;
        resource.setId(versionId);
        
        ApplicationDiskResourceLinks links = new ApplicationDiskResourceLinks();
        String[] volPks = null; 
        String recoveryPoint = null;
        // Without protection info, the recovery point and the protected volume keys both stay
        // null. A null key array makes the links class leave the storagevolume link null.
        if (protectionInfo != null) {
            recoveryPoint = protectionInfo.getRecoveryPoint();
            volPks = protectionInfo.getProtectedVolumePks();
        }
        links.buildVersionLinks(versionId, sessionId, hypervisorId, volPks, virtualDiskPk, recoveryPoint);
        resource.setLinks(links);
        return resource;
    }

    /**
     * Splits versionId through ApplicationUtil.parseObjVersionSession into an object id and a
     * session id, then loads and maps that single version.
     */
    public BaseResourceSupport toResource(String appType, String versionId, Permission permission) {
        ApplicationUtil.ObjTypeIdSession objInfo = ApplicationUtil.parseObjVersionSession(versionId);
        ApplicationDiskResource resource = toVersionResource(objInfo.objId, objInfo.sessionId);
        return resource;
    }

    public ApplicationVersionsResource toVersionsResource(String diskId, BaseQueryOptions queryOptions) {
        // Location parameters derived from the query options are passed to the provider together
        // with the options themselves.
        ApplicationLocationParams locationParams = ApplicationUtil.getLocationParams(queryOptions);
        List<DisksInfo> versions = applicationDataProvider.getDiskVersions(diskId, locationParams, queryOptions);
        List<BaseResourceSupport> resources = new ArrayList<>();
        for (DisksInfo version : versions) {
            resources.add(toVersionResource(version));
        }
        ApplicationDiskResourceLinks links = new ApplicationDiskResourceLinks();
        // The self link gets only the query's non-pagination parameters; buildCollectionResource
        // below receives the full options.
        links.buildVersionsLinks(diskId, queryOptions.getNonPaginationParams());
        
        CollectionResource<BaseResourceSupport> cRes = 
                ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationController.class);
        return new ApplicationVersionsResource(cRes);
    }

    public ApplicationDiskResource toLatestVersionResource(String diskId, Filters filters) {
        // Wraps the given filters in new query options whose other three constructor arguments are
        // null, because getLatestDiskVersion takes query options rather than filters.
        BaseQueryOptions queryOptions = new BaseQueryOptions(null, filters, null, null);
        DisksInfo version = applicationDataProvider.getLatestDiskVersion(diskId, queryOptions);
        return toVersionResource(version);
    }

    /**
     * The session arrives as a string here; the version id is built from the session read back
     * from the fetched DisksInfo.
     */
    public ApplicationDiskResource toVersionResource(String diskId, String sessionId) {
        DisksInfo version = applicationDataProvider.getDiskVersion(diskId, sessionId);
        return toVersionResource(version);
    }

    public ApplicationDiskResource toVersionResource(String diskId, String sessionId,
            BaseQueryOptions queryOptions) {
        // Same as the two-argument overload, except that the query options are passed to the
        // provider along with the disk id and session.
        DisksInfo version = applicationDataProvider.getDiskVersion(diskId, sessionId, queryOptions);
        return toVersionResource(version);
    }
}
