/*
 * Carries only the lun id to unmap from a host; when it is null, the JSON body is an empty object.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

@JsonSerialize
@JsonInclude(JsonInclude.Include.NON_NULL)
public class PluginUnmapLunFromHostRequest {

	private String lunId;

	public String getLunId() {
		return lunId;
	}

	public void setLunId(String lunId) {
		this.lunId = lunId;
	}
}
