/*
 * Carries the options for a resource pool search. These are lists of pool names to include or
 * exclude and a list of pool ids, an exclusion flag, a match pattern and an exact phrase, case
 * sensitivity, sort criteria, and a start index and request count for paging. duplicate returns a
 * second criteria object whose scalar fields can be changed without touching the first.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class ResourcePoolSearchCriteria {
    private boolean exclusion;
    /**
     * Both name lists start as empty ArrayLists, so their getters return a non-null list unless a
     * setter stored null; the id list and sort criteria below start null.
     */
    private List<String> excludeResourcePoolList = new java.util.ArrayList<String>();
    private List<String> resourcePoolList = new java.util.ArrayList<String>();
    private String matchesPattern;
    private List<Long> resourcePoolIdList;
    private boolean caseSensitive;
    private List<SortCriteria> sortCriteria;
    private String exactPhrase;
    /**
     * Start index and request count are primitive ints that are 0 until set.
     */
    private int startIndex;
    private int requestCount;

    public boolean isExclusion() {
        return exclusion;
    }

    public void setExclusion(boolean exclusion) {
        this.exclusion = exclusion;
    }

    public List<String> getExcludeResourcePoolList() {
        return excludeResourcePoolList;
    }

    public void setExcludeResourcePoolList(List<String> excludeResourcePoolList) {
        this.excludeResourcePoolList = excludeResourcePoolList;
    }

    public List<String> getResourcePoolList() {
        return resourcePoolList;
    }

    public void setResourcePoolList(List<String> resourcePoolList) {
        this.resourcePoolList = resourcePoolList;
    }

    public String getMatchesPattern() {
        return matchesPattern;
    }

    public void setMatchesPattern(String matchesPattern) {
        this.matchesPattern = matchesPattern;
    }

    public List<Long> getResourcePoolIdList() {
        return resourcePoolIdList;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public List<SortCriteria> getSortCriteria() {
        return sortCriteria;
    }

    public String getExactPhrase() {
        return exactPhrase;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setResourcePoolIdList(List<Long> resourcePoolIdList) {
        this.resourcePoolIdList = resourcePoolIdList;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    public void setSortCriteria(List<SortCriteria> sortCriteria) {
        this.sortCriteria = sortCriteria;
    }

    public void setExactPhrase(String exactPhrase) {
        this.exactPhrase = exactPhrase;
    }

    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }

    /**
     * Copies every field, but the four list fields only by reference, so the copy shares them:
     * adding a name to copy.getResourcePoolList() also adds it to the original's list. Scalar
     * fields are copied by value, so calling copy.setStartIndex(50) leaves the original's start
     * index as it was.
     */
    public ResourcePoolSearchCriteria duplicate() throws CloneNotSupportedException {
        ResourcePoolSearchCriteria copy = new ResourcePoolSearchCriteria();
        copy.exclusion = this.exclusion;
        copy.excludeResourcePoolList = this.excludeResourcePoolList;
        copy.resourcePoolList = this.resourcePoolList;
        copy.matchesPattern = this.matchesPattern;
        copy.resourcePoolIdList = this.resourcePoolIdList;
        copy.caseSensitive = this.caseSensitive;
        copy.sortCriteria = this.sortCriteria;
        copy.exactPhrase = this.exactPhrase;
        copy.startIndex = this.startIndex;
        copy.requestCount = this.requestCount;
        return copy;
    }
}
