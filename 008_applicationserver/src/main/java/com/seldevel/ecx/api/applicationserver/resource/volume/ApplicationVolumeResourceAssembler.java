/*
 * Turns `ApplicationServerVolumeInfo` objects into REST resources and attaches their hypermedia
 * links. `toCatalogResource` builds a live catalog view with an RBAC path. `toVersionResource`
 * builds one backup-version view whose id is "volume.{volumeId}.{sessionId}". `toVersionsResource`
 * wraps many version views in a paged collection. Link URLs are built by
 * `ApplicationVolumeResourceLinks`; this class only gathers the ids it needs.
 */
package com.seldevel.ecx.api.applicationserver.resource.volume;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerController;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerVersionsResource;
import com.seldevel.ecx.api.applicationserver.type.ApplicationServerVolumeInfo;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServerRbac;
import com.seldevel.ecx.serviceprovider.helper.application.type.VolumeInfo;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.hateoas.server.mvc.WebMvcLinkBuilder;

public class ApplicationVolumeResourceAssembler {

    /**
     * Filled only when Spring creates this assembler, and `toCatalogResource` dereferences it.
     */
    @Autowired
    private ApplicationServerRbac rbac;


    public ApplicationVolumeResource toCatalogResource(String appServerId,
            ApplicationServerVolumeInfo volume, String requestParams) {
        // Passes a null session, so the disks link is built under the controller path rather than
        // a version path.
        return toCatalogResource(null, appServerId, volume, requestParams);
    }

    public ApplicationVolumeResource toCatalogResource(String sessionId, String appServerId,
            ApplicationServerVolumeInfo volume, String requestParams) {
        ApplicationVolumeResource resource = new ApplicationVolumeResource();
        WebMvcLinkBuilder controllerLink = WebMvcLinkBuilder.linkTo(ApplicationServerController.class);

        resource.setVolume(volume);
        // The RBAC path is keyed by the server id, or by the volume's provider node when no server
        // id is given.
        resource.setRbacPath(rbac.getRbacPath(appServerId != null ? appServerId : volume.getProviderNodeId()));
        // Example: volume id "v1" and session 42 give "volume.v1.42". A null part prints as
        // "null".
        String versionId = "volume." + volume.getVolumeId() + "." + volume.getSessionId();
        String rpId = null;
        // Without protection info the recovery point stays null, and no recoverypoint link is
        // built.
        if (volume.getProtectionInfo() != null) {
            rpId = volume.getProtectionInfo().getRecoveryPoint();
        }
        List<String> diskIds = new ArrayList<>();
        // `getDisks()` must be non-null. Parent disk ids are collected in order, and duplicates
        // are kept.
        for (VolumeInfo.DiskInfo disk : volume.getDisks()) {
            diskIds.add(disk.getParentDisk());
        }

        ApplicationVolumeResourceLinks links = new ApplicationVolumeResourceLinks();
        if (sessionId != null) {
            // Links are built from the volume's provider node id, not from the `appServerId`
            // argument.
            links.buildCatalogLinks(sessionId, controllerLink, volume.getProviderNodeId(), volume.getVolumeId(),
                    versionId, rpId, diskIds, requestParams);
        } else {
            links.buildCatalogLinks(controllerLink, volume.getProviderNodeId(), volume.getVolumeId(),
                    versionId, rpId, diskIds, requestParams);
        }

        resource.setLinks(links);

        return resource;

    }

    /**
     * Each volume becomes a version resource. The collection's self link carries only the
     * non-pagination query options, and paging is left to `ResourceUtility`.
     */
    public ApplicationServerVersionsResource toVersionsResource(String appServerId, String volumeId,
            List<ApplicationServerVolumeInfo> volumes, BaseQueryOptions queryOptions) {

        List<BaseResourceSupport> resources = new ArrayList<>();
        for (ApplicationServerVolumeInfo volume : volumes) {
            resources.add(toVersionResource(appServerId, volume));
        }
        ApplicationVolumeResourceLinks links = new ApplicationVolumeResourceLinks();
        links.buildVersionsLinks(appServerId, volumeId, queryOptions.getNonPaginationParams());
        CollectionResource<BaseResourceSupport> cRes = ResourceUtility.buildCollectionResource(resources, links,
                queryOptions, ApplicationServerCatalogController.class);
        return new ApplicationServerVersionsResource(cRes);
    }

    public ApplicationVolumeVersionResource toVersionResource(String appServerId, ApplicationServerVolumeInfo volume) {
        ApplicationVolumeVersionResource resource = new ApplicationVolumeVersionResource();
        resource.setVolume(volume);
        // Same id format as the catalog view, used here as the resource id and in the self and
        // copy links.
        String versionId = "volume." + volume.getVolumeId() + "." + volume.getSessionId();
        resource.setId(versionId);
        ApplicationVolumeResourceLinks links = new ApplicationVolumeResourceLinks();
        // Protected volume pks and the recovery point stay null without protection info. A null
        // pks array leaves the ibmvolume and storagevolume links null.
        String[] volPks = null;
        String recoveryPoint = null;
        if (volume.getProtectionInfo() != null) {
            recoveryPoint = volume.getProtectionInfo().getRecoveryPoint();
            volPks = volume.getProtectionInfo().getProtectedVolumePks();
        }
        // This list is never null, so a disks link is always built for a version.
        List<String> diskIds = new ArrayList<>();
        for (VolumeInfo.DiskInfo disk : volume.getDisks()) {
            diskIds.add(disk.getParentDisk());
        }

        links.buildVersionLinks(appServerId, versionId, volume.getSessionId(), volume.getVsphereId(), volPks,
                volume.getVirtualDiskPk(), recoveryPoint, diskIds);
        resource.setLinks(links);
        return resource;
    }

}
