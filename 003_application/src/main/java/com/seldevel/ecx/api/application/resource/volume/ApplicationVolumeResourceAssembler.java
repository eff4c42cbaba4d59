/*
 * Builds one ApplicationVolumeResource: the ids are copied directly, the cover GUID and mounted
 * volume name come from the DisksInfo, and ApplicationVolumeResourceLinks builds the links from
 * the same ids.
 */
package com.seldevel.ecx.api.application.resource.volume;

import com.seldevel.ecx.serviceprovider.helper.application.type.DisksInfo;

public class ApplicationVolumeResourceAssembler {

	/**
	 * diskNode must not be null, since its getters are called without a check; diskId and
	 * sessionId are used only to build the links.
	 */
	public ApplicationVolumeResource toResource(String applicationType, String instanceId, String dbId, String hypervisorId, String vmId, 
			String diskId, DisksInfo diskNode, String sessionId) {
		ApplicationVolumeResource resource = new ApplicationVolumeResource();
		resource.setApplicationType(applicationType);
		resource.setInstanceId(instanceId);
		resource.setDatabaseId(dbId);
		resource.setVsphereId(hypervisorId);
		resource.setVmId(vmId);
		String covervolumeguid = diskNode.getCoverdiskguid();
		resource.setCovervolumeguid(covervolumeguid);
		String mountedvolumename = diskNode.getMountedvolumename();
		resource.setMountedVolumeName(mountedvolumename);
		//build links
		ApplicationVolumeResourceLinks links = new ApplicationVolumeResourceLinks();
		links.buildLinks(instanceId,dbId, hypervisorId, vmId, diskId, sessionId);
		resource.setLinks(links);
		return resource;
	}
}
