package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Request body for creating an NFS server. Null fields are omitted, so the Kerberos fields go out
 * only when set.
 */
@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class EMCVNXNfsServerCreateParam {
    // NAS server providing the nfs service.
    private ObjectReferenceWithId nasServer;
    // Enables or disables NFSv4 server.
    private Boolean nfsv4Enabled;
    // Hostname for the NFS server.
    private String hostName;
    // Enable secure NFS using Kerberos.
    private Boolean isSecureEnabled;
    // Choice of a KDC type can be KDC hosted on the Windows Active Directory Server or KDC hosted on the EMC VNX.
    private EMCVNXGlobalEnum.KdcTypeEnum kdcType;
    // User Name for administrative access to the KDC.
    private String kdcUsername;
    // password for administrative access to the KDC.
    private String kdcPassword;
    // Enable extended NFS credentials so users in excess of 16K can be mapped.
    private Boolean isExtendedCredentialsEnabled;
    // time to live for NFS server's user credentials cache.
    private String credentialsCacheTTL;
    
    public ObjectReferenceWithId getNasServer() {
        return this.nasServer;
    }
    
    public void setNasServer(final ObjectReferenceWithId nasServer) {
        this.nasServer = nasServer;
    }
    
    public Boolean getNfsv4Enabled() {
        return this.nfsv4Enabled;
    }
    
    public void setNfsv4Enabled(final Boolean nfsv4Enabled) {
        this.nfsv4Enabled = nfsv4Enabled;
    }
    
    public String getHostName() {
        return this.hostName;
    }
    
    public void setHostName(final String hostName) {
        this.hostName = hostName;
    }
    
    public Boolean getIsSecureEnabled() {
        return this.isSecureEnabled;
    }
    
    public void setIsSecureEnabled(final Boolean isSecureEnabled) {
        this.isSecureEnabled = isSecureEnabled;
    }
    
    /**
     * Sends ordinal() of KdcTypeEnum, so that enum's constant order is the value sent. Null is
     * omitted.
     */
    public Integer getKdcType() {
        if (this.kdcType == null) {
            return null;
        }
        return this.kdcType.ordinal();
    }
    
    /**
     * Takes the enum while the getter returns an Integer; the number is derived only on write.
     */
    public void setKdcType(final EMCVNXGlobalEnum.KdcTypeEnum kdcType) {
        this.kdcType = kdcType;
    }
    
    public String getKdcUsername() {
        return this.kdcUsername;
    }
    
    public void setKdcUsername(final String kdcUsername) {
        this.kdcUsername = kdcUsername;
    }
    
    /**
     * Written into the JSON body as plain text whenever non-null. Leave it null to keep it out of
     * the body.
     */
    public String getKdcPassword() {
        return this.kdcPassword;
    }
    
    public void setKdcPassword(final String kdcPassword) {
        this.kdcPassword = kdcPassword;
    }
    
    public Boolean getIsExtendedCredentialsEnabled() {
        return this.isExtendedCredentialsEnabled;
    }
    
    public void setIsExtendedCredentialsEnabled(final Boolean isExtendedCredentialsEnabled) {
        this.isExtendedCredentialsEnabled = isExtendedCredentialsEnabled;
    }
    
    /**
     * Passed through as text, with no parsing or unit check here.
     */
    public String getCredentialsCacheTTL() {
        return this.credentialsCacheTTL;
    }
    
    public void setCredentialsCacheTTL(final String credentialsCacheTTL) {
        this.credentialsCacheTTL = credentialsCacheTTL;
    }
}
