/*
 * Groups retention settings: an amount with its unit, a worm-protection flag, a sub-policy type
 * and a source. Unlike the other DTOs here, it does not extend DTOBase.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class RetentionInfo {
    private String retentionUnit;
    /**
     * Boxed, so null means no amount was given; nothing ties it to retentionUnit.
     */
    private Long retention;
    private Boolean wormProtected;
    private String subPolicyType;
    private String source;

    public String getRetentionUnit() {
        return retentionUnit;
    }

    public void setRetentionUnit(String retentionUnit) {
        this.retentionUnit = retentionUnit;
    }

    public Long getRetention() {
        return retention;
    }

    public void setRetention(Long retention) {
        this.retention = retention;
    }

    public void setWormProtected(Boolean wormProtected) {
        this.wormProtected = wormProtected;
    }

    public String getSubPolicyType() {
        return subPolicyType;
    }

    public void setSubPolicyType(String subPolicyType) {
        this.subPolicyType = subPolicyType;
    }

    /**
     * Returns the boxed Boolean, which may be null; testing it directly in an if throws
     * NullPointerException when it was never set.
     */
    public Boolean isWormProtected() {
        return wormProtected;
    }

    /**
     * Has no getter in this class.
     */
    public void setSource(String source) {
        this.source = source;
    }
}
