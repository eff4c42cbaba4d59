/*
 * Declares the session-aware host group calls on a plugin: listing groups, and mapping or
 * unmapping LUNs addressed by the plugin href and the host group href.
 */
package com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.session.ops;

import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostGroup;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.PluginHostGroupLun;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginMapLunRequest;
import com.seldevel.ecx.serviceprovider.common.storage.restplugin.plugin.domain.request.PluginUnmapLunFromHostGroupRequest;

import java.util.List;

public interface SessionedHostGroupOperations {
	List<PluginHostGroup> findAll(String pluginHref);

	PluginHostGroupLun mapLun(String pluginHref, String hostGroupHref, PluginMapLunRequest request);

	/**
	 * The third argument is a PluginUnmapLunFromHostGroupRequest object, and the call returns
	 * nothing.
	 */
	void unmapLun(String pluginHref, String hostGroupHref, PluginUnmapLunFromHostGroupRequest lunHref);
}
