/*
 * Wraps the volumes list for JSON binding; toList and setList read and replace the same field as
 * getVolumes and setVolumes, with no copy and no null check.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginVolumes implements PluginObjectCollection<PluginVolume> {
	private List<PluginVolume> volumes;

	public List<PluginVolume> getVolumes() {
		return volumes;
	}

	public void setVolumes(List<PluginVolume> volumes) {
		this.volumes = volumes;
	}

	@JsonIgnore
	@Override
	public List<PluginVolume> toList() {
		return volumes;
	}

	@Override
	public void setList(List<PluginVolume> objectList) {
		this.volumes = objectList;		
	}
}
