/*
 * Jackson-mapped record that pairs one host with the LUN access mask it holds. Null fields are
 * left out when the object is written, and JSON properties with no matching field are skipped when
 * it is read.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.seldevel.ecx.emcvnxprovider.type.EMCVNXGlobalEnum.HostLUNAccessEnum;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
@JsonIgnoreProperties(ignoreUnknown=true)
public class BlockHostAccess {

	/**
	 * A nested object that is read and written with the mapping rules of its own class.
	 */
	private EMCVNXHost host;
	
	private HostLUNAccessEnum accessMask;

	public EMCVNXHost getHost() {
		return host;
	}

	public void setHost(EMCVNXHost host) {
		this.host = host;
	}

	public HostLUNAccessEnum getAccessMask() {
		return accessMask;
	}

	public void setAccessMask(HostLUNAccessEnum accessMask) {
		this.accessMask = accessMask;
	}
	
}
