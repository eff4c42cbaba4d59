package com.seldevel.ecx.api.hypervisor.resource.tag;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorTagCategory;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Contains the task of creating specific resources from the HypervisorTagCategory objects.
 *
 */
@Component
public class HypervisorTagCategoryResourceAssembler {

    @Autowired
    private HypervisorResourceAssociationManager hypervisorAssociations;


    /**
     * This method signature is used when the Tag Categories are represented by the object defined in the 
     * generic hypervisor client API and have to be mapped to a DTO.
     *
     * @param client
     * @param builder
     * @param tagCategory
     * @return
     */
    public HypervisorTagCategoryResource toResource(HypervisorClient client, HypervisorPathBuilder builder,
                                                    HypervisorTagCategory tagCategory) {
        // Uses the client's hypervisor id and no from-parameter, so only plain links are built and
        // no storage profiles are resolved.
        HypervisorTagCategoryDTO catalogTagCategory = HypervisorTagCategoryDTO.from(tagCategory, client.getHypervisor(),
                client.getServer(), builder);
        return toResource(client.getHypervisor().getId(), catalogTagCategory, null, false);
    }

    /**
     * This method signature is used when the Tag Categories are represented by the DTO class.
     *
     * @param hypervisorId
     * @param tagCategory
     * @param fromParam
     * @param isVersion
     * @return
     */
    public HypervisorTagCategoryResource toResource(String hypervisorId, HypervisorTagCategoryDTO tagCategory, String fromParam,
                                                    boolean isVersion) {
        HypervisorTagCategoryResource resource = new HypervisorTagCategoryResource();
        resource.setTagCategory(tagCategory);
        // Stays empty unless the profile lookup below runs.
        List<Long> storageProfileIds = Collections.emptyList();
        // Profiles are looked up by the category's metadata path, but only for a non-version
        // catalog view. Otherwise storageProfiles stays null.
        if (fromParam != null && !isVersion) {
            storageProfileIds = hypervisorAssociations.getIncludedStorageProfileIds(tagCategory.getMetadataPath());
            List<String> storageProfileNames = hypervisorAssociations.getStorageProfileNames(storageProfileIds);
            resource.setStorageProfiles(storageProfileNames);
        }

        HypervisorTagCategoryResourceLinks links = new HypervisorTagCategoryResourceLinks();
        if (fromParam != null) {
            if (isVersion) {
                // Version links call toString on the session id, so it must be non-null here.
                links.buildVersionLinks(hypervisorId, tagCategory.getPrimaryKey(), tagCategory.getSessionId().toString(), fromParam);
            } else {
                links.buildCatalogLinks(hypervisorId, tagCategory.getPrimaryKey(), fromParam);
                links.buildStorageProfileLink(storageProfileIds);
            }
        } else {
            // Without a from-parameter, the links are keyed by site id, hypervisor id and primary
            // key.
            links.buildLinks(tagCategory.getSiteId(), hypervisorId, tagCategory.getPrimaryKey());
        }
        resource.setLinks(links);

        return resource;
    }
}
