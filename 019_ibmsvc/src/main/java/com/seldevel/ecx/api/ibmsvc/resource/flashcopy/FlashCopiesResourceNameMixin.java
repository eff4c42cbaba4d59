/*
 * This Jackson mix-in renames the collection's getElements output to "flashcopies".
 */
package com.seldevel.ecx.api.ibmsvc.resource.flashcopy;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public interface FlashCopiesResourceNameMixin {
	@JsonProperty("flashcopies")
	public List<FlashCopyResource> getElements();
}
