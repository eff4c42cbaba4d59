/*
 * Adds a nullable forceSnapDeletion flag to the single-LUN wrapper; a null flag is dropped from
 * the JSON instead of being sent as false.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class LunDelete extends LunAddAndRemove {
	private Boolean forceSnapDeletion;

	public Boolean getForceSnapDeletion() {
		return forceSnapDeletion;
	}

	public void setForceSnapDeletion(Boolean forceSnapDeletion) {
		this.forceSnapDeletion = forceSnapDeletion;
	}
	
	
}
