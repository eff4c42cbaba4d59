/*
 * JSON request for an NFS mount. The command field defaults to "nfsmount" and has no setter to
 * change it. Jackson handles all six fields through @JsonProperty, including cdmHost, which has
 * only a setter.
 */
package com.seldevel.ecx.serviceprovider.volumemounter;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class NfsMountInput {
    @JsonProperty
    private String command = "nfsmount";
    @JsonProperty
    private String nfsServerHost;
    @JsonProperty
    private String cdmHost;
    /**
     * Unlike the volume list in FsMountInput, this list has no default, so it stays null until
     * setNfsMountPoints is called.
     */
    @JsonProperty
    private List<String> nfsMountPoints;
    @JsonProperty
    private String jobId;
    /**
     * A boxed Long, so a request built without setSessionId carries null instead of zero.
     */
    @JsonProperty
    private Long sessionId;

    public List<String> getNfsMountPoints() {
        return nfsMountPoints;
    }

    public void setNfsMountPoints(List<String> nfsMountPoints) {
        this.nfsMountPoints = nfsMountPoints;
    }

    public String getJobId() {
        return jobId;
    }

    public void setJobId(String jobId) {
        this.jobId = jobId;
    }

    public Long getSessionId() {
        return sessionId;
    }

    public void setSessionId(Long sessionId) {
        this.sessionId = sessionId;
    }

    public String getNfsServerHost() {
        return nfsServerHost;
    }

    public void setNfsServerHost(String nfsServerHost) {
        this.nfsServerHost = nfsServerHost;
    }

    public void setCdmHost(String cdmHost) {
        this.cdmHost = cdmHost;
    }
}
