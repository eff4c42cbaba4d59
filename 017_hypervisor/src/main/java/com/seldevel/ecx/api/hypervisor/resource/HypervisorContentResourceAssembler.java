/*
 * Turns hypervisor objects into HypervisorContentResource responses, either from a
 * HypervisorObject or from a catalog HypervisorObjectDTO. Both paths map the object's class to a
 * resource type name from HypervisorConstants, add the VM configuration as extra data for virtual
 * machines, and build navigation links from the hypervisor id, type and key. The DTO path also
 * resolves storage profile names through the related-objects cache and the association manager
 * when the request string contains hlo. It builds either version links or catalog links depending
 * on isVersion.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorFolder;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorHost;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorObject;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorResourceAssociationManager;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualDatacenter;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachine;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVirtualMachineGroup;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorVolume;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorAttachmentDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorClusterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorFolderDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorHostDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorProviderCatalog;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagCategoryDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDatacenterDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineConfigInfoDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineGroupDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.cache.RelatedObjectsCache;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.exception.MetadataPathMissingException;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.CommonUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class HypervisorContentResourceAssembler {

    @Autowired
    private RelatedObjectsCache relatedObjectsCache;

    @Autowired
    private HypervisorProviderCatalog hypervisorProviderCatalog;

    @Autowired
    private HypervisorResourceAssociationManager hypervisorAssociations;

    /**
     * Builds the resource from a HypervisorObject. Its common properties are copied into a fresh
     * catalog DTO using the hypervisor and server, so the response has the same shape as DTO-based
     * resources. This path sets no storage profiles or metadata path.
     */
    public HypervisorContentResource toResource(String hypervisorId, HypervisorObject content, HypervisorCommon hypervisor,
                                                HypervisorManagementServer server) {
        HypervisorContentResource resource = new HypervisorContentResource();

        // Copy the live object's common properties into a catalog DTO
        HypervisorObjectDTO catalogObject = new HypervisorObjectDTO();

        HypervisorCatalogUtil.setCommonProperties(content, catalogObject, hypervisor, server);

        resource.setContent(catalogObject);

        // The instanceof chain is checked from top to bottom and the first match wins, so an
        // object implementing several of these types is decided by the earlier branch. Anything
        // else gets the type UNKNOWN, which is still passed on to the links.
        String restype;

        // need to set the type for rest resource.
        if (content instanceof HypervisorHost){
            restype = HypervisorConstants.HOST;
        } else if (content instanceof HypervisorVirtualDatacenter){
            restype = HypervisorConstants.DATACENTER;
        } else if (content instanceof HypervisorFolder) {
            restype = HypervisorConstants.FOLDER;
        } else if (content instanceof HypervisorVirtualMachineGroup) {
            restype = HypervisorConstants.VMGROUP;
        } else if (content instanceof HypervisorVirtualMachine){
            restype = HypervisorConstants.VM;
            HypervisorVirtualMachine vm = (HypervisorVirtualMachine)content;
            // The VM's config is converted into the same config DTO type that the catalog path
            // returns. It is stored under config in extData so that it serializes as a top-level
            // property.
            HypervisorVirtualMachineConfigInfoDTO config = HypervisorVirtualMachineConfigInfoDTO.from(vm.getConfig(), hypervisor, server);

            Map<String, Object> extInfo = new HashMap<>();
            extInfo.put("config", config);
            resource.setExtData(extInfo);

        } else if (content instanceof HypervisorVolume){
            restype = HypervisorConstants.VOLUME;
        }else {
            restype = "UNKNOWN";
        }

        resource.setResourceType(restype);
        HypervisorContentResourceLinks passthroughCatalogResourceLinks =
                new HypervisorContentResourceLinks();
        // The four booleans report whether the object has tag, VM, storage and host contents. They
        // are positional and must stay in that order to match the buildLinks parameters.
        passthroughCatalogResourceLinks.buildLinks(hypervisorId, restype, content.getKey(),
                content.hasContents(ContentType.TAG), content.hasContents(ContentType.VM), content.hasContents(ContentType.STORAGE),
                content.hasContents(ContentType.HOST));
        resource.setLinks(passthroughCatalogResourceLinks);
        return resource;
    }

    /**
     * Overload that always builds catalog links rather than version links; it otherwise follows
     * the same rules as the five-argument form.
     */
    public HypervisorContentResource toResource(String hypervisorId, String parentId, HypervisorObjectDTO content, String fromRequest) throws
            MetadataPathMissingException {
        return toResource(hypervisorId, parentId, content, fromRequest, false);
    }

    /**
     * Builds the resource from a catalog DTO. fromRequest must not be null, since it is
     * lower-cased for the hlo check, and content.getSessionId() must be non-null when isVersion is
     * true. MetadataPathMissingException is not caught here, so any raised by the lookups below
     * reaches the caller.
     */
    public HypervisorContentResource toResource(String hypervisorId, String parentId, HypervisorObjectDTO content, String fromRequest, boolean isVersion)
            throws MetadataPathMissingException {
        HypervisorContentResource resource = new HypervisorContentResource();
        // Stays empty unless the hlo branch runs, in which case buildStorageProfileLink receives
        // an empty list.
        List<Long> storageProfileIds = Collections.emptyList();
        // Set only for VM DTOs; it gates the lookup of storage profiles associated with the VM's
        // children.
        boolean hasChildStorageProfileIds = false;
        resource.setContent(content);
        // Stays null except for attachments, where parentId is passed as the VM id to the link
        // builders.
        String vmId = null;
        String restype;

        // need to set the type for rest resource.
        if (content instanceof HypervisorHostDTO){
            restype = HypervisorConstants.HOST;
        } else if (content instanceof HypervisorVirtualDatacenterDTO){
            restype = HypervisorConstants.DATACENTER;
        } else if (content instanceof HypervisorFolderDTO) {
            restype = HypervisorConstants.FOLDER;
        }else if (content instanceof HypervisorVirtualMachineGroupDTO) {
            restype = HypervisorConstants.VMGROUP;
        } else if (content instanceof HypervisorVirtualMachineDTO){
            restype = HypervisorConstants.VM;

            // The third argument is true when fromRequest contains hlo in any letter case, so both
            // HLO and hlo match. The same test gates the storage profile lookups below.
            HypervisorVirtualMachineConfigInfoDTO vmConfigInfo =
                hypervisorProviderCatalog.getVirtualMachineConfigInfoByVmId(hypervisorId, content.getPrimaryKey(),
                    fromRequest.toLowerCase().contains("hlo"));

            Map<String, Object> extInfo = new HashMap<String, Object>();

            extInfo.put("config", vmConfigInfo);
            resource.setExtData(extInfo);

            hasChildStorageProfileIds = true;
        } else if (content instanceof HypervisorVolumeDTO) {
            restype = HypervisorConstants.VOLUME;
        }else if (content instanceof HypervisorVirtualDiskDTO) {
            restype = HypervisorConstants.VDISK;
        } else if (content instanceof HypervisorTagCategoryDTO) {
            restype = HypervisorConstants.TAGCATEGORY;
        } else if (content instanceof HypervisorTagDTO) {
            restype = HypervisorConstants.TAG;
        }else if (content instanceof HypervisorClusterDTO) {
            restype = HypervisorConstants.CLUSTER;
        }else if (content instanceof HypervisorAttachmentDTO) {
            restype = HypervisorConstants.ATTACHMENT;
            vmId = parentId;
        } else {
            restype = "UNKNOWN";
        }

        resource.setResourceType(restype);
        // The metadata path is both returned to the client and used as the key for the storage
        // profile lookups.
        String metadataPath = content.getMetadataPath();
        resource.setMetadataPath(metadataPath);

        // For hlo requests, the cache turns the primary keys linked to the object into related
        // metadata paths. The association manager then picks the storage profile ids included for
        // this path, and their names are returned.
        if (fromRequest.toLowerCase().contains("hlo")) {
            Collection<String> linkedPks = CommonUtil.getLinkedPks(content);
            storageProfileIds = hypervisorAssociations.getIncludedStorageProfileIds(metadataPath,
                    relatedObjectsCache.getRelPaths(metadataPath, linkedPks));
            List<String> storageProfiles = hypervisorAssociations.getStorageProfileNames(storageProfileIds);
            resource.setStorageProfiles(storageProfiles);

            // Only VM resources also report the storage profiles associated with their children.
            if (hasChildStorageProfileIds) {
                Set<Long> childStorageProfileIds = hypervisorAssociations.findStorageProfilesAssociatedWithChildren(metadataPath);
                // The set is copied into a list because getStorageProfileNames takes a list; the
                // resulting order follows the set's iteration order.
                List<Long> childStorageProfileIdsList = new ArrayList<>(childStorageProfileIds);
                List<String> childStorageProfileNames = hypervisorAssociations.getStorageProfileNames(childStorageProfileIdsList);
                resource.setChildStorageProfiles(childStorageProfileNames);
            }
        }

        HypervisorContentResourceLinks passthroughCatalogResourceLinks =
                new HypervisorContentResourceLinks();
        // Version links use the session id and fromRequest and get no storage profile link.
        // Catalog links get the content flags for tag, VM, storage and host, in that order, plus a
        // storage profile link built from the ids found above, which is empty for non-hlo
        // requests.
        if (isVersion) {
            passthroughCatalogResourceLinks.buildVersionLinks(hypervisorId, vmId, restype, content.getPrimaryKey(), content.getSessionId().toString(), fromRequest);
        } else {
            passthroughCatalogResourceLinks.buildCatalogLinks(hypervisorId, vmId, restype, content.getPrimaryKey(),
                    content.hasContents(ContentType.TAG), content.hasContents(ContentType.VM), content.hasContents(ContentType.STORAGE),
                    content.hasContents(ContentType.HOST), fromRequest);
            passthroughCatalogResourceLinks.buildStorageProfileLink(storageProfileIds);
        }
        resource.setLinks(passthroughCatalogResourceLinks);
        return resource;
    }
}
