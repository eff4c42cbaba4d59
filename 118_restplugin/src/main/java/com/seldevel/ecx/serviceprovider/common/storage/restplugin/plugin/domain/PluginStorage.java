package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.syncsort.dp.xsb.persistence.dto.RestPluginDTOBase;
import java.util.List;

/**
 * The storage behind a plugin session: its vendor and the ids of its servers.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginStorage extends RestPluginDTOBase {
	private String vendor;
	private List<String> serverIds;

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public List<String> getServerIds() {
		return serverIds;
	}

	public void setServerIds(List<String> serverIds) {
		this.serverIds = serverIds;
	}
}
