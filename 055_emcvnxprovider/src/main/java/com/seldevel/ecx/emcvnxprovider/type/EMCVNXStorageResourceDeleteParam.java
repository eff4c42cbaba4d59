/*
 * Carries two optional force flags as a JSON request body. A flag left null is dropped from the
 * output, so only the flags a caller sets are sent.
 */
package com.seldevel.ecx.emcvnxprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(value = Include.NON_NULL)
public class EMCVNXStorageResourceDeleteParam {

	private Boolean forceSnapDeletion;
	private Boolean forceVvolDeletion;

	public Boolean getForceSnapDeletion() {
		return forceSnapDeletion;
	}

	public void setForceSnapDeletion(Boolean forceSnapDeletion) {
		this.forceSnapDeletion = forceSnapDeletion;
	}

	public Boolean getForceVvolDeletion() {
		return forceVvolDeletion;
	}

	public void setForceVvolDeletion(Boolean forceVvolDeletion) {
		this.forceVvolDeletion = forceVvolDeletion;
	}

}
