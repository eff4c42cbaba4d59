/*
 * Represents one flash copy. @JsonUnwrapped inlines the copy's fields into the JSON, next to a
 * fixed resource type of "snapshot" and a name read from the copy.
 */
package com.seldevel.ecx.api.ibmsvc.resource.flashcopy;

import com.seldevel.ecx.api.ibmsvc.resource.IBMSVCBaseResourceSupport;
import com.seldevel.ecx.ibmsvcprovider.type.IBMSVCFlashCopy;
import com.fasterxml.jackson.annotation.JsonUnwrapped;

public class FlashCopyResource extends IBMSVCBaseResourceSupport {
	private final String resourceType = "snapshot";
	@JsonUnwrapped
	private IBMSVCFlashCopy copy;
	
	/**
	 * This delegates to copy, so setCopy must be called first or a NullPointerException is thrown.
	 */
	public String getName() {
		return copy.getName();
	}

	public IBMSVCFlashCopy getCopy() {
		return copy;
	}

	public void setCopy(IBMSVCFlashCopy copy) {
		this.copy = copy;
	}
	
	public String getResourceType() {
		return resourceType;
	}
}
