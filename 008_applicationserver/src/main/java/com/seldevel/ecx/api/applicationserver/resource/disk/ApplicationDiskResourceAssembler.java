/*
 * Turns ApplicationServerDiskInfo records into disk resources and version resources. Each resource
 * is paired with links from ApplicationDiskResourceLinks and, for catalog resources, an RBAC path
 * from the injected ApplicationServerRbac. toVersionsResource maps every disk through
 * toVersionResource in list order. It then wraps the list, a self link and the query options into
 * an ApplicationServerVersionsResource.
 */
package com.seldevel.ecx.api.applicationserver.resource.disk;

import com.seldevel.ecx.api.applicationserver.controller.ApplicationServerCatalogController;
import com.seldevel.ecx.api.applicationserver.resource.ApplicationServerVersionsResource;
import com.seldevel.ecx.serviceprovider.common.application.domain.ApplicationServerRbac;
import com.syncsort.dp.xsb.api.commons.base.BaseQueryOptions;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.base.CollectionResource;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;

public class ApplicationDiskResourceAssembler {
	
	@Autowired
	private ApplicationServerRbac rbac;

	public ApplicationDiskResource toCatalogResource(String appServerId, ApplicationServerDiskInfo disk, String requestParams) {
		ApplicationDiskResource resource = new ApplicationDiskResource();
		resource.setDisk(disk);
		// When no app server id is given, the RBAC path is looked up by the disk's provider node
		// id instead.
		resource.setRbacPath(rbac.getRbacPath(appServerId != null ? appServerId : disk.getProviderNodeId()));
	    ApplicationDiskResourceLinks links = new ApplicationDiskResourceLinks();
	    // will build disk links
		links.buildCatalogLinks(disk, requestParams);
		resource.setLinks(links);
		return resource;
	}
	
	public ApplicationServerVersionsResource toVersionsResource(String appServerId, String diskId, List<ApplicationServerDiskInfo> disks, BaseQueryOptions queryOptions) {
		List<BaseResourceSupport> resources = new ArrayList<BaseResourceSupport>();
		for(ApplicationServerDiskInfo disk : disks) {
			ApplicationDiskVersionResource res = toVersionResource(appServerId, disk);
			resources.add(res);
		}
		// create links (including pagination) and add to collection
		ApplicationDiskResourceLinks links = new ApplicationDiskResourceLinks();
		// self link together with non-pagination params
		links.buildVersionsLinks(appServerId, diskId, queryOptions.getNonPaginationParams());
		// now need to build collection resource
		CollectionResource<BaseResourceSupport> cRes = ResourceUtility.buildCollectionResource(resources, links, queryOptions, ApplicationServerCatalogController.class);
		return new ApplicationServerVersionsResource(cRes);
	}

	public ApplicationDiskVersionResource toVersionResource(String appServerId, ApplicationServerDiskInfo disk) {
		ApplicationDiskVersionResource resource = new ApplicationDiskVersionResource();
		resource.setDisk(disk);
		// build compound id: disk.{uuid}.{sessionId}
		String versionId = "disk." + disk.getUuid() + "." + disk.getSessionId();
		// Example: uuid "abc" and session 42 give the id "disk.abc.42"; the same string becomes
		// the last segment of the version's self link.
		resource.setId(versionId);
	    ApplicationDiskResourceLinks links = new ApplicationDiskResourceLinks();
	    String[] volPks = null;
	    String recoveryPoint = null;
	    // Without protection info, the recovery point and volume keys stay null, so the version
	    // gets no volume links.
	    if(disk.getProtectionInfo() != null) {
	    	recoveryPoint = disk.getProtectionInfo().getRecoveryPoint();
	    	volPks = disk.getProtectionInfo().getProtectedVolumePks();
	    }
	    // The disk's vSphere id is passed as the node id that fills the vSphere virtual disk
	    // links.
	    links.buildVersionLinks(appServerId, versionId, disk.getSessionId(), disk.getVsphereId(), volPks, disk.getVirtualDiskPk(),recoveryPoint);
		resource.setLinks(links);
		return resource;
	}
}
