/*
 * Collects the name, id and type filters, sort keys and paging values of one storage profile
 * search; several fields have setters only and cannot be read back here.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.ArrayList;
import java.util.List;

public class StorageProfileSearchCriteria {
    /**
     * Starts as an empty list, so getProfileNames returns a usable list until setProfileNames
     * replaces it, possibly with null; the other lists start null.
     */
    private List<String> profileNames = new ArrayList<String>();
    /**
     * Primitive, false unless set, and there is no getter in this class.
     */
    private boolean noregex;
    private List<Long> uniqueIds;
    private List<String> types;
    private List<SortCriteria> sortCriteria;
    private String type;
    /**
     * Paging values default to 0 and have setters only; no range is checked, so a negative start
     * or count is stored as given.
     */
    private int startIndex;
    private int requestCount;

    public List<String> getProfileNames() {
        return profileNames;
    }

    public void setProfileNames(List<String> profileNames) {
        this.profileNames = profileNames;
    }

    public void setNoregex(boolean noregex) {
        this.noregex = noregex;
    }

    public List<Long> getUniqueIds() {
        return uniqueIds;
    }

    public List<String> getTypes() {
        return types;
    }

    public void setUniqueIds(List<Long> uniqueIds) {
        this.uniqueIds = uniqueIds;
    }

    public void setTypes(List<String> types) {
        this.types = types;
    }

    public void setSortCriteria(List<SortCriteria> sortCriteria) {
        this.sortCriteria = sortCriteria;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }
}
