/*
 * Jackson mixin that writes getElements under the JSON name versions.
 */
package com.seldevel.ecx.api.emcvnx.resource.lun;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface LunVersionsResourceNameMixin {

	@JsonProperty("versions")
    List<LunResource> getElements();
}
