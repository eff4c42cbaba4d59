/*
 * Turns one version copy into a protection point resource that carries hypermedia links. The first
 * toResource looks up the copy by protection point id through the injected
 * ApplicationServerVersionCopy and passes it to the second. The second copies fields from the copy
 * and then builds links from the copied id and recovery point.
 */
package com.seldevel.ecx.api.applicationserver.resource.protectionpoint;

import com.seldevel.ecx.api.applicationserver.domain.ApplicationServerVersionCopy;
import com.seldevel.ecx.api.application.versioncopy.VersionCopy;
import com.syncsort.dp.xsb.api.commons.util.ResourceUtility;

import org.springframework.beans.factory.annotation.Autowired;

public class ProtectionPointResourceAssembler {
    
    @Autowired
    ApplicationServerVersionCopy applicationVersionCopy;
    
    public ProtectionPointResource toResource(String appServerId, String type, String id, String protectionPointId, String requestParam) {
        VersionCopy versionCopy = applicationVersionCopy.getProtectionPoint(protectionPointId);
        return toResource(appServerId, versionCopy, type, id, requestParam);
    }
    
    public ProtectionPointResource toResource(String appServerId, VersionCopy versionCopy, String type, String id, String requestParam) {
        // The six fields are then set one by one from the copy, so these values come straight from
        // the domain object whatever the generic build fills in.
        ProtectionPointResource resource = ResourceUtility.buildResourceFromDomainObject(versionCopy, ProtectionPointResource.class);
		resource.setId(versionCopy.getId());
		resource.setCopyTime(versionCopy.getCopyTime());
		resource.setName(versionCopy.getName());
		resource.setStorageProfileId(versionCopy.getStorageProfileId());
		resource.setSiteId(versionCopy.getSiteId());
        resource.setRecoveryPoint(versionCopy.getRecoveryPoint());


        // The version id joins type, id and the copy's session id with dots; for example type
        // "sql", id "42" and session "7" give "sql.42.7".
        String versionId = type + "." + id + "." + versionCopy.getSessionId();
        
        ProtectionPointResourceLinks links = new ProtectionPointResourceLinks();
        // Links are built after the fields are set because they read the id and recovery point
        // back from the resource.
        links.buildLinks(appServerId, versionId, type, id, resource.getId(), resource.getRecoveryPoint(), requestParam);
         
        resource.setLinks(links);
        return resource;
    }
}
