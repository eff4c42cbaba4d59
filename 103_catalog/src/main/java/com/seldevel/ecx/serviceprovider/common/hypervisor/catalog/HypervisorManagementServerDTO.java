/*
 * Builds and holds the catalog record for a hypervisor management server: its version strings,
 * four collections of child content type names, and count and size fields. The static from method
 * copies the shared properties through HypervisorCatalogUtil and then takes its host address and
 * identity from the given HypervisorCommon. Each child-type collection is read in its own try
 * block, so one failing lookup is logged and leaves only that collection unset. The overload that
 * takes a path builder runs the same conversion and then adds paths.
 */
package com.seldevel.ecx.serviceprovider.common.hypervisor.catalog;

import com.seldevel.ecx.serviceprovider.common.hypervisor.ContentType;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorManagementServer;
import com.seldevel.ecx.serviceprovider.common.hypervisor.catalog.util.HypervisorCatalogUtil;
import com.seldevel.ecx.serviceprovider.common.hypervisor.dto.HypervisorObjectDTO;
import com.seldevel.ecx.serviceprovider.common.hypervisor.util.HypervisorPathBuilder;
import com.syncsort.dp.xsb.commons.LogUtil;

import java.util.Collection;
import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hypervisor Management Server
 */
public class HypervisorManagementServerDTO extends HypervisorObjectDTO {
    
    private static final Logger logger = LoggerFactory.getLogger(HypervisorManagementServerDTO.class);

    /**
     * The hypervisor this server record belongs to; from sets it and also copies its id and unique
     * id into the provider fields.
     */
    HypervisorCommon  hypervisor;

    /**
     * Names of child content types, one collection per content area; each is null until set, and
     * the getters report null as an empty collection.
     */
    Collection<String> tagContentChildTypes;
    Collection<String> hostContentChildTypes;
    Collection<String> vmContentChildTypes;
    Collection<String> storageContentChildTypes;

    String version;
    String build;
    String apiVersion;
    
    /**
     * The counts and size are not filled in by either from method, so they stay null until a
     * caller uses their setters.
     */
    private Integer numberOfTemplates;
    private Integer numberOfHosts;
    private Integer numberOfDatacenters;
    private Integer numberOfVirtualMachines;
    private Integer numberOfClusters;
    private Integer numberOfVolumes;
    private Integer numberOfFolders;
    private Integer numberOfTags;
    private Long size;
    
    
    public Integer getNumberOfTemplates() {
        return numberOfTemplates;
    }

    public void setNumberOfTemplates(Integer numberOfTemplates) {
        this.numberOfTemplates = numberOfTemplates;
    }

    public Integer getNumberOfHosts() {
        return numberOfHosts;
    }

    public void setNumberOfHosts(Integer numberOfHosts) {
        this.numberOfHosts = numberOfHosts;
    }

    public Integer getNumberOfDatacenters() {
        return numberOfDatacenters;
    }

    public void setNumberOfDatacenters(Integer numberOfDatacenters) {
        this.numberOfDatacenters = numberOfDatacenters;
    }

    public Integer getNumberOfVirtualMachines() {
        return numberOfVirtualMachines;
    }

    public void setNumberOfVirtualMachines(Integer numberOfVirtualMachines) {
        this.numberOfVirtualMachines = numberOfVirtualMachines;
    }

    public Integer getNumberOfClusters() {
        return numberOfClusters;
    }

    public void setNumberOfClusters(Integer numberOfClusters) {
        this.numberOfClusters = numberOfClusters;
    }

    public Integer getNumberOfVolumes() {
        return numberOfVolumes;
    }

    public void setNumberOfVolumes(Integer numberOfVolumes) {
        this.numberOfVolumes = numberOfVolumes;
    }

    public Integer getNumberOfFolders() {
        return numberOfFolders;
    }

    public void setNumberOfFolders(Integer numberOfFolders) {
        this.numberOfFolders = numberOfFolders;
    }

    public Integer getNumberOfTags() {
        return numberOfTags;
    }

    public void setNumberOfTags(Integer numberOfTags) {
        this.numberOfTags = numberOfTags;
    }

    /**
     * The setters keep the given collection reference as is, without copying it.
     */
    public void setTagContentChildTypes(Collection<String> tagContentChildTypes) {
        this.tagContentChildTypes = tagContentChildTypes;
    }

    public void setHostContentChildTypes(Collection<String> hostContentChildTypes) {
        this.hostContentChildTypes = hostContentChildTypes;
    }

    public void setVmContentChildTypes(Collection<String> vmContentChildTypes) {
        this.vmContentChildTypes = vmContentChildTypes;
    }

    public void setStorageContentChildTypes(Collection<String> storageContentChildTypes) {
        this.storageContentChildTypes = storageContentChildTypes;
    }

    public Collection<String> getTagContentChildTypes() {
        // A null field yields an immutable empty list, so callers can iterate without a null
        // check; once a collection is set, the stored reference itself is returned.
        if (tagContentChildTypes == null){
            return Collections.emptyList();
        }
        return tagContentChildTypes;
    }

    public Collection<String> getHostContentChildTypes() {
        if (hostContentChildTypes == null){
            return Collections.emptyList();
        }
        return hostContentChildTypes;
    }

    public Collection<String> getVmContentChildTypes() {
        if (vmContentChildTypes == null){
            return Collections.emptyList();
        }
        return vmContentChildTypes;
    }

    public Collection<String> getStorageContentChildTypes() {
        if (storageContentChildTypes == null){
            return Collections.emptyList();
        }
        return storageContentChildTypes;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBuild() {
        return build;
    }

    public void setBuild(String build) {
        this.build = build;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    public void setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
    }

    /**
     * Create a new catalog object from a management server.
     */
    public static HypervisorManagementServerDTO from(HypervisorManagementServer server,
                                                     HypervisorCommon hypervisor) {
        HypervisorManagementServerDTO catalogServer = new HypervisorManagementServerDTO();
        // The server is passed twice: once as the object being converted and once as its own
        // management server.
        HypervisorCatalogUtil.setCommonProperties(server, catalogServer, hypervisor, server);

        // The host address comes from the hypervisor, not from the server object.
        catalogServer.setHost(hypervisor.getHostAddress());

        catalogServer.setHypervisor(hypervisor);
        catalogServer.setProviderNodeId(hypervisor.getId());
        catalogServer.setProviderUniqueId(hypervisor.getUniqueId());
        // The primary key and the provider unique id get the same value, the hypervisor's unique
        // id.
        catalogServer.setPrimaryKey(hypervisor.getUniqueId());

        catalogServer.setApiVersion(server.getApiVersion());
        catalogServer.setVersion(server.getVersion());
        catalogServer.setBuild(server.getBuild());

        // If reading one child-type collection throws, a job warning naming the server is logged
        // and the field stays null. The following collections are still tried, so a failure in the
        // tag types does not stop the host, VM or storage types from being copied.
        try { catalogServer.setTagContentChildTypes(server.getTagContentChildTypes()); }
        catch (Exception ex) {
            LogUtil.jobLogWarn(logger,"getTagContentChildTypes() failed for management server: " + server.getName(), ex);
        }
        try { catalogServer.setHostContentChildTypes(server.getHostContentChildTypes()); }
        catch (Exception ex) {
            LogUtil.jobLogWarn(logger,"getHostContentChildTypes() failed for management server: " + server.getName(), ex);
        }
        try { catalogServer.setVmContentChildTypes(server.getVmContentChildTypes()); }
        catch (Exception ex) {
            LogUtil.jobLogWarn(logger,"getVmContentChildTypes() failed for management server: " + server.getName(), ex);
        }
        try { catalogServer.setStorageContentChildTypes(server.getStorageContentChildTypes()); }
        catch (Exception ex) {
            LogUtil.jobLogWarn(logger,"getStorageContentChildTypes() failed for management server: " + server.getName(), ex);
        }

        return catalogServer;
    }

    public static HypervisorManagementServerDTO from(HypervisorManagementServer server,
                                                            HypervisorCommon hypervisor,
                                                            HypervisorPathBuilder pathBuilder) {
        // The record is fully built before addPaths runs, and whatever addPaths returns is handed
        // back to the caller.
        return HypervisorCatalogUtil.addPaths(server, from(server, hypervisor), pathBuilder);
    }

    public HypervisorCommon getHypervisor() {
        return hypervisor;
    }

    public void setHypervisor(HypervisorCommon hypervisor) {
        this.hypervisor = hypervisor;
    }

    /**
     * Reports contents for every content type, without checking the child-type collections.
     */
    @Override
    public boolean hasContents(ContentType type) {
        return true;
    }

    /**
     * Only this setter assigns size; neither from method touches it.
     */
    public void setSize(Long size) {
        this.size = size;
    }

    public Long getSize() {
        return size;
    }
}
