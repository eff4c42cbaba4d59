/*
 * Turns one VersionCopy into a ProtectionPointResource. Fields are first copied generically, then
 * the key fields are set directly, and finally a ProtectionPointResourceLinks object is built and
 * attached.
 */
package com.seldevel.ecx.api.hypervisor.resource.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.type.VersionCopy;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import org.springframework.stereotype.Component;

@Component
public class ProtectionPointResourceAssembler {

	public ProtectionPointResource toResource(String hyperId, VersionCopy versionCopy, String objectType, String objectId, String from) {
		// Generic copy from the domain object; the setters below then set id, copy time, name,
		// storage profile, site and recovery point directly from the copy.
		ProtectionPointResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopy, ProtectionPointResource.class);
		resource.setHypervisorId(hyperId);
		resource.setId( versionCopy.getId());
		resource.setCopyTime(versionCopy.getCopyTime());
		resource.setName(versionCopy.getName());
		resource.setStorageProfileId(versionCopy.getStorageProfileId());
		resource.setSiteId(versionCopy.getSiteId());
		resource.setRecoveryPoint(versionCopy.getRecoveryPoint());
		// The id is read back from the resource so the self link uses the same value the resource
		// shows.
		String id = resource.getId();
		// Type, object id and session id are joined with dots, so vm, 42 and session 7 give
		// vm.42.7.
		String versionId = objectType +"."+ objectId +"."+ versionCopy.getSessionId();
		ProtectionPointResourceLinks linksProtPointVersionResource = new ProtectionPointResourceLinks(hyperId, from);
		// The recovery point comes from the resource, and when it is null no recoverypoint link is
		// built.
		linksProtPointVersionResource.buildLinks(hyperId, versionId, objectType, objectId, id, resource.getRecoveryPoint(), from);
		resource.setLinks(linksProtPointVersionResource);
		return resource;
	}

}
