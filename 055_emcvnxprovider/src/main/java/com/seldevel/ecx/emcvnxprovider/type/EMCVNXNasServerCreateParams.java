package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Request body for creating a NAS server. Null fields are omitted, so unset options are not sent.
 * The two enum fields go out as ordinals, not names.
 */
@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class EMCVNXNasServerCreateParams {
    // Name of NAS server.
    private String name;
    
    // Service Processor that owns this NAS server.
    private ObjectReferenceWithId homeSP;
    
    // Storage pool from which a NAS Server gets space for metadata.
    private ObjectReferenceWithId pool;
    
    // Specifies NAS server state.
    private EMCVNXNasServer.NasServerModeEnum mode;
    
    // Specifies whether the NAS server is the source or destination in a replication relationship.
    private Boolean isReplicationDestination;
    
    // Directory service currently in use to lookup UNIX credentials.
    private EMCVNXNasServer.NasServerUnixDirectoryServiceEnum currentUnixDirectoryService;
    
    // Use extended UNIX user entries.
    // When enabled, users with UID or GID larger than 16K can be mapped..
    private Boolean isExtendedUnixCredentialEnabled;
    
    // Time to live for user credentials cache entries.
    // The credentialsCacheTTL is used to set the amount of time that the system stores credentials before removing them from cache.
    private String credentialsCacheTTL;
    
    // Indicates whether or not to serve this NAS server in shared mode.
    private Boolean isMultiProtocolEnabled;
    
    // true allows New Technology LAN Manager (NTLM) user mapping to succeed when the Windows user is not provisioned
    // in any of the Distributed Computing Environment/Remote Procedure Call (DCE/RPC) services (NIS, LDAP server ,or local file).
    private Boolean allowUnmappedUser;
    
    // UNIX user name used as owner when a UNIX user logging in using LDAP/simple authentication does not map to a UNIX user.
    private String defaultUnixUser;
    
    // Windows user name used as owner when a Windows user logging in using LDAP/simple authentication does not map to a Windows user.
    private String defaultWindowsUser;
    
    public String getName() {
        return name;
    }
    
    public void setName(final String name) {
        this.name = name;
    }
    
    public ObjectReferenceWithId getHomeSP() {
        return homeSP;
    }
    
    public void setHomeSP(final ObjectReferenceWithId homeSP) {
        this.homeSP = homeSP;
    }
    
    public ObjectReferenceWithId getPool() {
        return pool;
    }
    
    public void setPool(final ObjectReferenceWithId pool) {
        this.pool = pool;
    }
    
    /**
     * Sends the ordinal: Normal as 0, Destination as 1. Null stays null and is then left out of
     * the body. This depends on NasServerModeEnum keeping its constant order.
     */
    public Integer getMode() {
        if (this.mode == null) {
            return null;
        } else {
            return this.mode.ordinal();
        }
    }
    
    public Boolean getIsReplicationDestination() {
        return isReplicationDestination;
    }
    
    public void setIsReplicationDestination(final Boolean isReplicationDestination) {
        this.isReplicationDestination = isReplicationDestination;
    }
    
    /**
     * Takes the enum while the getter returns an Integer. Callers pass the constant, and the
     * number is only derived when the body is written.
     */
    public void setMode(final EMCVNXNasServer.NasServerModeEnum mode) {
        this.mode = mode;
    }
    
    /**
     * Sends the ordinal of the directory service: None 0, Local 1, NIS 2, LDAP 3. Null is omitted.
     */
    public Integer getCurrentUnixDirectoryService() {
        if (this.currentUnixDirectoryService == null) {
            return null;
        } else {
            return this.currentUnixDirectoryService.ordinal();
        }
    }
    
    public void setCurrentUnixDirectoryService(final EMCVNXNasServer.NasServerUnixDirectoryServiceEnum currentUnixDirectoryService) {
        this.currentUnixDirectoryService = currentUnixDirectoryService;
    }
    
    public Boolean getIsExtendedUnixCredentialEnabled() {
        return isExtendedUnixCredentialEnabled;
    }
    
    public void setIsExtendedUnixCredentialEnabled(final Boolean isExtendedUnixCredentialEnabled) {
        this.isExtendedUnixCredentialEnabled = isExtendedUnixCredentialEnabled;
    }
    
    /**
     * Passed through as text, with no parsing or unit check here.
     */
    public String getCredentialsCacheTTL() {
        return credentialsCacheTTL;
    }
    
    public void setCredentialsCacheTTL(final String credentialsCacheTTL) {
        this.credentialsCacheTTL = credentialsCacheTTL;
    }
    
    public Boolean getIsMultiProtocolEnabled() {
        return isMultiProtocolEnabled;
    }
    
    public void setIsMultiProtocolEnabled(final Boolean isMultiProtocolEnabled) {
        this.isMultiProtocolEnabled = isMultiProtocolEnabled;
    }
    
    public Boolean getAllowUnmappedUser() {
        return allowUnmappedUser;
    }
    
    public void setAllowUnmappedUser(final Boolean allowUnmappedUser) {
        this.allowUnmappedUser = allowUnmappedUser;
    }
    
    public String getDefaultUnixUser() {
        return defaultUnixUser;
    }
    
    public void setDefaultUnixUser(final String defaultUnixUser) {
        this.defaultUnixUser = defaultUnixUser;
    }
    
    public String getDefaultWindowsUser() {
        return defaultWindowsUser;
    }
    
    public void setDefaultWindowsUser(final String defaultWindowsUser) {
        this.defaultWindowsUser = defaultWindowsUser;
    }
}
