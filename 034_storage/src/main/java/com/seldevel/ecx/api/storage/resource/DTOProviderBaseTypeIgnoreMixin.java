/*
 * Adds getType to the inherited set of getters hidden from JSON output.
 */
package com.seldevel.ecx.api.storage.resource;

import com.fasterxml.jackson.annotation.JsonIgnore;

public interface DTOProviderBaseTypeIgnoreMixin extends DTOProviderBaseIgnoreMixin {

        @JsonIgnore
        public String getType();
}
