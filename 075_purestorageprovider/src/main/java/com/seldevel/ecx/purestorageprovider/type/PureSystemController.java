/*
 * Describes one controller by name, mode, model and status, all kept as strings as the array sends
 * them. Unlike PureNetwork and PureSubnet it does not extend the provider base, and null fields
 * are omitted on output.
 */
package com.seldevel.ecx.purestorageprovider.type;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * One controller of the array.
 */
@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PureSystemController {
	private String name;
	private String mode;
	private String model;
	private String status;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMode() {
		return mode;
	}

	public void setMode(String mode) {
		this.mode = mode;
	}

	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

}
