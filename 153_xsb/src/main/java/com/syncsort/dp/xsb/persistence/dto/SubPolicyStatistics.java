package com.syncsort.dp.xsb.persistence.dto;

/** The state of one sub-policy of a job as its statistics show it: name, type and last runs. */
public class SubPolicyStatistics {

    private String name;
    private String type;
    private SubPolicyStatus status;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public SubPolicyStatus getStatus() {
        return status;
    }

    public void setStatus(SubPolicyStatus status) {
        this.status = status;
    }
}
