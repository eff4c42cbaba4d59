/*
 * Builds one folder resource from either a live hypervisor folder or a catalog folder record. The
 * live-folder overload converts through HypervisorFolderDTO.from and passes a null fromParam, so
 * it gets the plain links. The catalog overloads choose links by fromParam and isVersion, and look
 * up storage profile associations only for non-version catalog entries.
 */
package com.seldevel.ecx.api.hypervisor.resource.folder;

import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorClient;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;

import java.util.Collections;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorFolderResourceAssembler {

    @Autowired
    private HypervisorResourceAssociationManager hypervisorAssociations;

    public HypervisorFolderResource toResource(HypervisorClient hc, HypervisorPathBuilder hpb,
            HypervisorFolder hypervisorFolder) {
        HypervisorFolderDTO folder = HypervisorFolderDTO.from(hypervisorFolder, hc.getHypervisor(), hc.getServer(), hpb);
        return toResource(hc.getHypervisor().getId(), folder, null);
    }

    public HypervisorFolderResource toResource(String hypervisorId, HypervisorFolderDTO folder, String fromParam) {
        return toResource(hypervisorId, folder, fromParam, false);
    }

    public HypervisorFolderResource toResource(String hypervisorId, HypervisorFolderDTO folder, String fromParam,
            boolean isVersion) {
        HypervisorFolderResource resource = new HypervisorFolderResource();
        resource.setFolder(folder);
        String id = folder.getPrimaryKey();

        // Stays empty unless the catalog branch below looks up ids, so the storage profile link is
        // built only from ids found for this folder.
        List<Long> storageProfileIds = Collections.emptyList();
        // Version resources and plain-link resources skip the lookup and keep storageProfiles
        // null, which the collection assembler's profile filters treat as having no profiles.
        if (fromParam != null && !isVersion) {
            // The folder's metadata path is the key for its storage profile associations.
            String rbacId = folder.getMetadataPath();
            storageProfileIds = hypervisorAssociations.getIncludedStorageProfileIds(rbacId);
            List<String> storageProfiles = hypervisorAssociations.getStorageProfileNames(storageProfileIds);
            resource.setStorageProfiles(storageProfiles);
        }

        HypervisorFolderResourceLinks links = new HypervisorFolderResourceLinks();
        if (fromParam != null) {
            if (isVersion) {
                // The folder must carry a non-null session id here, because toString is called on
                // it.
                links.buildVersionLinks(hypervisorId, id, folder.getSessionId().toString(), fromParam);
            } else {
                links.buildCatalogLinks(hypervisorId, id, fromParam);
                links.buildStorageProfileLink(storageProfileIds);
            }
        } else {
            links.buildLinks(hypervisorId, id);
        }
        resource.setLinks(links);
        return resource;
    }
}
