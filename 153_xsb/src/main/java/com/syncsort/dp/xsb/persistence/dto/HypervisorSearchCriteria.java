/*
 * Holds two flags for a search: whether to include logically deleted records, or to return only
 * those.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class HypervisorSearchCriteria {
    /**
     * Both flags default to false and are independent of each other; nothing here prevents setting
     * both.
     */
    private boolean includeLogicalDeleted;
    private boolean onlyLogicalDeleted;

    public boolean isIncludeLogicalDeleted() {
        return includeLogicalDeleted;
    }

    public boolean isOnlyLogicalDeleted() {
        return onlyLogicalDeleted;
    }

    public void setIncludeLogicalDeleted(boolean includeLogicalDeleted) {
        this.includeLogicalDeleted = includeLogicalDeleted;
    }

    public void setOnlyLogicalDeleted(boolean onlyLogicalDeleted) {
        this.onlyLogicalDeleted = onlyLogicalDeleted;
    }
}
