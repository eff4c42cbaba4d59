package com.seldevel.ecx.serviceprovider.common.storage;

/**
 * Says where to look a snapshot up: on the server itself or at one of its partners (such as
 * "cloud" or "archive"), and which partner.
 */
public class SnapshotGetParam {

	private String partnerType;

	private String partnerId;

	public String getPartnerType() {
		return partnerType;
	}

	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
}
