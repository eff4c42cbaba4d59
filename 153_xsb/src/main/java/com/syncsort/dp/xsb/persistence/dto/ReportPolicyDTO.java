/*
 * Links a report to a policy. It carries both a composite ReportPolicyKey holding the report and
 * policy ids and separate flat reportId and policyId fields, along with comment, flags, type,
 * properties, creator and creation time. The key and the flat ids are not kept in step: setting
 * one never updates the other, so a caller that needs both forms must set both.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class ReportPolicyDTO extends DTOBase {
    private ReportPolicyDTO.ReportPolicyKey reportPolicyId;
    private String comment;
    private Long creatorId;
    private Long flags;
    private String type;
    private String properties;
    private Long policyId;
    private Date creationTime;
    private Long reportId;
    /**
     * Id is a primitive long, unlike the boxed ids around it, so an unset id reads as 0 rather
     * than null.
     */
    private long id;

    public ReportPolicyDTO.ReportPolicyKey getReportPolicyId() {
        return reportPolicyId;
    }

    public void setReportPolicyId(ReportPolicyDTO.ReportPolicyKey reportPolicyId) {
        this.reportPolicyId = reportPolicyId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Long getCreatorId() {
        return creatorId;
    }

    public void setCreatorId(Long creatorId) {
        this.creatorId = creatorId;
    }

    public Long getFlags() {
        return flags;
    }

    public void setFlags(Long flags) {
        this.flags = flags;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getProperties() {
        return properties;
    }

    public void setProperties(String properties) {
        this.properties = properties;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setReportId(Long reportId) {
        this.reportId = reportId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Composite key of a report id and a policy id; it inherits Object's identity equals and
     * hashCode, so two keys compare equal only if they are the same instance.
     */
    public static class ReportPolicyKey {
        private Long reportId;
        private Long policyId;

        public Long getReportId() {
            return reportId;
        }

        public void setReportId(Long reportId) {
            this.reportId = reportId;
        }

        public Long getPolicyId() {
            return policyId;
        }

        public void setPolicyId(Long policyId) {
            this.policyId = policyId;
        }
    }
}
