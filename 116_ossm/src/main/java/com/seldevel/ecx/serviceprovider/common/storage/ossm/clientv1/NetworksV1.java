/*
 * Jackson binding for the network list response: a total count and the entries, with unknown JSON
 * fields ignored so extra server fields do not fail parsing.
 */
package com.seldevel.ecx.serviceprovider.common.storage.ossm.clientv1;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Pojo object for returns network related information. 
 */
@JsonIgnoreProperties(ignoreUnknown=true)
public class NetworksV1 {
	
	@JsonProperty
	private Long total;
	
	@JsonProperty
	private List<NetworkV1> networks;

	
	public Long getTotal() {
		return total;
	}
	
	public List<NetworkV1> getNetworks() {
		return networks;
	}
	
}
