/*
 * Mutable holder of a volume's type, cloud partner id and partner type, with a toString for
 * logging.
 */
package com.seldevel.ecx.serviceprovider.common.storage;

public class StorageVolumeParams {
	
	private String cloudPartnerId;
	private String volumeType;
	private String partnerType;
	
	
	public String getVolumeType() {
		return volumeType;
	}
	public void setVolumeType(String volumeType) {
		this.volumeType = volumeType;
	}
	
	public String getCloudPartnerId() {
		return cloudPartnerId;
	}
	public void setCloudPartnerId(String cloudPartnerId) {
		this.cloudPartnerId = cloudPartnerId;
	}
	public String getPartnerType() {
		return partnerType;
	}
	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}
	
	/**
	 * Prints all three fields, with null for any that are unset.
	 */
	@Override
	public String toString() {
		return "StorageVolumeParams [cloudPartnerId=" + cloudPartnerId + ", volumeType=" + volumeType + ", partnerType="
				+ partnerType + "]";
	}

}
