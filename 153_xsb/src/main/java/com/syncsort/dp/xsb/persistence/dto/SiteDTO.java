/*
 * Describes one site and its bandwidth throttles as a DTOBase subclass whose accessors read or
 * replace single fields without checks.
 */
package com.syncsort.dp.xsb.persistence.dto;

import java.util.List;

public class SiteDTO extends DTOBase {
    /**
     * Boxed, so null is possible besides true and false.
     */
    private Boolean defaultSite;
    /**
     * Two independent ids: this nullable Long and the primitive siteId, which defaults to 0;
     * setting one does not change the other.
     */
    private Long id;
    private String siteName;
    private long siteId;
    /**
     * Null until set; the list is held by reference, not copied.
     */
    private List<Throttle> throttles;
    private String storageType;
    /**
     * Defaults to 0, and no range is enforced.
     */
    private int loadBalanceRatio;

    public Boolean getDefaultSite() {
        return defaultSite;
    }

    public void setDefaultSite(Boolean defaultSite) {
        this.defaultSite = defaultSite;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public long getSiteId() {
        return siteId;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public List<Throttle> getThrottles() {
        return throttles;
    }

    public void setThrottles(List<Throttle> throttles) {
        this.throttles = throttles;
    }

    public String getStorageType() {
        return storageType;
    }

    public void setStorageType(String storageType) {
        this.storageType = storageType;
    }

    public int getLoadBalanceRatio() {
        return loadBalanceRatio;
    }

    public void setLoadBalanceRatio(int loadBalanceRatio) {
        this.loadBalanceRatio = loadBalanceRatio;
    }
}
