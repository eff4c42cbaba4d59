/*
 * Holds a single search option, whether logically deleted storage records are included, which
 * defaults to false and has a setter only.
 */
package com.syncsort.dp.xsb.persistence.dto;

public class StorageSearchCriteria {
    private boolean includeLogicalDeleted;

    public void setIncludeLogicalDeleted(boolean includeLogicalDeleted) {
        this.includeLogicalDeleted = includeLogicalDeleted;
    }
}
