/*
 * Sorts hypervisor catalog DTOs into buckets. Each bucket is chosen by the resource type that
 * ResourceAssociationUtil derives from the DTO's metadata path. The buckets are VOL, VM, TAG,
 * TAGCATEGORY, CLUST, HOST and VDSK, plus a null-keyed bucket for any other type. Inside a bucket,
 * entries are keyed by metadata path, so a second DTO with the same path replaces the first. Every
 * typed add method goes through addResource, and each typed getter returns one live bucket. A
 * separate map records, per VM path, the pks of disks excluded from protection.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.common;

import com.seldevel.ecx.resource.association.ResourceAssociationUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorTagDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualDiskDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVirtualMachineDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.HypervisorVolumeDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.protection.hypervisor.messages.LogMessages;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResolvedResources {
    private static final Logger logger = LoggerFactory.getLogger(HypervisorResourceResolver.class);

    /**
     * Outer key is the resource type, or null for the catch-all bucket. The inner maps are handed
     * out directly by the getters.
     */
    private final Map<String, Map<String, HypervisorObjectDTO>> resolvedResources;

    // VM path -> pks of the VM's disks that were excluded from protection
    private final Map<String, List<String>> vmDiskExclusionMap = new HashMap<>();

    public ResolvedResources() {
        // createMap already fills the same eight keys using reflection. The explicit puts then
        // replace each bucket with a fresh HashMap, so every bucket exists even if reflection
        // failed and the exception was only logged.
        resolvedResources = createMap(new HashMap<>());
        resolvedResources.put("VOL", new HashMap<>());
        resolvedResources.put("VM", new HashMap<>());
        resolvedResources.put("TAG", new HashMap<>());
        resolvedResources.put("TAGCATEGORY", new HashMap<>());
        resolvedResources.put("CLUST", new HashMap<>());
        resolvedResources.put("HOST", new HashMap<>());
        resolvedResources.put("VDSK", new HashMap<>());
        resolvedResources.put(null, new HashMap<>());
    }

    public void addResource(HypervisorObjectDTO resourceDTO) {
        // A DTO without a metadata path cannot be keyed or typed, so it is only logged as a
        // warning and is not stored.
        if (resourceDTO.getMetadataPath() == null) {
            String catalogEntryName = resourceDTO.getType() + " (" + resourceDTO.getName() + ")";
            LogUtil.jobLog(logger, LogUtil.LogType.WARN, null, LogMessages.ADD_RESOURCE_ERROR_CATALOG_CORRUPT, catalogEntryName, "metadataPath == null");
        } else {
            String resourceType = ResourceAssociationUtil.getResourceType(resourceDTO.getMetadataPath());
            // A type with no bucket, including a null type, falls back to the null-keyed catch-all
            // bucket, which getResolvedObjects returns.
            Map<String, HypervisorObjectDTO> resolvedResource = resolvedResources.get(resourceType) != null
                                ? resolvedResources.get(resourceType)
                                : resolvedResources.get(null);
            resolvedResource.put(resourceDTO.getMetadataPath(), resourceDTO);
        }
    }

    public Map<String, HypervisorObjectDTO> getResolvedVms() {
        return resolvedResources.get("VM");
    }

    public void addVms(Collection<HypervisorVirtualMachineDTO> vms) {
        addResources(vms);
    }

    public void addVm(HypervisorVirtualMachineDTO vm) {
        addResource(vm);
    }

    public Map<String, HypervisorObjectDTO> getResolvedvDisks() {
        return resolvedResources.get("VDSK");
    }

    public void addvDisks(Collection<HypervisorVirtualDiskDTO> vDisks) {
        addResources(vDisks);
    }

    public void addvDisk(HypervisorVirtualDiskDTO diskDTO) {
        addResource(diskDTO);
    }

    public Map<String, HypervisorObjectDTO> getResolvedTags() {
        return resolvedResources.get("TAG");
    }

    public void addTags(Collection<HypervisorTagDTO> tags) {
        // The raw cast skips the generic check. The loop in addResources still treats each element
        // as a HypervisorObjectDTO.
        addResources((Collection) tags);
    }

    public Map<String, HypervisorObjectDTO> getResolvedVolumes() {
        return resolvedResources.get("VOL");
    }

    public void addVolumes(Set<HypervisorVolumeDTO> volumes) {
        addResources(volumes);
    }

    public Map<String, HypervisorObjectDTO> getResolvedObjects() {
        return resolvedResources.get(null);
    }

    public void addResources(Collection<? extends HypervisorObjectDTO> objects) {
        for (HypervisorObjectDTO resourceDTO: objects) {
            addResource(resourceDTO);
        }
    }

    /**
     * vmPath is everything before the last "/": for "a/b/c" it is "a/b". A path without "/" makes
     * substring(0, -1) throw StringIndexOutOfBoundsException. Repeated calls for the same disk add
     * its pk again, because the list is not deduplicated.
     */
    public void addDiskToVmDiskExclusionMap(String diskPath) {
        String vmPath = diskPath.substring(0, diskPath.lastIndexOf("/"));
        String diskPk = ResourceAssociationUtil.getResourcePk(diskPath);
        List<String> excludedDisks = vmDiskExclusionMap.containsKey(vmPath)
                ? vmDiskExclusionMap.get(vmPath)
                : new ArrayList<>();
        excludedDisks.add(diskPk);
        // The put is redundant when the list already existed, but it is needed to store a list
        // that was just created.
        vmDiskExclusionMap.put(vmPath, excludedDisks);
    }

    public Map<String, List<String>> getVmDiskExclusionMap() { return vmDiskExclusionMap; }

    public Map<String, Map<String, HypervisorObjectDTO>> getResolvedResourcesMap() {
        return resolvedResources;
    }

    /**
     * Puts a new instance of obj's runtime class under each of the eight keys; passing a HashMap
     * gives eight empty HashMaps. The class must have an accessible no-arg constructor. If any
     * instance cannot be created, the exception is logged at info level and the map comes back
     * with only the keys filled before the failure. The unchecked cast is not verified at runtime.
     */
    public <T> Map<String, T> createMap(T obj) {
        Map<String, T> map = new HashMap<>();
        try {
            map.put("VM", (T) obj.getClass().newInstance());
            map.put("VOL", (T) obj.getClass().newInstance());
            map.put("TAG", (T) obj.getClass().newInstance());
            map.put("TAGCATEGORY", (T) obj.getClass().newInstance());
            map.put("CLUST", (T) obj.getClass().newInstance());
            map.put("HOST", (T) obj.getClass().newInstance());
            map.put("VDSK", (T) obj.getClass().newInstance());
            map.put(null, (T) obj.getClass().newInstance());
        } catch (Exception e) {
            logger.info(e.getMessage(), e);
        }
        return map;
    }
}
