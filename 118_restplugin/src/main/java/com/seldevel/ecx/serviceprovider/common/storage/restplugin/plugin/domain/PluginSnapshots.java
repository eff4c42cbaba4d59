/*
 * Wraps the snapshots list for JSON binding; toList and setList read and replace the same field as
 * getSnapshots and setSnapshots.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginSnapshots implements PluginObjectCollection<PluginSnapshot> {
	private List<PluginSnapshot> snapshots;

	public List<PluginSnapshot> getSnapshots() {
		return snapshots;
	}

	public void setSnapshots(List<PluginSnapshot> snapshots) {
		this.snapshots = snapshots;
	}

	@JsonIgnore
	@Override
	public List<PluginSnapshot> toList() {
		return snapshots;
	}

	@Override
	public void setList(List<PluginSnapshot> objectList) {
		this.snapshots = objectList;
	}
}
