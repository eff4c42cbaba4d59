/*
 * Grouping key of an AggregateResult, holding its ProtectionInfo part; unknown JSON fields are
 * ignored when Jackson binds it.
 */
package com.seldevel.ecx.serviceprovider.protection.hypervisor.loadbalance;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.commons.annotations.ECJsonIgnoreNullValue;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Id {

	@ECJsonIgnoreNullValue
	ProtectionInfo ProtectionInfo;

	public ProtectionInfo getProtectionInfo() {
		return ProtectionInfo;
	}

	public void setProtectionInfo(ProtectionInfo protectionInfo) {
		ProtectionInfo = protectionInfo;
	}
	
	
}
