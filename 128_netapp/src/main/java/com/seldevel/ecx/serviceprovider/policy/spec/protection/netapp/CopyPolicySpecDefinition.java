package com.seldevel.ecx.serviceprovider.policy.spec.protection.netapp;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * Top-level sections of a copy policy spec: option, source and storageworkflow. Each section is
 * kept untyped here and parsed into its own class when validated.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CopyPolicySpecDefinition {

	private Map<String, Object> option;
	private List<Object> source;
	private List<Object> storageworkflow;

	public Map<String, Object> getOption() {
		return option;
	}

	public void setOption(Map<String, Object> option) {
		this.option = option;
	}

	public List<Object> getSource() {
		return source;
	}

	public void setSource(List<Object> source) {
		this.source = source;
	}

	public List<Object> getStorageworkflow() {
		return storageworkflow;
	}

	public void setStorageworkflow(List<Object> storageworkflow) {
		this.storageworkflow = storageworkflow;
	}
}
