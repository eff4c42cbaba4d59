/*
 * Holds the filter values for a search over users: names to include or exclude, a match pattern or
 * exact phrase, tenant, user and resource pool ids, case sensitivity and sort order. Callers fill
 * it through setters and read it back through getters, and getTenantAdmin turns the flag into
 * either TRUE or no condition at all. duplicate gives a copy whose two name lists can be changed
 * without touching the original, while every other list stays shared with it.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class UserSearchCriteria {
    private boolean exclusion;
    /**
     * Starts as an empty list rather than null, so callers can add names without a null check;
     * setExcludeUserList can still replace it with null, and duplicate keeps a null as null.
     */
    private List<String> excludeUserList = new java.util.ArrayList<String>();
    /**
     * Same empty default as excludeUserList, with the same null handling in duplicate.
     */
    private List<String> userList = new java.util.ArrayList<String>();
    private String matchesPattern;
    /**
     * Null until setTenantIds is called; unlike the two name lists it has no empty default.
     */
    private List<Long> tenantIds;
    private boolean tenantAdmin;
    private List<Long> userIdList;
    private List<String> resourcePoolIdList;
    private boolean caseSensitive;
    private List<SortCriteria> sortCriteria;
    private String exactPhrase;

    public boolean isExclusion() {
        return exclusion;
    }

    public void setExclusion(boolean exclusion) {
        this.exclusion = exclusion;
    }

    public List<String> getExcludeUserList() {
        return excludeUserList;
    }

    public void setExcludeUserList(List<String> excludeUserList) {
        this.excludeUserList = excludeUserList;
    }

    public List<String> getUserList() {
        return userList;
    }

    public void setUserList(List<String> userList) {
        this.userList = userList;
    }

    public String getMatchesPattern() {
        return matchesPattern;
    }

    public void setMatchesPattern(String matchesPattern) {
        this.matchesPattern = matchesPattern;
    }

    public List<Long> getTenantIds() {
        return tenantIds;
    }

    /** Asks for tenant admins only when set; otherwise no condition (null). */
    public Boolean getTenantAdmin() {
        return tenantAdmin ? Boolean.TRUE : null;
    }

    public void setTenantIds(List<Long> tenantIds) {
        this.tenantIds = tenantIds;
    }

    public void setTenantAdmin(boolean tenantAdmin) {
        this.tenantAdmin = tenantAdmin;
    }

    public void setUserIdList(List<Long> userIdList) {
        this.userIdList = userIdList;
    }

    public void setResourcePoolIdList(List<String> resourcePoolIdList) {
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

    /**
     * Builds the copy field by field: excludeUserList and userList go into new ArrayLists, so
     * adding to the copy's lists leaves this object's lists alone, while tenantIds, userIdList,
     * resourcePoolIdList and sortCriteria are copied by reference, so a change to their contents
     * shows in both objects.
     */
    public UserSearchCriteria duplicate() throws CloneNotSupportedException {
        UserSearchCriteria copy = new UserSearchCriteria();
        copy.exclusion = this.exclusion;
        copy.excludeUserList = this.excludeUserList == null ? null : new java.util.ArrayList<String>(this.excludeUserList);
        copy.userList = this.userList == null ? null : new java.util.ArrayList<String>(this.userList);
        copy.matchesPattern = this.matchesPattern;
        copy.tenantIds = this.tenantIds;
        // Copies the raw flag, not the getTenantAdmin view, so a false flag stays false in the
        // copy instead of becoming null.
        copy.tenantAdmin = this.tenantAdmin;
        copy.userIdList = this.userIdList;
        copy.resourcePoolIdList = this.resourcePoolIdList;
        copy.caseSensitive = this.caseSensitive;
        copy.sortCriteria = this.sortCriteria;
        copy.exactPhrase = this.exactPhrase;
        return copy;
    }
}
