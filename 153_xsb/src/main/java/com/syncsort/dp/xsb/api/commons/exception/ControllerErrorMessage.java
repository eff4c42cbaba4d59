package com.syncsort.dp.xsb.api.commons.exception;

import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;
import java.util.Map;

/** The JSON body of an error answer: an id (the error's name), its text and named parameters. */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ControllerErrorMessage {

	private String id;
	private String description;
	private Map<String, List<Object>> parametersByName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Map<String, List<Object>> getParametersByName() {
		return parametersByName;
	}

	public void setParametersByName(Map<String, List<Object>> parametersByName) {
		this.parametersByName = parametersByName;
	}
}
