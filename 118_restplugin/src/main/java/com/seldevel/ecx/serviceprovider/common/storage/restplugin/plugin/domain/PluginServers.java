/*
 * Holds the server list read from JSON and exposes it through the generic collection methods,
 * while toListOfIds pulls out just the id strings.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PluginServers implements PluginObjectCollection<PluginServer> {
	private List<PluginServer> servers;

	public List<PluginServer> getServers() {
		return servers;
	}

	public void setServers(List<PluginServer> servers) {
		this.servers = servers;
	}
	
	/**
	 * Builds a fresh list, empty when servers is null, and skips servers whose id is null; for
	 * servers with ids a, null, b it returns [a, b].
	 */
	@JsonIgnore
	public List<String> toListOfIds() {
		final List<String> ids = new ArrayList<>();
		if (servers == null) {
			return ids;
		}
		for (final PluginServer server : servers) {
			if (server.getId() != null) {
				ids.add(server.getId());
			}
		}
		return ids;
	}

	@JsonIgnore
	@Override
	public List<PluginServer> toList() {
		return servers;
	}

	@Override
	public void setList(List<PluginServer> objectList) {
		this.servers = objectList;
	}
	
}
