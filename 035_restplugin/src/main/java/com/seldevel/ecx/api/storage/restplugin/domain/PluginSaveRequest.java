package com.seldevel.ecx.api.storage.restplugin.domain;

/**
 * Body of a plugin register or update: the href of the plugin's REST endpoint.
 */
public class PluginSaveRequest {
	private String href;

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
