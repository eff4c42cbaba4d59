package com.syncsort.dp.xsb.persistence.dto;

import com.seldevel.ecx.serviceprovider.common.application.type.ApplicationOpProperties;
import java.util.List;
import java.util.Set;

public class ApplicationServerDTO extends DTOBase {
    private Object osUser;
    private Object osKey;
    private String siteId;
    private Long id;
    private String applicationType;
    private String hostAddress;
    private int portNumber;
    private Boolean catalogEligible;
    private String comment;
    private String serverType;
    private String osType;
    private String vsphereId;
    private Boolean useKeyAuthentication;
    private List<ApplicationCredentialDTO> appCredentials;
    private boolean logicalDelete;
    private Set<String> applicationTypes;
    private Object certificate;
    private boolean useCACertificate;
    private ApplicationOpProperties opProperties;
    private String applicationSubtype;

    public Object getOsUser() {
        return osUser;
    }

    public void setOsUser(Object osUser) {
        this.osUser = osUser;
    }

    public Object getOsKey() {
        return osKey;
    }

    public void setOsKey(Object osKey) {
        this.osKey = osKey;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getApplicationType() {
        return applicationType;
    }

    public void setApplicationType(String applicationType) {
        this.applicationType = applicationType;
    }

    public String getHostAddress() {
        return hostAddress;
    }

    public void setHostAddress(String hostAddress) {
        this.hostAddress = hostAddress;
    }

    public int getPortNumber() {
        return portNumber;
    }

    public void setPortNumber(int portNumber) {
        this.portNumber = portNumber;
    }

    public Boolean getCatalogEligible() {
        return catalogEligible;
    }

    public void setCatalogEligible(Boolean catalogEligible) {
        this.catalogEligible = catalogEligible;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getServerType() {
        return serverType;
    }

    public void setServerType(String serverType) {
        this.serverType = serverType;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getVsphereId() {
        return vsphereId;
    }

    public void setVsphereId(String vsphereId) {
        this.vsphereId = vsphereId;
    }

    public Boolean getUseKeyAuthentication() {
        return useKeyAuthentication;
    }

    public void setUseKeyAuthentication(Boolean useKeyAuthentication) {
        this.useKeyAuthentication = useKeyAuthentication;
    }

    public List<ApplicationCredentialDTO> getAppCredentials() {
        return appCredentials;
    }

    public void setAppCredentials(List<ApplicationCredentialDTO> appCredentials) {
        this.appCredentials = appCredentials;
    }

    public boolean isLogicalDelete() {
        return logicalDelete;
    }

    public void setLogicalDelete(boolean logicalDelete) {
        this.logicalDelete = logicalDelete;
    }

    public Set<String> getApplicationTypes() {
        return applicationTypes;
    }

    public void setApplicationTypes(Set<String> applicationTypes) {
        this.applicationTypes = applicationTypes;
    }

    public Object getCertificate() {
        return certificate;
    }

    public void setCertificate(Object certificate) {
        this.certificate = certificate;
    }

    public void setUseCACertificate(boolean useCACertificate) {
        this.useCACertificate = useCACertificate;
    }

    public ApplicationOpProperties getOpProperties() {
        return opProperties;
    }

    public void setOpProperties(ApplicationOpProperties opProperties) {
        this.opProperties = opProperties;
    }

    public String getApplicationSubtype() {
        return applicationSubtype;
    }

    public void setApplicationSubtype(String applicationSubtype) {
        this.applicationSubtype = applicationSubtype;
    }

    public boolean getUseCACertificate() {
        return useCACertificate;
    }
}
