/*
 * Immutable value for one FlashCopy operation in a backup's details. All four values are fixed by
 * the constructor, and the class has no setters.
 */
package com.seldevel.ecx.api.ibmfcm.resource;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * A FlashCopy operation of a backup: its type, operation and the source and target volumes.
 */
@JsonSerialize
@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class FcmOperationResource {
	private String type;
	private String operation;
	private String source;
	private String target;

	/**
	 * Any argument may be null; with NON_NULL, such a value is left out of the JSON.
	 */
	public FcmOperationResource(String type, String operation, String source, String target) {
		this.type = type;
		this.operation = operation;
		this.source = source;
		this.target = target;
	}

	public String getType() {
		return type;
	}

	public String getOperation() {
		return operation;
	}

	public String getSource() {
		return source;
	}

	public String getTarget() {
		return target;
	}
}
