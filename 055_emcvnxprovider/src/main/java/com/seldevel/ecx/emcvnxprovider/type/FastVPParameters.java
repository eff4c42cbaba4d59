/*
 * Wraps a single tiering policy choice so it can be nested in file system parameters; when the
 * policy is null, Jackson writes an empty object.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class FastVPParameters {
	private EMCVNXGlobalEnum.TieringPolicyEnum tieringPolicy;

	public EMCVNXGlobalEnum.TieringPolicyEnum getTieringPolicy() {
		return tieringPolicy;
	}

	public void setTieringPolicy(EMCVNXGlobalEnum.TieringPolicyEnum tieringPolicy) {
		this.tieringPolicy = tieringPolicy;
	}
}
