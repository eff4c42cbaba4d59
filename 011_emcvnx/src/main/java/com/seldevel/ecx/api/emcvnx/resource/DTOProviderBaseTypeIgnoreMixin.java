/*
 * Extends the base ignore mix-in so that getType is also left out of JSON.
 */
package com.seldevel.ecx.api.emcvnx.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface DTOProviderBaseTypeIgnoreMixin extends
		DTOProviderBaseIgnoreMixin {

	@JsonIgnore
	String getType();

}
