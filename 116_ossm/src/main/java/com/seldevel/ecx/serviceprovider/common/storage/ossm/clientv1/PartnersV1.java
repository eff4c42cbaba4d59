/*
 * Jackson binding for a partner list response with a total and the entries; unknown fields are
 * ignored. PartnerClientV1 parses its partner list as a bare array instead.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown=true)
public class PartnersV1 {
	
	@JsonProperty
	private Long total;
	
	@JsonProperty
	private List<PartnerV1> partners;

	
	public Long getTotal() {
		return total;
	}

	public List<PartnerV1> getPartners() {
		return partners;
	}
	
}
