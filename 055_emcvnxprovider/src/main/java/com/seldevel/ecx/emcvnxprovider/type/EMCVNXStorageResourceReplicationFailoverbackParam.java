/*
 * Holds two optional Boolean flags, forceFullCopy and sync, for a request body. A null flag is
 * left out of the JSON and a set one is sent as true or false.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(value = Include.NON_NULL)
public class EMCVNXStorageResourceReplicationFailoverbackParam {

	private Boolean forceFullCopy;
	private Boolean sync;

	public Boolean getForceFullCopy() {
		return forceFullCopy;
	}

	public void setForceFullCopy(Boolean forceFullCopy) {
		this.forceFullCopy = forceFullCopy;
	}

	public Boolean getSync() {
		return sync;
	}

	public void setSync(Boolean sync) {
		this.sync = sync;
	}

}
