package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.syncsort.dp.xsb.persistence.dto.DTOProviderBase;

/**
 * Response DTO for a NAS server. Unknown JSON fields are ignored, and null fields are omitted on
 * write.
 */
@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown = true)
public class EMCVNXNasServer extends DTOProviderBase {
    // Specifies the NAS server state.
    public enum NasServerModeEnum {
        /**
         * Constant order is part of the request format. EMCVNXNasServerCreateParams sends
         * ordinal(), so Normal is 0 and Destination is 1. New constants belong at the end.
         */
        Normal,
        
        Destination
    }
    
    public enum NasServerUnixDirectoryServiceEnum {
        /**
         * Same rule: the create params send ordinal(), giving None 0, Local 1, NIS 2 and LDAP 3.
         * Reordering these changes what a create request asks for.
         */
        None,
        
        Local,
        
        NIS,
        
        LDAP
    }
    
    /**
     * JSON "id" maps to nasServerId. The getter and setter keep the Java name but read and write
     * "id".
     */
    @JsonProperty("id")
    private String nasServerId;
    
    // Name of NAS server.
    private String name;
    
    // The health for this NAS Server.
    private EMCVNXHealth health;
    
    // Service Processor that owns this NAS Server.
    private ObjectReferenceWithId homeSP;
    
    // Current Service Processor that is controlling this NAS Server.
    private ObjectReferenceWithId currentSP;
    
    // Storage pool from which the NAS Server gets space for metadata.
    private ObjectReferenceWithId pool;
    
    // Specifies if this is one of the two NAS servers created during configuration of the system.
    private Boolean isSystem;
    
    // Specifies whether replication is set up on the NAS server.
    private Boolean isReplicationEnabled;
    
    // Size in bytes, allocated for metadata for the NAS server.
    private Long sizeAllocated;
    
    // Specifies the NAS server state.
    private NasServerModeEnum mode;
    
    // UNIX user name used as owner when a UNIX user logging in using LDAP/simple authentication does not map to a UNIX user.
    private String defaultUnixUser;
    
    // Windows user name used as owner when a Windows user logging in using Kerberos does not map to a Windows user.
    private String defaultWindowsUser;
    
    // Directory service currently in use to lookup UNIX credentials.
    private NasServerUnixDirectoryServiceEnum currentUnixDirectoryService;
    
    // Indicates whether or not the NAS server is currently serving in shared mode.
    private Boolean isMultiProtocolEnabled;
    
    // Indicates whether or not the NAS server is currently configured to map windows users to UNIX credentials.
    private Boolean isWindowsToUnixUsernameMappingEnabled;
    
    // Time to live for user credentials cache.
    private String credentialsCacheTTL;
    
    // Use extended UNIX user entries
    // When enabled, users with UID or GID larger than 16K can be mapped.
    private Boolean isExtendedUnixCredentialEnabled;
    
    // True allows New Technology LAN Manager (NTLM)user mapping to succeed when the Windows user is not provisioned
    // in any of the Distributed Computing Environment/Remote Procedure Call (DCE/RPC) service (NIS, LDAP server ,or local file).
    private Boolean allowUnmappedUser;
    
    public String getNasServerId() {
        return nasServerId;
    }
    
    public void setNasServerId(String nasServerId) {
        this.nasServerId = nasServerId;
    }
    
    public String getName() {
        return name;
    }
    
    public void setName(String name) {
        this.name = name;
    }
    
    public EMCVNXHealth getHealth() {
        return health;
    }
    
    public void setHealth(EMCVNXHealth health) {
        this.health = health;
    }
    
    public ObjectReferenceWithId getHomeSP() {
        return homeSP;
    }
    
    public void setHomeSP(ObjectReferenceWithId homeSP) {
        this.homeSP = homeSP;
    }
    
    public ObjectReferenceWithId getCurrentSP() {
        return currentSP;
    }
    
    public void setCurrentSP(ObjectReferenceWithId currentSP) {
        this.currentSP = currentSP;
    }
    
    public ObjectReferenceWithId getPool() {
        return pool;
    }
    
    public void setPool(ObjectReferenceWithId pool) {
        this.pool = pool;
    }
    
    /**
     * The getIs prefix keeps the JSON property name as isSystem, matching the key. The same holds
     * for every Boolean is* field here.
     */
    public Boolean getIsSystem() {
        return isSystem;
    }
    
    public void setIsSystem(Boolean isSystem) {
        this.isSystem = isSystem;
    }
    
    public Boolean getIsReplicationEnabled() {
        return isReplicationEnabled;
    }
    
    public void setIsReplicationEnabled(Boolean isReplicationEnabled) {
        this.isReplicationEnabled = isReplicationEnabled;
    }
    
    /**
     * Bytes, held as a Long so sizes above 2,147,483,647 (about 2 GiB) fit and an absent value
     * stays null.
     */
    public Long getSizeAllocated() {
        return sizeAllocated;
    }
    
    public void setSizeAllocated(Long sizeAllocated) {
        this.sizeAllocated = sizeAllocated;
    }
    
    /**
     * Returns the enum itself, unlike the create params, so on write it appears as the constant
     * name. On read, Jackson matches by name, case included.
     */
    public NasServerModeEnum getMode() {
        return mode;
    }
    
    public void setMode(NasServerModeEnum mode) {
        this.mode = mode;
    }
    
    public String getDefaultUnixUser() {
        return defaultUnixUser;
    }
    
    public void setDefaultUnixUser(String defaultUnixUser) {
        this.defaultUnixUser = defaultUnixUser;
    }
    
    public String getDefaultWindowsUser() {
        return defaultWindowsUser;
    }
    
    public void setDefaultWindowsUser(String defaultWindowsUser) {
        this.defaultWindowsUser = defaultWindowsUser;
    }
    
    /**
     * Returned as the enum, so it is written by name, not by ordinal.
     */
    public NasServerUnixDirectoryServiceEnum getCurrentUnixDirectoryService() {
        return currentUnixDirectoryService;
    }
    
    public void setCurrentUnixDirectoryService(NasServerUnixDirectoryServiceEnum currentUnixDirectoryService) {
        this.currentUnixDirectoryService = currentUnixDirectoryService;
    }
    
    public Boolean getIsMultiProtocolEnabled() {
        return isMultiProtocolEnabled;
    }
    
    public void setIsMultiProtocolEnabled(Boolean isMultiProtocolEnabled) {
        this.isMultiProtocolEnabled = isMultiProtocolEnabled;
    }
    
    public Boolean getIsWindowsToUnixUsernameMappingEnabled() {
        return isWindowsToUnixUsernameMappingEnabled;
    }
    
    public void setIsWindowsToUnixUsernameMappingEnabled(Boolean isWindowsToUnixUsernameMappingEnabled) {
        this.isWindowsToUnixUsernameMappingEnabled = isWindowsToUnixUsernameMappingEnabled;
    }
    
    /**
     * Kept as the text from the JSON; no parsing or unit conversion happens here.
     */
    public String getCredentialsCacheTTL() {
        return credentialsCacheTTL;
    }
    
    public void setCredentialsCacheTTL(String credentialsCacheTTL) {
        this.credentialsCacheTTL = credentialsCacheTTL;
    }
    
    public Boolean getIsExtendedUnixCredentialEnabled() {
        return isExtendedUnixCredentialEnabled;
    }
    
    public void setIsExtendedUnixCredentialEnabled(Boolean isExtendedUnixCredentialEnabled) {
        this.isExtendedUnixCredentialEnabled = isExtendedUnixCredentialEnabled;
    }
    
    public Boolean getAllowUnmappedUser() {
        return allowUnmappedUser;
    }
    
    public void setAllowUnmappedUser(Boolean allowUnmappedUser) {
        this.allowUnmappedUser = allowUnmappedUser;
    }
}
