package com.syncsort.dp.xsb.persistence.dto;

public class ApplicationCredentialDTO extends DTOBase {
    private com.syncsort.dp.xsb.commons.type.ObjWithHref appuser;
    private String appServerId;
    private Long id;
    private String instanceName;
    private String comment;
    private String credentialType;
    private Boolean useForAllInstances;

    public com.syncsort.dp.xsb.commons.type.ObjWithHref getAppuser() {
        return appuser;
    }

    public void setAppuser(com.syncsort.dp.xsb.commons.type.ObjWithHref appuser) {
        this.appuser = appuser;
    }

    public String getAppServerId() {
        return appServerId;
    }

    public void setAppServerId(String appServerId) {
        this.appServerId = appServerId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getInstanceName() {
        return instanceName;
    }

    public void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getCredentialType() {
        return credentialType;
    }

    public void setCredentialType(String credentialType) {
        this.credentialType = credentialType;
    }

    public void setUseForAllInstances(Boolean useForAllInstances) {
        this.useForAllInstances = useForAllInstances;
    }

    public Boolean isUseForAllInstances() {
        return useForAllInstances;
    }
}
