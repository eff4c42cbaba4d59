/*
 * Builds hypervisor API resources and their links in two forms: a summary from a registered
 * hypervisor record, and a catalog detail from a management-server DTO. The summary path derives
 * an RBAC path from the type and id and builds the standard links. It then strips the delete, edit
 * and inventory links that the current user may not use, so the links present reflect permissions.
 * The detail path takes its RBAC and metadata paths from the DTO, resolves the included storage
 * profiles to ids and names, and copies the versions and object counts.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.rbac.Authorize;
import com.seldevel.ecx.api.hypervisor.rbac.Path;
import com.seldevel.ecx.api.hypervisor.rbac.Permission;
import com.seldevel.ecx.api.hypervisor.util.HypervisorHelper;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorManagementServerDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorRegistar;
import com.syncsort.dp.xsb.commons.translation.Translator;
import com.syncsort.dp.xsb.persistence.dao.EndeavourPolicyDAO;

import java.util.List;
import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorResourceAssembler{

    @Autowired private HypervisorRegistar registar;
    @Autowired private Authorize authorize;
    @Autowired private EndeavourPolicyDAO endeavourPolicyDao;

    @Autowired private Translator translator;
    @Autowired private HypervisorResourceAssociationManager hypervisorAssociations;

    /**
     * There is no null check here; the record from registar.read goes straight to the other
     * overload, which dereferences it.
     */
    public HypervisorResource toResource(String hypervisorId){
        HypervisorCommon hypervisor = registar.read(hypervisorId);
        return toResource(hypervisor);
    }

    public HypervisorResource toResource(HypervisorCommon hypervisor){
        HypervisorResource resource = new HypervisorResource(hypervisor);

        String hypervisorType = hypervisor.getType();
        String id = hypervisor.getId();

        //Important for rbac
        String rbacPath = Path.getHypervisorPath(hypervisorType, id);
        // Must be set before the permission checks below, which read it back through getRbacPath.
        resource.setRbacPath(rbacPath);

        HypervisorResourceLinks links = new HypervisorResourceLinks();
        links.buildLinks(hypervisorType, id,translator);

        //Only VMware hypervisor has test links.
        if(hypervisorType != null && hypervisorType.equals("vmware")) {
            // The match is case-sensitive on the exact string "vmware", and a null type is guarded
            // and gets no test link.
            links.buildTestLink(id, translator);
        }

        //If user doesn't have 'DEREGISTER', then delete link will be removed.
        if(!authorize.hasPermission(resource.getRbacPath(), Permission.DEREGISTER)){
            // Links are built in full and then removed, so any new permission-gated link needs its
            // own removal step here.
            links.setDelete(null);
        }

        //If user doesn't have 'UPDATE', then edit link will be removed.
        if(!authorize.hasPermission(resource.getRbacPath(), Permission.UPDATE)){
            links.setEdit(null);
        }

        // check for inventory job permission, if not, remove link
        if(!hasHypervisorInventoryPermission()){
            links.setInventory(null);
        }


        resource.setLinks(links);
        return resource;
    }

    /**
     * isFromHLO is not read here, and fromParam only feeds the catalog links. The id comes from
     * the nested hypervisor, while the type, paths, unique id and counts come from the DTO itself.
     */
    public HypervisorDetailResource toResource(HypervisorManagementServerDTO hypervisor, boolean isFromHLO, String fromParam){
        HypervisorDetailResource resource = new HypervisorDetailResource(hypervisor.getHypervisor());

        String hypervisorType = hypervisor.getHypervisorType();

        String id = hypervisor.getHypervisor().getId();

        // Set after construction, so these DTO values replace whatever the detail constructor
        // filled in.
        resource.setUniqueId(hypervisor.getProviderUniqueId());
        resource.setId(id);
        //Important for rbac
        String rbacPath = hypervisor.getRbacPath();
        resource.setRbacPath(rbacPath);

        String metadataPath = hypervisor.getMetadataPath();
        // The ids feed the storage-profile link and the names go into the resource; both come from
        // the same metadata path.
        List<Long> storageProfileIds = hypervisorAssociations.getIncludedStorageProfileIds(metadataPath);
        List<String> storageProfiles = hypervisorAssociations.getStorageProfileNames(storageProfileIds);
        resource.setStorageProfiles(storageProfiles);

        resource.setMetadataPath(metadataPath);
        resource.setVersion(hypervisor.getVersion());
        resource.setApiVersion(hypervisor.getApiVersion());
        resource.setSessionId(hypervisor.getSessionId());
        resource.setBuild(hypervisor.getBuild());
        resource.setNumberOfTags(hypervisor.getNumberOfTags());
        resource.setNumberOfVolumes(hypervisor.getNumberOfVolumes());
        resource.setNumberOfVirtualMachines(hypervisor.getNumberOfVirtualMachines());
        resource.setNumberOfHosts(hypervisor.getNumberOfHosts());
        resource.setNumberOfFolders(hypervisor.getNumberOfFolders());
        resource.setNumberOfDatacenters(hypervisor.getNumberOfDatacenters());
        resource.setNumberOfClusters(hypervisor.getNumberOfClusters());
        resource.setNumberOfTemplates(hypervisor.getNumberOfTemplates());


        HypervisorResourceLinks links = new HypervisorResourceLinks();
        links.buildCatalogLinks(hypervisorType, id,fromParam, translator);
        // Unlike the summary overload, no permission checks trim these links.
        links.buildStorageProfileLink(storageProfileIds);

        resource.setLinks(links);
        resource.setAccountName(hypervisor.getAccountName());
        return resource;
    }

    /**
     * Verifies current users permission for inventory job.
     *
     * @return true if the hypervisor inventory policy exists and the user may run it
     */
    private boolean hasHypervisorInventoryPermission() {
        Optional<String> hPolicyIdOptional = HypervisorHelper.getHypervisorInventoryPolicyId(endeavourPolicyDao);
        // When no inventory policy is found, the result is false, so the inventory link is removed
        // for every user.
        if(hPolicyIdOptional.isPresent()){
            return authorize.hasInventoryJobPermission(hPolicyIdOptional.get());
        }
        return false;
    }
}
