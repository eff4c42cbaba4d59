/*
 * Turns a hypervisor tag into a HypervisorTagResource that carries storage profile names and
 * links. The overloads all funnel into the six-argument toResource: one first converts a live
 * HypervisorTag into a DTO, and another leaves out the parent. Together, fromParam and version
 * pick the link layout. No fromParam gives plain links, fromParam with version gives links to one
 * backup session, and fromParam without version gives catalog links plus a storage profile lookup
 * through the injected association manager.
 */
package com.seldevel.ecx.api.hypervisor.resource.tag;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTag;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorTagResourceAssembler {
    
    @Autowired
    private HypervisorResourceAssociationManager hypervisorAssociations;
    
    /**
     * Live tags always take the plain link path, because fromParam is passed as null and version
     * as false.
     */
    public HypervisorTagResource toResource(HypervisorClient client, HypervisorPathBuilder pathBuilder, String parentType, String parentId, HypervisorTag tag)  {
        HypervisorTagDTO catalogTag = HypervisorTagDTO.from(tag, client.getHypervisor(), client.getServer(), pathBuilder);       
        return toResource(client.getHypervisor().getId(), parentType, parentId, catalogTag, null, false);
    }
    
    /**
     * Parent type and id are passed as null, so buildCatalogLinks roots the tag links at the
     * hypervisor's tagcategory path instead of at a parent.
     */
    public HypervisorTagResource toResource(String hypervisorId, HypervisorTagDTO catalogTag, String fromParam, boolean version)  {
        return toResource(hypervisorId,null,null, catalogTag, fromParam, version);         
    }
    
    public HypervisorTagResource toResource(String hypervisorId, String parentType, String parentId, HypervisorTagDTO catalogTag, String fromParam, boolean version)  {
        HypervisorTagResource resource = new HypervisorTagResource();
        resource.setTag(catalogTag);
                
        // The empty list is only a placeholder: the branch that passes it to
        // buildStorageProfileLink is the same one that replaces it just below.
        List<Long> storageProfileIds = Collections.emptyList();
        // Storage profiles are looked up only for catalog, non-version results, keyed by the tag's
        // metadata path; otherwise storageProfiles stays null on the resource.
        if(fromParam != null && version == false) {
            storageProfileIds = hypervisorAssociations.getIncludedStorageProfileIds(catalogTag.getMetadataPath());           
            List<String> storageProfileNames = hypervisorAssociations.getStorageProfileNames(storageProfileIds);
            resource.setStorageProfiles(storageProfileNames);
        }
                
        HypervisorTagResourceLinks resourceLinks = new HypervisorTagResourceLinks();
        if(fromParam != null ) {
            if(version == true) {
                // getSessionId must not return null here, because toString is called on it.
                resourceLinks.buildVersionLinks(hypervisorId,catalogTag.getPrimaryKey(),catalogTag.getSessionId().toString(),fromParam);
            } else {
                resourceLinks.buildCatalogLinks(hypervisorId,parentType,parentId,catalogTag.getTagCategory().getKey(),catalogTag.getPrimaryKey(),fromParam);
                resourceLinks.buildStorageProfileLink(storageProfileIds);
            }
        } else {
            // Plain links need the category key of the tag to build the tagcategory link.
            resourceLinks.buildLinks(catalogTag.getSiteId(), hypervisorId, catalogTag.getTagCategory().getKey(),catalogTag.getPrimaryKey());
        }
        resource.setLinks(resourceLinks);
        
        return resource;
    }

}
