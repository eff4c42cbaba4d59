package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain;

public class PluginType {
	private final String id;

	public PluginType(String id) {
		this.id = id;
	}
	
	/**
	 * Checks whether the given type matches this plugin type id, ignoring case.
	 * 
	 * @param type  type string to compare to
	 * @return true if the id is set and equals the given type ignoring case
	 */
	public boolean accepts(String type) {
		// A null type never matches, and nothing matches when id is null.
		return this.id != null && this.id.equalsIgnoreCase(type);
	}
}
