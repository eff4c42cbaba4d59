/*
 * Describes a host to create, by name, with optional iqns and wwns lists; null lists are left out
 * of the JSON. The withName factory returns a request with only the name set and both lists null,
 * for the caller to fill in.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.util.List;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginHostCreationRequest {

	private String name;
	private List<String> iqns;
	private List<String> wwns;

	public static PluginHostCreationRequest withName(String name) {
		PluginHostCreationRequest request = new PluginHostCreationRequest();
		request.setName(name);
		return request;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getIqns() {
		return iqns;
	}

	/**
	 * Stores the caller's list reference as given, so later changes to that list show up in the
	 * request.
	 */
	public void setIqns(List<String> iscsiQualifiedNames) {
		this.iqns = iscsiQualifiedNames;
	}

	public List<String> getWwns() {
		return wwns;
	}

	public void setWwns(List<String> worldWideNames) {
		this.wwns = worldWideNames;
	}
}
