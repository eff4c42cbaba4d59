/*
 * Collects the filters, ordering and paging for a role lookup: names to include or exclude, ids, a
 * match pattern or an exact phrase, case sensitivity, sort order, a start index and a count.
 * duplicate builds a new instance with every field copied across, and the copy shares the same
 * list objects as the original.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class RoleSearchCriteria {
    private boolean exclusion;
    /**
     * The two name lists start as empty ArrayLists, so their getters return non-null lists unless
     * a setter replaces them with null; roleIdList and sortCriteria start as null.
     */
    private List<String> excludeRoleNameList = new java.util.ArrayList<String>();
    private List<String> roleNameList = new java.util.ArrayList<String>();
    private String matchesPattern;
    private List<Long> roleIdList;
    private boolean caseSensitive;
    private List<SortCriteria> sortCriteria;
    private String exactPhrase;
    /**
     * startIndex and requestCount both default to 0, and neither setter checks bounds.
     */
    private int startIndex;
    private int requestCount;

    public boolean isExclusion() {
        return exclusion;
    }

    public void setExclusion(boolean exclusion) {
        this.exclusion = exclusion;
    }

    public List<String> getExcludeRoleNameList() {
        return excludeRoleNameList;
    }

    public void setExcludeRoleNameList(List<String> excludeRoleNameList) {
        this.excludeRoleNameList = excludeRoleNameList;
    }

    public List<String> getRoleNameList() {
        return roleNameList;
    }

    public void setRoleNameList(List<String> roleNameList) {
        this.roleNameList = roleNameList;
    }

    public String getMatchesPattern() {
        return matchesPattern;
    }

    public void setMatchesPattern(String matchesPattern) {
        this.matchesPattern = matchesPattern;
    }

    public List<Long> getRoleIdList() {
        return roleIdList;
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

    public void setRoleIdList(List<Long> roleIdList) {
        this.roleIdList = roleIdList;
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
     * Copies field by field, which is shallow: the lists are the same objects, so adding a name to
     * the copy's roleNameList also changes the original. The checked CloneNotSupportedException is
     * declared but never thrown here, yet callers must still catch it or declare it.
     */
    public RoleSearchCriteria duplicate() throws CloneNotSupportedException {
        RoleSearchCriteria copy = new RoleSearchCriteria();
        copy.exclusion = this.exclusion;
        copy.excludeRoleNameList = this.excludeRoleNameList;
        copy.roleNameList = this.roleNameList;
        copy.matchesPattern = this.matchesPattern;
        copy.roleIdList = this.roleIdList;
        copy.caseSensitive = this.caseSensitive;
        copy.sortCriteria = this.sortCriteria;
        copy.exactPhrase = this.exactPhrase;
        // Because the paging values are primitives, changing startIndex on the copy, for example
        // to 20 for a second page of 20, leaves the original at its own value.
        copy.startIndex = this.startIndex;
        copy.requestCount = this.requestCount;
        return copy;
    }
}
