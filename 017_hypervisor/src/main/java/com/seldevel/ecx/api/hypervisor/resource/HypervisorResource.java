/*
 * Holds the hypervisor representation returned by the API: identity and connection fields from a
 * HypervisorCommon record, plus counts, versions and storage profiles that assemblers set
 * afterwards. The mapping constructor delegates to updateFromHypervisor. That method turns the
 * owner id into a user link and the certificate into an href-only object, and picks a display
 * name. The counts, version, build, apiVersion, rbacPath and storage profiles are never set from
 * the record itself, so they stay null until a caller fills them.
 */
package com.seldevel.ecx.api.hypervisor.resource;

import com.seldevel.ecx.api.hypervisor.controller.HypervisorController;
import com.seldevel.ecx.serviceprovider.common.hypervisor.HypervisorCommon;
import com.syncsort.dp.xsb.api.commons.base.BaseResourceSupport;
import com.syncsort.dp.xsb.api.commons.util.UserUtility;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;
import com.syncsort.dp.xsb.commons.type.ObjWithHref;

import java.util.List;
import java.util.Map;

public class HypervisorResource extends BaseResourceSupport {


    private String name;
    private String hostAddress;
    /**
     * A link object for the owning user, built from the hypervisor's user id against
     * HypervisorController rather than holding the raw id.
     */
    private ObjWithHref user;
    private boolean sslConnection;
    /**
     * A primitive, so a resource made with the no-arg constructor reports port 0 until it is set.
     */
    private int portNumber;
    private String type;
    private String id;
    private String uniqueId;
    private String version;
    private String build;
    private String apiVersion;
    /**
     * The map passed to setProperties is stored as given, so changes made through either reference
     * are visible in both.
     */
    private Map<String, Object> properties;
    private boolean logicalDelete;
    private String accountName;
    private String displayName;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    /**
     * Each count field stays null until an assembler sets it, because updateFromHypervisor never
     * touches the counts.
     */
    @ECJsonIgnoreNullValue
    private Integer numberOfDatacenters;
    @ECJsonIgnoreNullValue
    private Integer numberOfHosts;
    @ECJsonIgnoreNullValue
    private Integer numberOfVirtualMachines;
    @ECJsonIgnoreNullValue
    private Integer numberOfVolumes;
    @ECJsonIgnoreNullValue
    private Integer numberOfTags;
    @ECJsonIgnoreNullValue
    private Integer numberOfTemplates;
    @ECJsonIgnoreNullValue
    private Integer numberOfFolders;
    @ECJsonIgnoreNullValue
    private Integer numberOfClusters;

    /**
     * Null when the source record has no certificate; otherwise a new object holding only its
     * href.
     */
    private ObjWithHref certificate;

    private HypervisorOpPropertiesResource opProperties;

    /**
     * Set by the assembler rather than by updateFromHypervisor; the assembler's permission checks
     * read it back through getRbacPath.
     */
    private String rbacPath;

    /**
     * Resource type returns a string to indicate what type of object this is.
     */
    private final String resourceType = "hypervisor";

    @ECJsonIgnoreNullValue
    private List<String> storageProfiles;

    /**
     * Leaves every field at its default; callers must populate it through the setters or
     * updateFromHypervisor.
     */
    public HypervisorResource() {

    }

    /**
     * A null hypervisor throws NullPointerException on the first getter call inside
     * updateFromHypervisor.
     */
    public HypervisorResource(HypervisorCommon hypervisor) {
        updateFromHypervisor(hypervisor);
    }

    /**
     * Overwrites the mapped fields on each call but leaves the counts, version, build, apiVersion,
     * rbacPath and storage profiles as they were, so it can refresh an existing resource in place.
     */
    public void updateFromHypervisor(HypervisorCommon hypervisor) {
        setName(hypervisor.getName());
        setHostAddress(hypervisor.getHostAddress());
        setUser(UserUtility.generateUserHrefObject(HypervisorController.class,
                hypervisor.getUserId()));
        setSslConnection(hypervisor.getSslConnection());
        setPortNumber(hypervisor.getPortNumber());
        setType(hypervisor.getType());
        setId(hypervisor.getId());
        setUniqueId(hypervisor.getUniqueId());
        setProperties(hypervisor.getProperties());
        setLogicalDelete(hypervisor.isLogicalDelete());
        // A new wrapper is built on every call, whatever the source op properties hold.
        setOpProperties(new HypervisorOpPropertiesResource(hypervisor.getOpProperties()));
        setAccountName(hypervisor.getAccountName());

        // With no certificate, null is set explicitly, which clears any certificate left from an
        // earlier call.
        ObjWithHref cert = null;
        if(hypervisor.getCertificate() != null) {
            cert = new ObjWithHref();
            cert.setHref(hypervisor.getCertificate().getHref());

        }

        setCertificate(cert);
        // The region name wins when present, e.g. region "east" and name "h1" give displayName
        // "east"; only null is checked, so an empty region name is still used.
        if(hypervisor.getRegionName() != null) {
            setDisplayName(hypervisor.getRegionName());
        }
        else{
            setDisplayName(hypervisor.getName());

        }
    }

    public Integer getNumberOfClusters() {
        return numberOfClusters;
    }

    public void setNumberOfClusters(Integer numberOfClusters) {
        this.numberOfClusters = numberOfClusters;
    }

    public void setNumberOfTemplates(Integer numberOfTemplates) {
        this.numberOfTemplates = numberOfTemplates;
    }

    public Integer getNumberOfTemplates() {
        return numberOfTemplates;
    }

    public Integer getNumberOfTags() {
        return numberOfTags;
    }

    public void setNumberOfTags(Integer numberOfTags) {
        this.numberOfTags = numberOfTags;
    }

    public Integer getNumberOfVolumes() {
        return numberOfVolumes;
    }

    public void setNumberOfVolumes(Integer numberOfVolumes) {
        this.numberOfVolumes = numberOfVolumes;
    }

    public void setNumberOfVirtualMachines(Integer numberOfVirtualMachines) {
        this.numberOfVirtualMachines = numberOfVirtualMachines;
    }

    public Integer getNumberOfVirtualMachines() {
        return numberOfVirtualMachines;
    }

    public Integer getNumberOfFolders() {
        return numberOfFolders;
    }

    public void setNumberOfFolders(Integer numberOfFolders) {
        this.numberOfFolders = numberOfFolders;
    }

    public void setNumberOfHosts(Integer numberOfHosts) {
        this.numberOfHosts = numberOfHosts;
    }

    public Integer getNumberOfHosts() {
        return numberOfHosts;
    }

    public void setNumberOfDatacenters(Integer numberOfDatacenters) {
        this.numberOfDatacenters = numberOfDatacenters;
    }

    public Integer getNumberOfDatacenters() {
        return numberOfDatacenters;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public ObjWithHref getUser() {
        return user;
    }

    public void setUser(ObjWithHref user) {
        this.user = user;
    }

    public boolean isSslConnection() {
        return sslConnection;
    }

    public void setSslConnection(boolean sslConnection) {
        this.sslConnection = sslConnection;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    public boolean isLogicalDelete() {
        return logicalDelete;
    }

    public void setLogicalDelete(boolean logicalDelete) {
        this.logicalDelete = logicalDelete;
    }

    public HypervisorOpPropertiesResource getOpProperties() {
        return opProperties;
    }

    public void setOpProperties(HypervisorOpPropertiesResource opProperties) {
        this.opProperties = opProperties;
    }

    public String getRbacPath() {
        return rbacPath;
    }

    public void setRbacPath(String rbacPath) {
        this.rbacPath = rbacPath;
    }

    public String getResourceType(){
        return resourceType;
    }

    public List<String> getStorageProfiles() {
        return storageProfiles;
    }

    public void setStorageProfiles(List<String> storageProfiles) {
        this.storageProfiles = storageProfiles;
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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public ObjWithHref getCertificate() {
        return certificate;
    }

    public void setCertificate(ObjWithHref certificate) {
        this.certificate = certificate;
    }
}
