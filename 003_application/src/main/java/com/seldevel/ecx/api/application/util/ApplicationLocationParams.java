/*
 * Holds the four location values a request can filter on: site, cloud, offload partner type and
 * offload provider. They are plain mutable strings. ApplicationUtil.getLocationParams fills it
 * from equality filters only, so any field is null when its filter is absent or uses another
 * operator.
 */
package com.seldevel.ecx.api.application.util;

public class ApplicationLocationParams {
	
	private String siteId;
	private String cloudId;
	private String offloadPartnerType;
	private String offloadProvider;
	
	public ApplicationLocationParams(String siteId, String cloudId, String offloadPartnerType, String offloadProvider) {
		this.siteId = siteId;
		this.cloudId = cloudId;
		this.offloadPartnerType = offloadPartnerType;
		this.offloadProvider = offloadProvider;
	}
	
	public String getSiteId() {
		return siteId;
	}
	
	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getCloudId() {
		return cloudId;
	}

	public void setCloudId(String cloudId) {
		this.cloudId = cloudId;
	}

	public String getOffloadPartnerType() {
		return offloadPartnerType;
	}
	
	public void setOffloadPartnerType(String offloadPartnerType) {
		this.offloadPartnerType = offloadPartnerType;
	}
	
	public String getOffloadProvider() {
		return offloadProvider;
	}
	
	public void setOffloadProvider(String offloadProvider) {
		this.offloadProvider = offloadProvider;
	}
	
	
}
