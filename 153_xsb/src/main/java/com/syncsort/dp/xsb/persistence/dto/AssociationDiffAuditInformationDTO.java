package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class AssociationDiffAuditInformationDTO extends DTOBase {
    private String version;
    private String build;
    private List<String> stackTrace;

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

    public List<String> getStackTrace() {
        return stackTrace;
    }

    public void setStackTrace(List<String> stackTrace) {
        this.stackTrace = stackTrace;
    }
}
