/*
 * Same mix-in as its parent, but also hides the type property.
 */
package com.seldevel.ecx.api.purestorage.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface DTOProviderBaseTypeIgnoreMixin extends DTOProviderBaseIgnoreMixin {
	@JsonIgnore
	String getType();
}
