/*
 * A record for a link between a policy and a schedule. It holds a PolicyScheduleKey together with
 * separate policyId, scheduleId and id fields. The key and the separate fields are never kept in
 * step by this class, so callers set both.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.Date;

public class PolicyScheduleDTO extends DTOBase {
    /**
     * This key is independent of scheduleId and policyId below. Updating one does not touch the
     * other.
     */
    private PolicyScheduleDTO.PolicyScheduleKey policyScheduleId;
    private String comment;
    private Long creatorId;
    private Long flags;
    private String type;
    private Date creationTime;
    private Long scheduleId;
    private Long policyId;
    /**
     * This is a primitive, so it is 0 before setId is called.
     */
    private long id;

    public PolicyScheduleDTO.PolicyScheduleKey getPolicyScheduleId() {
        return policyScheduleId;
    }

    public void setPolicyScheduleId(PolicyScheduleDTO.PolicyScheduleKey policyScheduleId) {
        this.policyScheduleId = policyScheduleId;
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

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public void setScheduleId(Long scheduleId) {
        this.scheduleId = scheduleId;
    }

    public void setPolicyId(Long policyId) {
        this.policyId = policyId;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * The key declares no equals or hashCode, so two keys with equal ids still compare as
     * different objects.
     */
    public static class PolicyScheduleKey {
        private Long policyId;
        private Long scheduleId;

        /**
         * The no-argument form leaves both ids null until they are set.
         */
        public PolicyScheduleKey() {
        }

        /**
         * The argument order is policyId first, then scheduleId. Both are Long, so swapping them
         * compiles without error.
         */
        public PolicyScheduleKey(Long policyId, Long scheduleId) {
            this.policyId = policyId;
            this.scheduleId = scheduleId;
        }

        public Long getPolicyId() {
            return policyId;
        }

        public void setPolicyId(Long policyId) {
            this.policyId = policyId;
        }

        public Long getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(Long scheduleId) {
            this.scheduleId = scheduleId;
        }
    }
}
