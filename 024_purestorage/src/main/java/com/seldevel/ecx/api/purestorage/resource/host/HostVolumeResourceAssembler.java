/*
 * Turns a host-to-volume mapping into an API resource, and creates or removes such mappings on an
 * array. Each write looks up the array's client by id, checks the "purestorage.edit" permission on
 * that client's site, and then calls the provider. A create returns the new mapping wrapped by
 * toResource.
 */
package com.seldevel.ecx.api.purestorage.resource.host;

import com.seldevel.ecx.api.purestorage.domain.PureStorageRbac;
import com.seldevel.ecx.api.purestorage.domain.PureStorageSession;
import com.seldevel.ecx.api.purestorage.resource.CommonResource;
import com.seldevel.ecx.purestorageprovider.type.PureClient;
import com.seldevel.ecx.purestorageprovider.type.PureHostVolume;

import org.springframework.beans.factory.annotation.Autowired;

public class HostVolumeResourceAssembler {

	@Autowired
	private PureStorageRbac rbac;
	@Autowired
	private PureStorageSession pureStorageSession;
	
	public CommonResource toResource(String pureId, PureHostVolume hostVolume) {
		
		// The mapping itself is the resource body; the other two constructor arguments are left
		// null.
		CommonResource resource = new CommonResource(hostVolume, null, null);
		HostVolumeResourceLinks links = new HostVolumeResourceLinks();
		
		links.buildLinks(pureId, hostVolume.getVolId(), hostVolume.getHgroupId());
		
		resource.setLinks(links);
		
		return resource;
	}
	
	public CommonResource createResource(String pureId, String hostId, String volId,
			Integer lun) {
		
		PureClient client = pureStorageSession.getClient(pureId);
		
		// The permission check runs before the provider call, against the site the array belongs
		// to.
		rbac.assertPermission(client.getSiteId(), pureId, "purestorage.edit");
		
		PureHostVolume hVol = client.getPureStorageProvider()
				.createHostVolume(client, hostId, volId, lun);
		
		return toResource(pureId, hVol);
	}
	
	public void deleteResource(String pureId, String hostId, String volumeId) {
		
		PureClient client = pureStorageSession.getClient(pureId);
		
		rbac.assertPermission(client.getSiteId(), pureId, "purestorage.edit");
		
		client.getPureStorageProvider().deleteHostVolume(client, hostId, volumeId);
		
	}
}
