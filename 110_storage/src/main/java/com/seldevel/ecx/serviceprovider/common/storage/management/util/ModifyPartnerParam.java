/*
 * Gathers the inputs for a partner change: an action string, the partner server object, a host
 * address, a partner type, a tag list and certificates text. It is a plain holder with no checks,
 * and each value is returned exactly as it was set.
 */
package com.seldevel.ecx.serviceprovider.common.storage.management.util;

import com.seldevel.ecx.serviceprovider.common.storage.management.CommonStorageManagementServer;

import java.util.List;

public class ModifyPartnerParam {
	String action;
	CommonStorageManagementServer partnerServer;
	String hostAddress;
	String partnerType;
	List<String> tags_list;
	String certificates;
	
	public String getHostAddress() {
		return hostAddress;
	}

	public void setHostAddress(String hostAddress) {
		this.hostAddress = hostAddress;
	}
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public CommonStorageManagementServer getPartnerServer() {
		return partnerServer;
	}
	public void setPartnerServer(CommonStorageManagementServer partnerServer) {
		this.partnerServer = partnerServer;
	}

	public String getPartnerType() {
		return partnerType;
	}

	public void setPartnerType(String partnerType) {
		this.partnerType = partnerType;
	}

	public List<String> getTags_list() {
		return tags_list;
	}

	public void setTags_list(List<String> tags_list) {
		this.tags_list = tags_list;
	}

	public void setCertificates(String certificates) {
		this.certificates = certificates;
	}

	/**
	 * The certificates field is read back only through this method, named getCertificats, so
	 * callers must use that spelling.
	 */
	public String getCertificats() {
		return certificates;
	}
}
