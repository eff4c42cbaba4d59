package com.seldevel.ecx.serviceprovider.common.hypervisor.util;

/**
 * Mutable holder with no validation. Any field may be null, and the setters may replace values at
 * any time.
 */
public class HypervisorLocationParams {

    private String siteId;
    private String cloudId;

    private String offloadPartnerType;
    private String offloadProvider;

    public HypervisorLocationParams(String siteId, String cloudId, String offloadPartnerType, String offloadProvider) {
        this.siteId = siteId;
        this.cloudId = cloudId;

        this.offloadPartnerType = offloadPartnerType;
        this.offloadProvider = offloadProvider;
    }

    /**
     * Only the site is set. cloudId, offloadPartnerType and offloadProvider stay null.
     */
    public HypervisorLocationParams(String siteId) {
        this.siteId = siteId;
    }

    /**
     * @return the siteId
     */
    public String getSiteId() {
        return siteId;
    }

    /**
     * @param siteId
     *            the siteId to set
     */
    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    /**
     * @return the cloudId
     */
    public String getCloudId() {
        return cloudId;
    }

    /**
     * @param cloudId
     *            the cloudId to set
     */
    public void setCloudId(String cloudId) {
        this.cloudId = cloudId;
    }

    /**
     * @return the offloadPartnerType
     */
    public String getOffloadPartnerType() {
        return offloadPartnerType;
    }

    /**
     * @param offloadPartnerType the offloadPartnerType to set
     */
    public void setOffloadPartnerType(String offloadPartnerType) {
        this.offloadPartnerType = offloadPartnerType;
    }

    /**
     * @return the offloadProvider
     */
    public String getOffloadProvider() {
        return offloadProvider;
    }

    /**
     * @param offloadProvider the offloadProvider to set
     */
    public void setOffloadProvider(String offloadProvider) {
        this.offloadProvider = offloadProvider;
    }

}
